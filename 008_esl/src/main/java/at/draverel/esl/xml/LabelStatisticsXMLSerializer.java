/*
 * Builds an XML document listing label statistics under a "LabelStatisticsList" root that carries
 * the overall label total. Each entry becomes one "LabelStatistics" child with its category,
 * identifier, description and count, plus its percentage of that total. The one-argument toXML
 * creates a new document from the toolkit, and the two-argument form appends the root to a
 * document the caller gives. Because DOM allows only one document element, that document must not
 * already have a root.
 */
package at.draverel.esl.xml;

import at.draverel.esl.labelstatistics.LabelStatistics;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.text.PercentageFormatter;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LabelStatisticsXMLSerializer implements XMLSerializer<List<LabelStatistics>> {

    private final XMLToolkit xmlToolkit;

    public LabelStatisticsXMLSerializer() throws InitializationException {
        this.xmlToolkit = new XMLToolkit();
    }

    public Document toXML(final List<LabelStatistics> labelStatisticsList) {
        Document document = xmlToolkit.newDocument();
        return toXML(document, labelStatisticsList);
    }

    public Document toXML(final Document document, final List<LabelStatistics> labelStatisticsList) {
        // The total comes from the first entry only and is used for every percentage. An empty
        // list yields a total of 0.
        final int totalLabels = labelStatisticsList.isEmpty() ? 0 : labelStatisticsList.get(0).getTotalLabels();
        final Element labelStatisticsElement = document.createElement("LabelStatisticsList");
        labelStatisticsElement.setAttribute("totalLabels", Integer.toString(totalLabels));

        // Children are appended in list order, and each one uses the same shared total.
        for (LabelStatistics info : labelStatisticsList) {
            appendLabelInfo(document, labelStatisticsElement, info, totalLabels);
        }

        document.appendChild(labelStatisticsElement);
        return document;
    }

    private void appendLabelInfo(final Document document, final Element labelStatisticsElement, final LabelStatistics info, final int totalLabels) {
        Element element = document.createElement("LabelStatistics");
        element.setAttribute("category", info.getCategory().getIdentifier());
        element.setAttribute("identifier", info.getIdentifier());
        element.setAttribute("description", info.getDescription());
        // The count is written in plain decimal with no grouping separators.
        element.setAttribute("count", String.format("%d", info.getCount()));
        // PercentageFormatter turns count and total into the text, so a count of 25 against a
        // total of 200 is formatted from those two numbers.
        element.setAttribute("percentage", PercentageFormatter.format(info.getCount(), totalLabels));
        labelStatisticsElement.appendChild(element);
    }
}
