/*
 * Extended config holder for USB access points that declares no fields of its own and excludes
 * nothing when overtaking values or comparing holders. copy builds a new holder with the same
 * discovery time and then transfers this holder's values into it.
 */
package at.draverel.esl.server.provisioning.usb;

import at.draverel.esl.server.provisioning.field.BaseExtConfigHolder;
import at.draverel.esl.server.provisioning.field.ConfigField;
import at.draverel.esl.server.provisioning.field.Difference;

import java.util.Collection;
import java.util.Collections;

public class USBConfigHolder extends BaseExtConfigHolder {
    /**
     * Empty, so no field is skipped by customOvertake or isDifferentFrom.
     */
    final static Collection<ConfigField> FIELDS_TO_IGNORE = Collections.emptyList();

    public USBConfigHolder(long discoveryTimeInMillis) {
        super(Collections.<ConfigField>emptyList(), discoveryTimeInMillis);
    }

    @Override
    public BaseExtConfigHolder copy() {
        USBConfigHolder configHolder = new USBConfigHolder(discoveryTimeInMillis);
        configHolder.transferFrom(this);
        return configHolder;
    }

    // Will not overtake the fields in FIELDS_TO_IGNORE
    @Override
    public void customOvertake(BaseExtConfigHolder from) {
        super.overtake(from, FIELDS_TO_IGNORE);
    }

    @Override
    public Difference isDifferentFrom(BaseExtConfigHolder other) {
        return super.isDifferentFrom(other, FIELDS_TO_IGNORE);
    }

}
