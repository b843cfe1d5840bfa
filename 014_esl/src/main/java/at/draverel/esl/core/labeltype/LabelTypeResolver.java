/*
 * Resolves a label type from a wireless address instead of a numeric id.
 */
package at.draverel.esl.core.labeltype;

import at.draverel.esl.wireless.Address;

public interface LabelTypeResolver {

    LabelType getLabelType(Address address);
}
