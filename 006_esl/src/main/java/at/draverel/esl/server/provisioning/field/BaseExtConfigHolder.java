package at.draverel.esl.server.provisioning.field;

import at.draverel.esl.configuration.Config;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Extended holder object containing information for both, the config and meta information (for handling
 * the provisioning process).
 *
 */
public abstract class BaseExtConfigHolder extends BaseConfigHolder {

    /**
     * This holder has two layers: the basic fields here and the model-specific fields inherited
     * from BaseConfigHolder.
     */
    protected BasicConfigHolder basicConfig;
    protected long discoveryTimeInMillis;

    protected BaseExtConfigHolder(final List<ConfigField> fields, final long discoveryTimeInMillis) {
        super(fields);
        this.basicConfig = new BasicConfigHolder();
        this.discoveryTimeInMillis = discoveryTimeInMillis;
    }

    /**
     * This overload does not override the base transferFrom. It copies both layers, including
     * unset values.
     */
    protected void transferFrom(BaseExtConfigHolder other) {
        this.basicConfig.transferFrom(other.basicConfig);
        super.transferFrom(other);
    }

    public abstract BaseExtConfigHolder copy();

    public final BasicConfigHolder getBasicConfig() {
        return basicConfig;
    }

    public final long getDiscoveryTime() {
        return discoveryTimeInMillis;
    }

    public final void setDiscoveryTime(final long time) {
        this.discoveryTimeInMillis = time;
    }

    /**
     * A plain BaseConfigHolder source only feeds the basic layer, and extended fields stay
     * untouched. This also applies when an extended holder is passed under the base type.
     */
    @Override
    protected void overtake(BaseConfigHolder from, Collection<ConfigField> fieldsToIgnore) {
        this.basicConfig.overtake(from, fieldsToIgnore);
    }

    protected void overtake(final BaseExtConfigHolder from, final Collection<ConfigField> fieldsToIgnore) {
        this.basicConfig.overtake(from.basicConfig, fieldsToIgnore);
        // After taking over the basic values, the basic config is marked as new again.
        this.basicConfig.setToNew();
        // The super call copies the extended fields from the extended source.
        super.overtake(from, fieldsToIgnore);
    }

    /**
     * Copies all the information from the source to this holder
     *
     * @param from the source to copy the information from
     */
    @Override
    public final void regularOvertake(final BaseConfigHolder from) {
        overtake(from, Collections.<ConfigField>emptyList());
    }

    /**
     * Copies all the information from the source to this holder
     *
     * @param from the source to copy the information from
     */
    public final void regularOvertake(final BaseExtConfigHolder from) {
        overtake(from, Collections.<ConfigField>emptyList());
    }

    /**
     * Does a custom overtake
     *
     * @param from the source to copy the information from
     */
    public abstract void customOvertake(final BaseExtConfigHolder from);

    /**
     * @param currentTimeInMillis the current time
     *
     * @return true if this config data expired, false if not
     */
    public boolean hasExpired(long currentTimeInMillis) {
        // The timeout is treated as minutes. The 60L forces long arithmetic so the multiplication
        // cannot overflow int. With 5 minutes and discovery at 1000, the data expires once the
        // time passes 301000. Equality does not yet count.
        return currentTimeInMillis > discoveryTimeInMillis + (Config.getAccessPointDiscoveredDataTimeout() * 60L * 1000);
    }

    /**
     * Checks if the two config holders have differing config
     *
     * @param other the other holder to compare to
     *
     * @return a difference object wrapping the differences split up in the different operation kinds (see {@link Difference})
     */
    public abstract Difference isDifferentFrom(final BaseExtConfigHolder other);

    /**
     * Checks if the two config holders have differing config
     *
     * @param other         the other holder to compare to
     * @param fieldsToIgnore the fields which should be ignored in case of difference
     *
     * @return a difference object wrapping the differences split up in the different operation kinds (see {@link Difference})
     */
    public Difference isDifferentFrom(final BaseExtConfigHolder other, final Collection<ConfigField> fieldsToIgnore) {
        // Basic and extended layers are compared separately and reported as two flags.
        return new Difference(this.basicConfig.isDifferentFrom(other.basicConfig, fieldsToIgnore), super.isDifferentFrom(other, fieldsToIgnore));
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("BaseExtConfigHolder [basicConfig=");
        builder.append(basicConfig);
        builder.append(", configFields=");
        builder.append(configFields);
        builder.append("]");
        return builder.toString();
    }

}
