/*
 * Resolves the label type of a wireless address by turning its hardware address into a LabelId and
 * asking the default mapping.
 */
package at.draverel.esl.core;

import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.core.labeltype.LabelTypeResolver;
import at.draverel.esl.wireless.Address;

/**
 * Default implementation for the {@link LabelTypeResolver}
 *
 */
public class DefaultLabelTypeResolver implements LabelTypeResolver {

    public LabelType getLabelType(Address address) {
        return new LabelId(address).getLabelType();
    }
}
