/*
 * Holds the values read from an update package's description: version, required version, device
 * mode and type identifier, all set once in the constructor. The has-methods let callers test
 * whether the optional device mode and type identifier are present before using them.
 */
package at.draverel.esl.update;

import at.draverel.esl.admin.platform.config.DeviceMode;
import at.draverel.toolkit.RequiredVersion;
import at.draverel.toolkit.Version;

public class UpdatePackageInformation {
    private final Version version;
    private final RequiredVersion requiredVersion;
    private final DeviceMode deviceMode;
    private final String typeIdentifier;

    public UpdatePackageInformation(Version version, RequiredVersion requiredVersion, DeviceMode deviceMode, String typeIdentifier) {
        this.version = version;
        this.requiredVersion = requiredVersion;
        this.deviceMode = deviceMode;
        this.typeIdentifier = typeIdentifier;
    }

    /**
     * Builds a new Version by parsing the stored version's string form, while getFullVersion hands
     * back the stored instance itself.
     */
    public Version getVersion() {
        return Version.fromString(version.getVersionString());
    }

    public Version getFullVersion() {
        return version;
    }

    public RequiredVersion getRequiredVersion() {
        return requiredVersion;
    }

    public DeviceMode getDeviceMode() {
        return deviceMode;
    }

    public boolean hasDeviceMode() {
        return deviceMode != null;
    }

    public String getTypeIdentifier() {
        return typeIdentifier;
    }

    public boolean hasTypeIdentifier() {
        // Null and empty both count as no type identifier.
        return typeIdentifier != null && !typeIdentifier.isEmpty();
    }
}
