package at.draverel.esl.custom.jersey.advanced.type;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * List of label data entries, the request body of the query, configure and counter reset calls.
 */
@XmlType(name = "LabelDataList")
@XmlRootElement(name = "LabelDataList")
public class ESLLabelDataList {

    @XmlElement(name = "LabelData", required = true)
    public List<ESLLabelData> List;

}
