/*
 * Turns one LabelStatistics entry into an XML LabelStatistics element whose attributes are all
 * strings. The category identifier, the entry's identifier and its description are copied over.
 * The count is rendered as text, and a percentage is computed from the count and the total number
 * of labels.
 */
package at.draverel.esl.type.wrapper.element;

import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.labelstatistics.LabelStatistics;
import at.draverel.esl.labelstatistics.StatisticCategory;
import at.draverel.toolkit.text.PercentageFormatter;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LabelStatistics")
@XmlRootElement(name = "LabelStatistics")
public class ESLLabelStatistics {
	
	@XmlAttribute
	public String category;
	
	@XmlAttribute
	public String identifier;
	
	@XmlAttribute
	public String description;
	
	@XmlAttribute
	public String count;
	
	@XmlAttribute
	public String percentage;
	

	
	/*********************************************************************************
	 * Convert to ESLLabelStatistics
	 *********************************************************************************/

	public static ESLLabelStatistics fromLabelStatistics(final LabelStatistics labelStatistics) {
		final ESLLabelStatistics wrapper = new ESLLabelStatistics();
		
		// The entry must have a category, since its identifier is read without a null check.
		wrapper.category = labelStatistics.getCategory().getIdentifier();
		wrapper.identifier = labelStatistics.getIdentifier();
		wrapper.description = labelStatistics.getDescription();
		// The count is stored as text because every attribute on this element is a String.
		wrapper.count = Integer.toString(labelStatistics.getCount());
		// The percentage text comes from PercentageFormatter, given this entry's count and the
		// total label count.
		wrapper.percentage = PercentageFormatter.format(labelStatistics.getCount(), labelStatistics.getTotalLabels());
		
		return wrapper;
	}

	public static ESLLabelStatistics newExample() {
		final ESLLabelStatistics example = new ESLLabelStatistics();
		
		example.category = StatisticCategory.CONNECTION_STATUS.getIdentifier();
		// The identifier is built as the category identifier, a dot, and then ONLINE's toString,
		// which is the same shape a real entry's identifier is shown with here.
		example.identifier = String.format("%s.%s", StatisticCategory.CONNECTION_STATUS.getIdentifier(), ConnectionStatus.ONLINE.toString());
		example.description = String.format("%s - %s", StatisticCategory.CONNECTION_STATUS.getDescription(), ConnectionStatus.ONLINE.getDescription());
		example.count = "5";
		// The fixed sample values are set directly as strings and are not passed through
		// PercentageFormatter.
		example.percentage = "100";
		
		return example;
	}
	
}
