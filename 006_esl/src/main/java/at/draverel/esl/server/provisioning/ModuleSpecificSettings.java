/*
 * Settings for one access point type. AccessPointTypeModules calls calculateDifferences on each
 * new instance, passing the previous instance.
 */
package at.draverel.esl.server.provisioning;

public interface ModuleSpecificSettings {

    boolean isDiscoveryEnabled();

    void calculateDifferences(ModuleSpecificSettings oldSettings);

    boolean connectionSettingsChanged();

    boolean commonSettingsChanged();

    boolean accessPointsRequireReinit();

    boolean thinModeEnabled();

}
