/*
 * Carries a list of labels as the XML type LabelList and converts it into core types. Each of the
 * three conversion methods walks List in order and maps every ESLLabel through one of that label's
 * own converters, giving label ids, registrations, or tag updates for a given operation.
 */
package at.draverel.esl.type.wrapper.list;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.LabelRegistration;
import at.draverel.esl.core.tag.LabelTagsUpdate;
import at.draverel.esl.type.wrapper.element.ESLLabel;
import at.draverel.toolkit.xml.SerializeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LabelList")
@XmlRootElement(name = "LabelList")
public class ESLLabelList {

    @XmlElement(name = "Label", required = true)
    public List<ESLLabel> List;

    /**
     * Four labels built from fixed id strings.
     */
    public static ESLLabelList newExample() {
        final ESLLabelList list = new ESLLabelList();
        list.List = new ArrayList<>();
        list.List.add(new ESLLabel("B1001C4A"));
        list.List.add(new ESLLabel("B1001C4B"));
        list.List.add(new ESLLabel("B1001C4C"));
        list.List.add(new ESLLabel("C10009B4"));
        return list;
    }


    /**
     * An empty list gives an empty result; if any label fails to convert, the SerializeException
     * propagates and no partial list is returned.
     */
    public List<LabelId> toLabelIds() throws SerializeException {
        final List<LabelId> list = new ArrayList<>(List.size());
        for (ESLLabel label : List) {
            list.add(label.toLabelId());
        }
        return list;
    }

    public List<LabelRegistration> toLabelRegistrations() throws SerializeException {
        final List<LabelRegistration> list = new ArrayList<>(List.size());
        for (ESLLabel label : List) {
            list.add(label.toLabelRegistration());
        }
        return list;
    }

    /**
     * The same operation is applied to every label, and the result list is presized to the number
     * of labels.
     */
    public Collection<LabelTagsUpdate> toLabelTagsUpdate(LabelTagsUpdate.Operation operation) throws SerializeException {
        final List<LabelTagsUpdate> list = new ArrayList<>(List.size());
        for (ESLLabel label : List) {
            list.add(label.toTagsUpdate(operation));
        }
        return list;
    }
}
