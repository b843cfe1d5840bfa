/*
 * Serves as the JAXB root element LabelDataPagedResult, which adds a list of LabelData entries to
 * whatever ESLPagedResult carries.
 */
package at.draverel.esl.custom.jersey.advanced.type;

import at.draverel.esl.type.wrapper.list.ESLPagedResult;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Paged list of ESLLabelData elements.
 */
@XmlType(name = "LabelDataPagedResult")
@XmlRootElement(name = "LabelDataPagedResult")
public class ESLLabelDataPagedResult extends ESLPagedResult {

    @XmlElement(name = "LabelData", required = true)
    public List<ESLLabelData> List;

}
