/*
 * Paged result whose entries are written as repeated LabelInfoHistory elements. newExample fills
 * it through ESLPagedResult.newExample with a single example history entry.
 */
package at.draverel.esl.type.wrapper.list;

import at.draverel.esl.type.wrapper.element.ESLLabelInfoHistory;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@SuppressWarnings("unused")
@XmlType(name = "LabelInfoHistoryPagedResult")
@XmlRootElement(name = "LabelInfoHistoryPagedResult")
public class ESLLabelInfoHistoryPagedResult extends ESLPagedResult {

    @XmlElement(name = "LabelInfoHistory", required = true)
    public List<ESLLabelInfoHistory> List;

    public static ESLLabelInfoHistoryPagedResult newExample() {
        return ESLPagedResult.newExample(ESLLabelInfoHistoryPagedResult.class, ESLLabelInfoHistory.newExample());
    }

}
