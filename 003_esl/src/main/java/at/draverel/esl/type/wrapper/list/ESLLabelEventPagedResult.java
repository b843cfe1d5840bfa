/*
 * Maps a page of label events to the XML root element "LabelEventPagedResult", with each event
 * written as a repeated "LabelEvent" child element. It extends ESLPagedResult, and its example
 * factory delegates to a shared helper in that base class.
 */
package at.draverel.esl.type.wrapper.list;

import at.draverel.esl.type.wrapper.element.ESLLabelEvent;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LabelEventPagedResult")
@XmlRootElement(name = "LabelEventPagedResult")
public class ESLLabelEventPagedResult extends ESLPagedResult {

    /**
     * List of returned label events.
     */
    @XmlElement(name = "LabelEvent", required = true)
    public List<ESLLabelEvent> List;

    /**
     * Creates an example element.
     *
     * @return created example element
     */
    public static ESLLabelEventPagedResult newExample() {
        // The returned object needs no cast because the class literal fixes the helper's result
        // type, and one sample label event is passed in as the content.
        return ESLPagedResult.newExample(ESLLabelEventPagedResult.class, ESLLabelEvent.newExample());
    }

}
