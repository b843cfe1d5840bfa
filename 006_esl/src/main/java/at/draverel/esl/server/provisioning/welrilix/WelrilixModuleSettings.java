package at.draverel.esl.server.provisioning.welrilix;

import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.esl.configuration.Config;
import at.draverel.esl.server.provisioning.ModuleSpecificSettings;

import java.util.Collections;

/** Module-specific settings for Welrilix access points
 * 
 */
public class WelrilixModuleSettings implements ModuleSpecificSettings {
	
	private final CommonConfigHolder serverSettings;
	private final ReinitConfigHolder reinitSettings;
	private boolean commonSettingsChanged;
	private boolean reinitSettingsChanged;
	private boolean isDiscoveryEnabled;




    /**
     * Thin mode and discovery are read from Config once, here. Later Config changes are not seen
     * by this instance.
     */
    public WelrilixModuleSettings(final EnvironmentProperties env) {
        boolean thinModeEnabled = Config.isAccessPointUseThinMode();
        this.serverSettings = new CommonConfigHolder(env, thinModeEnabled);
        this.reinitSettings = new ReinitConfigHolder(thinModeEnabled);
        this.commonSettingsChanged = false;
        this.reinitSettingsChanged = false;
        this.isDiscoveryEnabled = Config.isListenForAccessPointBroadcastEnabled();
    }

	@Override
	public void calculateDifferences(final ModuleSpecificSettings other) {
		// other must be an WelrilixModuleSettings, or the cast throws ClassCastException. Without
		// previous settings, the common settings count as changed but no re-init is requested.
		if (other != null) {
			final WelrilixModuleSettings temp = (WelrilixModuleSettings) other;
			commonSettingsChanged = serverSettings.isDifferentFrom(temp.serverSettings, Collections.emptyList());
			reinitSettingsChanged = reinitSettings.isDifferentFrom(temp.reinitSettings, Collections.emptyList());
		} else {
			commonSettingsChanged = true;
			reinitSettingsChanged = false;
		}
	}
	
	@Override
	public boolean connectionSettingsChanged() {
		// Welrilix settings never report a connection change.
		return false;
	}

	@Override
	public boolean commonSettingsChanged() {
		return commonSettingsChanged;
	}

	@Override
	public boolean isDiscoveryEnabled() {
		return isDiscoveryEnabled;
	}

	/** @return The server settings for this Welrilix module configuration */
	public CommonConfigHolder getServerSettings() {
		return serverSettings;
	}

	@Override
	public boolean accessPointsRequireReinit() {
		return reinitSettingsChanged;
	}

	@Override
	public boolean thinModeEnabled() {
		// Returns the Config value captured at construction and kept in the re-init holder.
		return reinitSettings.get(ReinitFields.USE_THIN_MODE).getBoolValue();
	}
}
