/*
 * Describes one label to register: its ID, an optional PIN and a set of tags. The static factories
 * build registrations from registration codes, label IDs, wireless addresses, or a single text
 * that is either a label ID or a registration code.
 */
package at.draverel.esl.core;

import at.draverel.esl.core.security.Pin;
import at.draverel.esl.core.security.RegistrationCode;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.xml.SerializeException;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Encapsulates the registration of a label.
 * The label is identified by its {@link LabelId}. The {@link Pin} is optional for activating the keycode functionality
 * on the label. The Tags are optional as well.
 *
 */
public class LabelRegistration {

    private final LabelId labelId;
    private final Pin pin;
    private final Set<String> tags;

    /**
     * Collections2.transform returns a lazy view, so a new LabelRegistration is created on every
     * access and later changes to the source collection show through. Registrations built from
     * codes carry the code's PIN and no tags.
     */
    public static Collection<LabelRegistration> fromRegistrationCodes(Collection<RegistrationCode> registrationCode) {
        return Collections2.transform(registrationCode, new Function<RegistrationCode, LabelRegistration>() {
            @Override
            public LabelRegistration apply(RegistrationCode registrationCode) {
                return new LabelRegistration(registrationCode.getLabelId(), registrationCode.getPin(), Collections.<String>emptySet());
            }
        });
    }

    public static Collection<LabelRegistration> fromLabelIds(Collection<LabelId> labelIds) {
        return Collections2.transform(labelIds, new Function<LabelId, LabelRegistration>() {
            @Override
            public LabelRegistration apply(LabelId labelId) {
                return new LabelRegistration(labelId, null);
            }
        });
    }

    /**
     * Every registration shares the same tags argument but copies it into its own set when it is
     * created during access to the view.
     */
    public static Collection<LabelRegistration> fromLabelIds(Collection<LabelId> labelIds, final Set<String> tags) {
        return Collections2.transform(labelIds, new Function<LabelId, LabelRegistration>() {
            @Override
            public LabelRegistration apply(LabelId labelId) {
                return new LabelRegistration(labelId, null, tags);
            }
        });
    }

    public static Collection<LabelRegistration> fromAddresses(Collection<Address> addresses) {
        return Collections2.transform(addresses, new Function<Address, LabelRegistration>() {
            @Override
            public LabelRegistration apply(Address address) {
                return new LabelRegistration(new LabelId(address), null);
            }
        });
    }

    /**
     * Exactly eight characters are read as a hex label ID, for example B3123456. Any other length
     * is decoded as a Base58 registration code that supplies both ID and PIN. A null argument
     * throws a NullPointerException.
     */
    public static LabelRegistration fromRegistrationCodeOrLabelId(String registrationCodeOrLabelId, Set<String> tags) throws SerializeException {
        if (registrationCodeOrLabelId.length() == 8) {
            return new LabelRegistration(LabelId.fromString(registrationCodeOrLabelId), null, tags);
        } else {
            RegistrationCode registrationCode = RegistrationCode.fromBase58(registrationCodeOrLabelId);
            return new LabelRegistration(registrationCode.getLabelId(), registrationCode.getPin(), tags);
        }
    }

    public LabelRegistration(LabelId labelId, Pin pin, Set<String> tags) {
        this.labelId = labelId;
        this.pin = pin;
        // Copying keeps later changes to the caller's set out of this registration; a null tags
        // set throws a NullPointerException.
        this.tags = new HashSet<>(tags);
    }

    public LabelRegistration(LabelId labelId, Pin pin) {
        this.labelId = labelId;
        this.pin = pin;
        this.tags = Collections.emptySet();
    }

    public LabelId getLabelId() {
        return labelId;
    }

    public Pin getPin() {
        return pin;
    }

    public boolean hasPin() {
        return pin != null;
    }

    /**
     * Returns a read-only view of the internal set.
     */
    public Set<String> getTags() {
        return Collections.unmodifiableSet(tags);
    }

    public String getTagsString() {
        return TagUtils.toString(tags);
    }
}
