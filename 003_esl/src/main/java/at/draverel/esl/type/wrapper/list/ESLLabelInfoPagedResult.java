/*
 * Wraps one page of label information as the XML type LabelInfoPagedResult, with the entries
 * written as LabelInfo elements and the paging fields inherited from ESLPagedResult.
 */
package at.draverel.esl.type.wrapper.list;

import at.draverel.esl.type.wrapper.element.ESLLabelInfo;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LabelInfoPagedResult")
@XmlRootElement(name = "LabelInfoPagedResult")
public class ESLLabelInfoPagedResult extends ESLPagedResult {

    @XmlElement(name = "LabelInfo", required = true)
    public List<ESLLabelInfo> List;

    /**
     * Builds the example through the shared helper with one sample entry.
     */
    public static ESLLabelInfoPagedResult newExample() {
        return ESLPagedResult.newExample(ESLLabelInfoPagedResult.class, ESLLabelInfo.newExample());
    }

}
