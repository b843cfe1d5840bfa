/*
 * Simulated config holder that carries no configuration fields, only the discovery time. Copying,
 * overtaking and comparing all defer to the base class with an empty ignore list.
 */
package at.draverel.esl.server.provisioning.simulated;

import at.draverel.esl.server.provisioning.field.BaseExtConfigHolder;
import at.draverel.esl.server.provisioning.field.ConfigField;
import at.draverel.esl.server.provisioning.field.Difference;

import java.util.Collection;
import java.util.Collections;

public class SimulatedConfigHolder extends BaseExtConfigHolder {

    /**
     * Empty, so overtake and difference checks exclude no field.
     */
    static final Collection<ConfigField> FIELDS_TO_IGNORE = Collections.emptyList();

    public SimulatedConfigHolder(long discoveryTimeInMillis) {
        super(Collections.emptyList(), discoveryTimeInMillis);
    }

    @Override
    public BaseExtConfigHolder copy() {
        // The new holder gets the same discovery time through the constructor. transferFrom then
        // copies the remaining state from this one.
        SimulatedConfigHolder configHolder = new SimulatedConfigHolder(discoveryTimeInMillis);
        configHolder.transferFrom(this);
        return configHolder;
    }

    @Override
    public void customOvertake(BaseExtConfigHolder from) {
        super.overtake(from, FIELDS_TO_IGNORE);
    }

    @Override
    public Difference isDifferentFrom(BaseExtConfigHolder other) {
        return super.isDifferentFrom(other, FIELDS_TO_IGNORE);
    }
}
