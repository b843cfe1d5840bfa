/*
 * Answers provisioning decisions for Welrilix access points. It covers feature support by firmware
 * version, whether an operation-mode change is needed, and the thin-mode settings derived from the
 * server settings stored by receive. Most other checks return fixed answers. The mode-change
 * checks use the settings passed in as an argument, not the stored ones.
 */
package at.draverel.esl.server.provisioning.welrilix;

import at.draverel.esl.persistence.record.AccessPointInfo;
import at.draverel.esl.server.provisioning.ModuleSpecificSettings;
import at.draverel.esl.server.provisioning.decisionlogic.BaseDecisionLogicModule;
import at.draverel.esl.server.provisioning.decisionlogic.DecisionLogicModule;
import at.draverel.esl.server.provisioning.decisionlogic.ThinSettings;
import at.draverel.esl.server.provisioning.field.BaseExtConfigHolder;
import at.draverel.toolkit.Version;

/**
 * Decision logic for Welrilix access points. Init and password change are never attempted, and the
 * RF module is always reported as working. receive() must run before commonSettingsChanged,
 * accessPointsRequireReinit and getThinConfig, because settings is null until then.
 */
public class WelrilixDecisionLogicModule extends BaseDecisionLogicModule
		implements DecisionLogicModule {

	/**
	 * Used when apInfo is null; at 1.0.0 it is lower than all three thresholds below.
	 */
	private static final Version OLD_VERSION = new Version((byte) 1, (byte) 0,
			(byte) 0);
	/**
	 * Minimum firmware versions: 1.8.0 for an operation-mode change, 1.9.0 for outbound mode and
	 * 1.10.0 for TLS.
	 */
	private static final Version REQUIRED_VERSION = new Version((byte) 1,
			(byte) 8, (byte) 0, 0, "");
	private static final Version OUTBOUND_MODE_REQUIRED_VERSION = new Version((byte) 1, (byte) 9, (byte) 0, 0, "");
	private static final Version TLS_REQUIRED_VERSION = Version.fromString("1.10.0");
	private WelrilixModuleSettings settings;

	@Override
	public void receive(ModuleSpecificSettings settings) {
		// Casts, so a settings object of another type throws ClassCastException here.
		this.settings = (WelrilixModuleSettings) settings;
	}

	/**
	 * Only discoveries more than 7000 after the last update count. For example, with the last
	 * update at 20000, a discovery at 27000 gives false and one at 27001 gives true.
	 */
	@Override
	public boolean likelyHappenedAfterLastUpdate(long lastUpdateTime,
			BaseExtConfigHolder newCurrentConfig) {
		// discards differences if discovery message is received during timeframe of update
		return lastUpdateTime + 7000 < newCurrentConfig.getDiscoveryTime();
	}

	@Override
	public boolean didAuthenticationFail(BaseExtConfigHolder providedConfig) {
		// not necessary for this AP
		return false;
	}

	@Override
	public boolean doWeTryInit(BaseExtConfigHolder providedConfig) {
		return false;
	}

	@Override
	public boolean isRfModuleWorking(BaseExtConfigHolder providedConfig) {
		return true;
	}

	@Override
	public boolean commonSettingsChanged() {
		return settings.commonSettingsChanged();
	}

	@Override
	public boolean isPasswordChangeRequired(BaseExtConfigHolder providedConfig) {
		return false;
	}

	@Override
	public boolean isInitAllowed(long lastInitTime) {
		return false;
	}

	@Override
	public boolean accessPointsRequireReinit() {
		return settings.accessPointsRequireReinit();
	}

	@Override
	public ThinSettings getThinConfig() {
		// APC address and port are filled only when outbound mode is on; otherwise they keep the
		// ThinSettings defaults.
		ThinSettings thinConfig = new ThinSettings();
		thinConfig.setThinModeEnabled(settings.getServerSettings()
				.get(CommonFields.USE_THIN_MODE).getBoolValue());
		thinConfig.setOutboundModeEnabled(settings.getServerSettings()
				.get(CommonFields.USE_OUTBOUND_MODE).getBoolValue());
		if (thinConfig.isOutboundModeEnabled()) {
			thinConfig.setApcAddress(settings.getServerSettings()
					.get(CommonFields.APC_ADDRESS).getStringValue());
			thinConfig.setApcPort(settings.getServerSettings()
					.get(CommonFields.APC_PORT).getIntValue());
		}
		return thinConfig;
	}

	@Override
	public boolean isOperationModeChangeRequired(ModuleSpecificSettings settings,
			BaseExtConfigHolder currentConfig) {
		WelrilixModuleSettings temp = (WelrilixModuleSettings) settings; //assumes settings instance of WelrilixModuleSettings
		WelrilixConfigHolder imagoCurrent = (WelrilixConfigHolder) currentConfig;

		CommonConfigHolder configHolder = temp.getServerSettings();

		// Checks run from coarse to fine: the thin mode flag first, then the TLS and outbound
		// flags if thin is on, then APC address and port if outbound is on. For example, with thin
		// and outbound on at both ends, ports 4000 and 4001 give true. Thin off at both ends gives
		// false without further checks.
		boolean isChangeRequired = configHolder.get(CommonFields.USE_THIN_MODE).getBoolValue() != imagoCurrent.getThinAPModeEnabled();
		if (!isChangeRequired && imagoCurrent.getThinAPModeEnabled()) {
			// hasTLSConfigChanged receives the settings argument, not the field set by receive.
			isChangeRequired = hasTLSConfigChanged(settings, currentConfig) || configHolder.get(CommonFields.USE_OUTBOUND_MODE).getBoolValue() != imagoCurrent.getOutboundModeEnabled();
			if (!isChangeRequired && imagoCurrent.getOutboundModeEnabled()) {
				isChangeRequired = !configHolder.get(CommonFields.APC_ADDRESS).getStringValue().equals(imagoCurrent.getApcAddress()) ||
						configHolder.get(CommonFields.APC_PORT).getIntValue() !=  imagoCurrent.getApcPort();
			}
		}

		return isChangeRequired;
	}

	@Override
	public boolean isOperationModeChangeSupported(ModuleSpecificSettings settings,
			AccessPointInfo apInfo) {
		// A null apInfo falls back to OLD_VERSION; an apInfo whose version is null gives false.
		Version ver = apInfo != null ? apInfo.getVersion() : OLD_VERSION;
		return ver != null && ver.isEqualOrNewer(REQUIRED_VERSION);
	}

	@Override
	public boolean isOutboundModeSupported(AccessPointInfo apInfo) {
		Version ver = apInfo != null ? apInfo.getVersion() : OLD_VERSION;
		return ver != null && ver.isEqualOrNewer(OUTBOUND_MODE_REQUIRED_VERSION);
	}

	@Override
	public boolean isTLSSupported(AccessPointInfo apInfo) {
		Version ver = apInfo != null ? apInfo.getVersion() : OLD_VERSION;
		return ver != null && ver.isEqualOrNewer(TLS_REQUIRED_VERSION);
	}

	@Override
	public boolean hasTLSConfigChanged(ModuleSpecificSettings settings,
			BaseExtConfigHolder currentConfig) {

		// A missing settings object or holder counts as unchanged.
		if (currentConfig == null || settings == null)
			return false;

		WelrilixModuleSettings temp = (WelrilixModuleSettings) settings;
		WelrilixConfigHolder imagoCurrent = (WelrilixConfigHolder) currentConfig;
		CommonConfigHolder configHolder = temp.getServerSettings();

		// Compares the server's thin SSL flag with the holder's TLS flag.
		return configHolder.get(CommonFields.USE_THIN_SSL).getBoolValue() != imagoCurrent.isTlsEnabled();
	}
}
