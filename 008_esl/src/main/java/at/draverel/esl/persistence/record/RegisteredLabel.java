/*
 * Persists a label registration: the label's serial as a unique key, an optional PIN kept as a
 * number, and a set of tags in a separate collection table loaded with the label. The constructor
 * and the to... methods convert between this row and the core LabelId, Pin and LabelRegistration
 * values, with a null PIN column meaning no PIN.
 */
package at.draverel.esl.persistence.record;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.LabelRegistration;
import at.draverel.esl.core.security.Pin;
import at.draverel.esl.persistence.annotation.Displayable;
import at.draverel.esl.persistence.annotation.Editable;
import at.draverel.esl.persistence.annotation.Serialize;
import at.draverel.esl.persistence.annotation.UserType;
import at.draverel.esl.wireless.Address;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = Tables.REGISTERED_LABEL)
public class RegisteredLabel extends Record
{
    public static final String LABEL_ID = "LABEL_SERIAL";
    public static final String PIN = "PIN";
    public static final String TAG = "TAG";

    private Long label;
    private Long pinCode;

    private Set<String> tags = new HashSet<String>();

    public RegisteredLabel()
    {}

    /**
     * labelId and tags must not be null, since both are dereferenced; a null pin leaves the PIN
     * column empty.
     */
    public RegisteredLabel(final LabelId labelId, final Pin pin, final Set<String> tags)
    {
        this.label = labelId.getId();
        this.pinCode = (pin != null) ? pin.toLong() : null;
        this.tags.addAll(tags);
    }

    @Column(name = LABEL_ID, nullable = false, unique = true)
    @UserType(LabelId.class)
    public Long getLabel()
    {
        return this.label;
    }

    public void setLabel(final Long label)
    {
        this.label = label;
    }

    @Column(name = PIN, nullable = true)
    public Long getPinCode()
    {
        return this.pinCode;
    }

    public void setPinCode(final Long pinCode)
    {
        this.pinCode = pinCode;
    }

    /**
     * Tags go to the label-tag table, one row per tag, joined through a LABEL_SERIAL column, and
     * are fetched eagerly so they arrive with the label itself.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = Tables.LABEL_TAG, joinColumns = @JoinColumn(name = LABEL_ID))
    @Column(name = TAG)
    @Displayable(name = "Tags", order = 5, width = 4)
    @Editable
    @Serialize(collectionType = String.class)
    public Set<String> getTags()
    {
        return this.tags;
    }

    public void setTags(final Set<String> tags)
    {
        this.tags = tags;
    }

    /**
     * Merges into the live set, so duplicates collapse and a null argument is ignored; setTags, by
     * contrast, swaps the set itself.
     */
    public void addTags(final Set<String> tags)
    {
        if (tags != null) {
            this.tags.addAll(tags);
        }
    }

    public Address toAddress()
    {
        return Address.fromId(this.label);
    }

    public LabelId toLabelId()
    {
        return new LabelId(this.label);
    }

    public LabelRegistration toLabelRegistration()
    {
        return new LabelRegistration(this.toLabelId(), this.getPin(), this.getTags());
    }

    @Transient
    public Pin getPin()
    {
        return (this.pinCode != null) ? Pin.fromLong(this.pinCode): null;
    }

    /**
     * pin must not be null; use removePin to clear the PIN.
     */
    public void setPin(Pin pin)
    {
        this.pinCode = pin.toLong();
    }

    public boolean hasPin()
    {
        return this.pinCode != null;
    }

    public void removePin()
    {
        this.pinCode = null;
    }


}
