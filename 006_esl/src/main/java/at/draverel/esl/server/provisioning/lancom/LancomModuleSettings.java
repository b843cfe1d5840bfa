/*
 * Holds Lancom module settings, read once from Config when constructed: discovery timing,
 * timeouts, login credentials, the discovery flag and the thin-mode reinit holder.
 * calculateDifferences compares this snapshot with the previous one and stores two flags, which
 * connectionSettingsChanged and accessPointsRequireReinit report. It therefore has to run before
 * those getters are read.
 */
package at.draverel.esl.server.provisioning.lancom;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.server.provisioning.ModuleSpecificSettings;

import java.util.Collections;

public class LancomModuleSettings implements ModuleSpecificSettings {

    /**
     * Holds only the values whose change forces access points to be reinitialized; thinModeEnabled
     * reads from it.
     */
    private final ReinitConfigHolder reinitSettings;
    private boolean reinitSettingsChanged;
    private final long discoveryIntervalInMilliseconds;
    private final int discoveryDurationInSeconds;
    private final int maxTimeouts;
    private final int readTimeoutInMilliseconds;
    private final String defaultUsername;
    private final String defaultPassword;
    private final String username;
    private final String password;
    private boolean changed;
    private boolean isDiscoveryEnabled;

    public LancomModuleSettings() {
        reinitSettings = new ReinitConfigHolder(Config.getLancomUseTcpThinMode());
        // Config gives seconds, so 30 becomes 30000; the 1000L makes the product a long.
        discoveryIntervalInMilliseconds = Config.getLancomDiscoveryIntervalInSeconds() * 1000L;
        discoveryDurationInSeconds = Config.getLancomDiscoveryDurationInSeconds();
        maxTimeouts = Config.getLancomMaxTimeouts();
        readTimeoutInMilliseconds = Config.getLancomReadTimeoutInMilliseconds();

        defaultUsername = "root";
        defaultPassword = "";
        username = Config.getLancomUsername();
        password = Config.getLancomPassword();
        isDiscoveryEnabled = Config.getLancomDiscoveryEnabled();

    }

    public long getDiscoveryIntervalInMilliseconds() {
        return discoveryIntervalInMilliseconds;
    }

    public int getDiscoveryDurationInSeconds() {
        return discoveryDurationInSeconds;
    }

    public int getMaxTimeouts() {
        return maxTimeouts;
    }

    public int getReadTimeoutInMilliseconds() {
        return readTimeoutInMilliseconds;
    }

    /**
     * A null username from Config reads as empty, so the comparisons in calculateDifferences never
     * meet null.
     */
    public String getUsername() {
        return username != null ? username : "";
    }

    public String getPassword() {
        return password != null ? password : "";
    }

    public String getDefaultUsername() {
        return defaultUsername;
    }

    public String getDefaultPassword() {
        return defaultPassword;
    }

    /**
     * Compares the raw configured username, so a null username never counts as the default.
     */
    public boolean usernameIsDefault() {
        return defaultUsername.equals(username);
    }

    /**
     * other is the previous settings and must be a LancomModuleSettings, or the cast throws. With
     * no previous settings, the connection counts as changed but no reinit is required.
     * Credentials are compared through the null-safe getters, and the reinit holders are compared
     * with an empty list passed as the second argument.
     */
    @Override
    public void calculateDifferences(final ModuleSpecificSettings other) {
        if (other != null) {
            LancomModuleSettings lms = (LancomModuleSettings) other;
            changed = !lms.getPassword().equals(getPassword()) || !lms.getUsername().equals(getUsername());
            reinitSettingsChanged = reinitSettings.isDifferentFrom(lms.reinitSettings, Collections.emptyList());
        } else {
            changed = true;
            reinitSettingsChanged = false;
        }
    }

    @Override
    public boolean connectionSettingsChanged() {
        return changed;
    }

    /**
     * Always false: no common settings are tracked here.
     */
    @Override
    public boolean commonSettingsChanged() {
        return false;
    }

    @Override
    public boolean isDiscoveryEnabled() {
        return isDiscoveryEnabled;
    }

    @Override
    public boolean accessPointsRequireReinit() {
        return reinitSettingsChanged;
    }

    /**
     * Returns the flag that ReinitConfigHolder stored at construction.
     */
    @Override
    public boolean thinModeEnabled() {
        return reinitSettings.get(ReinitFields.USE_TCP_THIN_MODE).getBoolValue();
    }
}
