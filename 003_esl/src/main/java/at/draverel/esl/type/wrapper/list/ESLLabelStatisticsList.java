package at.draverel.esl.type.wrapper.list;

import at.draverel.esl.type.wrapper.element.ESLLabelStatistics;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper element containing a list of {@link ESLLabelStatistics}s.
 */
@XmlType(name = "LabelStatisticsList")
@XmlRootElement(name = "LabelStatisticsList")
public class ESLLabelStatisticsList {

    /**
     * List of {@link ESLLabelStatistics}s.
     */
    @XmlElement(name = "LabelStatistics", required = true)
    public List<ESLLabelStatistics> List;

    /**
     * Total number of labels.
     */
    @XmlAttribute
    public int totalLabels;

    /**
     * Creates an example element.
     *
     * @return created example element
     */
    public static ESLLabelStatisticsList newExample() {
        ESLLabelStatisticsList example = new ESLLabelStatisticsList();
        // totalLabels is set on its own and is not derived from the list, so this example reports
        // 5 labels with one statistics entry.
        example.totalLabels = 5;
        // The LabelStatistics element is required, so the example fills the list with one entry.
        example.List = new ArrayList<>();
        example.List.add(ESLLabelStatistics.newExample());

        return example;
    }

}
