/*
 * Writes utilization sources into a utilizations document, one utilization element per source,
 * holding its name and its current and average values as whole-number percentages. This class only
 * writes; it offers no matching parser.
 */
package at.draverel.esl.xml;

import at.draverel.esl.statistic.UtilizationSource;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UtilizationSourceXMLSerializer implements XMLSerializer<UtilizationSource> {

	private final XMLToolkit xmlToolkit;

	public UtilizationSourceXMLSerializer()
			throws InitializationException {
		xmlToolkit = new XMLToolkit();
	}

	public Document toXML(Collection<UtilizationSource> utilizationSources) {
		Document document = xmlToolkit.newDocument();

		Element element = document.createElement("utilizations");

		for (UtilizationSource utilizationSource : utilizationSources) {
			Element sourceElement = document.createElement("utilization");
			sourceElement.setAttribute("name", utilizationSource.getName());
			sourceElement.setAttribute("current",
					asPercentageString(utilizationSource.getCurrentUtilization()));
			sourceElement.setAttribute("average",
					asPercentageString(utilizationSource.getAverageUtilization()));
			element.appendChild(sourceElement);
		}

		document.appendChild(element);
		return document;
	}

	private String asPercentageString(double utilization) {
		// Scales a fraction to percent and rounds half up. For example, 0.456 becomes 45.6 and
		// then 46, and 0.004 becomes 0. Values are not clamped, so 1.234 gives 123.
		return Integer.toString((int) Math.round(utilization * 100));
	}

}
