/*
 * Represents a label by its id string plus optional tags for XML transport. Factories accept a raw
 * string, a LabelId or a LabelRegistration, and only the registration also carries tags. The
 * conversion methods parse id back into a LabelId, into a registration from a registration code or
 * label id with tags, or into a tags update for a given operation.
 */
package at.draverel.esl.type.wrapper.element;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.LabelRegistration;
import at.draverel.esl.core.tag.LabelTagsUpdate;
import at.draverel.toolkit.xml.SerializeException;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "Label")
@XmlRootElement(name = "Label")
public class ESLLabel {

    /**
     * No parsing here; an invalid id only surfaces as SerializeException from the conversion
     * methods.
     */
    public static ESLLabel fromString(String id) {
        return new ESLLabel(id);
    }

    public static ESLLabel fromLabelId(LabelId label) {
        return new ESLLabel(label.getLabelIdString());
    }

    public static ESLLabel fromLabelRegistration(LabelRegistration labelRegistration) {
        ESLLabel label = new ESLLabel(labelRegistration.getLabelId().getLabelIdString());
        label.Tags = ESLTag.fromTags(labelRegistration.getTags());
        return label;
    }

    public static ESLLabel newExample() {
        ESLLabel example = new ESLLabel("B1001C4A");
        example.Tags = new ArrayList<ESLTag>();
        example.Tags.add(ESLTag.fromTag("BEVERAGES"));
        example.Tags.add(ESLTag.fromTag("STORE_2033"));
        return example;
    }

    /**
     * Required attribute; tags are optional repeated Tag elements and stay null when none are
     * given.
     */
    @XmlAttribute(required = true)
    public String id;

    @XmlElement(name = "Tag", required = false)
    public List<ESLTag> Tags;

    public ESLLabel(String id) {
        this.id = id;
    }

    /**
     * Needed by JAXB to create instances when reading.
     */
    public ESLLabel() {
    }

    public LabelId toLabelId() throws SerializeException {
        return LabelId.fromString(id);
    }

    public LabelRegistration toLabelRegistration() throws SerializeException {
        return LabelRegistration.fromRegistrationCodeOrLabelId(id, ESLTag.toStringSet(Tags));
    }

    public LabelTagsUpdate toTagsUpdate(LabelTagsUpdate.Operation operation) throws SerializeException {
        return new LabelTagsUpdate(LabelId.fromString(id), ESLTag.toStringSet(Tags), operation);
    }

}
