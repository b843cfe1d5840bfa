/*
 * Holds the feature set unlocked by licence keys and answers capability and limit queries for the
 * rest of the system. processLicense hands each key to the LicenseReader, appends any label
 * address ranges from the result and then applies its features. A basic licence sets the
 * FeatureMode and customer data, while add-on features accumulate extra counts and the colour
 * unlock across calls. Limits are the mode's base value plus the accumulated add-ons, and reset
 * returns every field to the unlicensed NONE state. Methods that read or write the fields are
 * synchronized on the instance, so licences can be applied while other threads query.
 */
package at.draverel.esl.licencing;

import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.type.LicenceContent;
import at.draverel.esl.type.LicencedFeature;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.Range;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

public class FeatureUnlock {

    static ESLLogger logger = ESLLogger.getLogger(FeatureUnlock.class);

    private final LicenseReader licenseReader;
    
	/**
	 * One entry per processed licence that carried ranges; a blacklisted label is licensed if any
	 * range in any entry contains it. Only reset clears this list.
	 */
	private final List<List<Range<Address>>> licensedLabels = new ArrayList<List<Range<Address>>>();
	/**
	 * Serial numbers of licences whose add-on features were applied, used to refuse the same
	 * add-on licence a second time.
	 */
	private final Set<Integer> upgradeSerialNumbers = new HashSet<Integer>();

	/**
	 * Base feature set, where NONE means unlicensed; each processed basic licence overwrites it
	 * rather than merging with the previous one.
	 */
	private FeatureMode mode;
	private int customerId;
	private String customer;
	private boolean development;
	/**
	 * Add-on counts summed over all accepted licences and added to the mode's base limits.
	 */
	private int additionalAccessPointsAllowed;
	private int additionalLabelsAllowed;
	private int additionalArticlesAllowed;
	private boolean unlockColors;

    /**
     * reset sets the unlicensed defaults, so a fresh instance reports NONE and zero add-ons until
     * a licence is processed.
     */
    public FeatureUnlock(LicenseReader licenseReader) {
        this.licenseReader = licenseReader;
		reset();
	}

    public synchronized Map<String, String> getAdditionalServiceStatusEntries() {
        return licenseReader.getAdditionalServiceStatusEntries();
    }

    public synchronized String getDefaultSystemSerial() {
        return licenseReader.getDefaultSystemSerial();
    }

    /**
     * Label ranges are recorded before the features are examined, so they are kept whatever the
     * installation-lock check decides; a SerializeException from the reader propagates before any
     * state changes.
     */
    public synchronized void processLicense(String licenseKey) throws SerializeException {
        LicenceContent licenseContent = licenseReader.processLicense(licenseKey);
        applyLabelRanges(licenseContent.getLabelRanges());
        applyFeatures(licenseContent.getFeatures());
    }
	
	private synchronized void applyLabelRanges(List<Range<Address>> labelRanges) {
		// Empty lists are skipped so a licence without ranges adds no entry.
		if (!labelRanges.isEmpty()) {
			logger.info("Applying %d label ranges from license", labelRanges.size());
			this.licensedLabels.add(labelRanges);
		}
	}

	/**
	 * Clearing the serial numbers means an add-on licence applied before reset is accepted again
	 * afterwards.
	 */
	public synchronized void reset() {
		this.licensedLabels.clear();
		this.upgradeSerialNumbers.clear();
		this.mode = FeatureMode.NONE;
		this.customerId = 0;
		this.customer = null;
		this.development = false;
		this.additionalAccessPointsAllowed = 0;
		this.additionalLabelsAllowed = 0;
		this.additionalArticlesAllowed = 0;
		this.unlockColors = false;
	}

	public synchronized FeatureMode getMode() {
		return mode;
	}

	public synchronized int getCustomerId() {
		return customerId;
	}

	public synchronized boolean hasCustomer() {
		return customer != null;
	}

	public synchronized String getCustomer() {
		// Falls back to the text Unknown when no basic licence named a customer.
		return customer != null ? customer : "Unknown";
	}

	public synchronized boolean isLicensed() {
		return mode != FeatureMode.NONE;
	}

	public synchronized boolean isDemoMode() {
		return mode == FeatureMode.DEMO;
	}

	/**
	 * Needs a real licence mode and also no development flag from the licence; for example DEMO
	 * without the flag counts as productive.
	 */
	public synchronized boolean isProductive() {
		return mode != FeatureMode.NONE && mode != FeatureMode.DEVELOPMENT && !development;
	}

	public synchronized boolean isExpired(DateTime currentTime) {
		return false;
	}

	public synchronized int getMaxIntegrationLevel() {
		return mode.getMaxIntegrationLevel();
	}

	/**
	 * Example: a mode base of 10 plus two add-on licences of 5 each gives 20.
	 */
	public synchronized int getMaxAccessPointsAllowed() {
		return mode.getMaxAccessPointsAllowed() + additionalAccessPointsAllowed;
	}

	public synchronized int getMaxLabelsAllowed() {
		return mode.getMaxLabelsAllowed() + additionalLabelsAllowed;
	}

	public synchronized int getMaxArticlesAllowed() {
		return mode.getMaxArticlesAllowed() + additionalArticlesAllowed;
	}

	/**
	 * An add-on colour unlock enables colours even when the mode itself does not.
	 */
	public synchronized boolean isColorsAllowed() {
		return unlockColors || mode.isColorsAllowed();
	}

	public synchronized boolean isThinAccessPointModeAllowed() {
		return mode.isThinAccessPointModeAllowed();
	}

	public synchronized boolean isThickAccessPointModeAllowed() {
		return mode.isThickAccessPointModeAllowed();
	}

	public synchronized boolean isUnrestrictedSyncAllowed() {
		return mode.isUnrestrictedSyncAllowed();
	}

	public synchronized boolean isRegistrationWithLabelIdAllowed() {
		return mode.isRegistrationWithLabelIdAllowed();
	}
	
	public synchronized boolean isAlternateRegistrationCodeRequired() {
		return mode.isAlternateRegistrationCodeRequired();
	}

	public synchronized boolean isUnencryptedCommunicationAllowed() {
		return mode.isUnencryptedCommunicationAllowed();
	}

	public synchronized boolean isPluginsAllowed() {
		return mode.isPluginsAllowed();
	}

	public synchronized boolean isRenderingEngineAvailable() {
		return mode.isRenderingEngineAvailable();
	}

	public synchronized boolean isLabelTypeAllowed(LabelType labelType) {
		return mode.isLabelTypeAllowed(labelType);
	}

	public synchronized boolean isLabelFromLegacyBlacklistAllowed() {
		return mode.isLabelFromLegacyBlacklistAllowed();
	}

	/**
	 * Checks whether the hardware address lies within one of the legacy blacklisted label ranges.
	 */
	public boolean isLabelOnLegacyBlacklist(Address label) {
		// Compares the raw hardware address against fixed inclusive bounds; the method reads no
		// instance state.
		final long lnr = label.getHardwareAddress();
		if (lnr >= 0xB1001000L && lnr <= 0xB100FFFEL) {
			return true;
		} else if (lnr >= 0xB2000000L && lnr <= 0xB2FFFFFEL) {
			return true;
		} else if (lnr >= 0xB3001000L && lnr <= 0xB301FFFEL) {
			return true;
		} else if (lnr >= 0xC1001000L && lnr <= 0xC101FFFEL) {
			return true;
		} else if (lnr >= 0xD1001000L && lnr <= 0xD100FFFEL) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Order of checks: a disallowed label type is rejected first; labels outside the blacklist
	 * then pass, and blacklisted ones pass only if the mode allows them and a licensed range, or
	 * DEVELOPMENT mode, covers the address.
	 */
	public synchronized boolean isLabelAllowed(Address address, LabelType labelType) {
		if (!isLabelTypeAllowed(labelType)) {
			logger.info("Label type %s is not allowed (%s)", labelType.toString(), address.toString());
			return false;
		} else if (isLabelOnLegacyBlacklist(address)) {
			if (!isLabelFromLegacyBlacklistAllowed()) {
				logger.info("Label %s is blacklisted", address.toString());
				return false;
			} else {
				return isLabelWithinAllowedRanges(address);
			}
		} else {
			return true;
		}
	}

	public synchronized boolean isAccessPointTypeAllowed(AccessPointType accessPointType) {
		return mode.isAccessPointTypeAllowed(accessPointType);
	}

	private synchronized boolean isLabelWithinAllowedRanges(Address label) {
		// DEVELOPMENT mode accepts every blacklisted label without consulting the licensed ranges.
		if (mode == FeatureMode.DEVELOPMENT) {
			return true;
		} else {
			// Linear scan over every range of every licence, returning at the first range that
			// contains the label.
			for (List<Range<Address>> labelRanges: licensedLabels) {
				for (Range<Address> labelRange: labelRanges) {
					if (labelRange.contains(label)) {
						return true;
					}
				}
			}
			logger.info("Label %s is not licensed", label.toString());
			return false;
		}
	}

	/**
	 * Features are applied only when the set is non-empty and the installation lock, if present,
	 * matches the default system serial; otherwise the licence contributes nothing beyond its
	 * label ranges.
	 */
	private void applyFeatures(Set<LicencedFeature> features) {
		Map<String,LicencedFeature> featuresMap = getFeaturesMap(features);
		// The customer is looked up here only for logging; applyBasicLicense stores it.
		LicencedFeature customer = featuresMap.get("customer");
		LicencedFeature installationLock = featuresMap.get("installation-lock");
		if (customer != null) {
			logger.info("License is issued for '%s'", customer.getString());
		}
		if (!(features.size() > 0)) {
			//Noop
		} else if (!isValidForInstallation(installationLock)) {
			//Noop
		} else {
			// The basic licence goes first, then add-ons, so a single key may carry both.
			applyBasicLicense(featuresMap);
			applyAdditionalFeatures(featuresMap);
		}
	}

	private void applyBasicLicense(Map<String,LicencedFeature> featuresMap) {
		LicencedFeature modeFeature = featuresMap.get("mode");
		// Without a mode feature the key is treated as add-on only, and the existing mode and
		// customer data stay unchanged.
		if (modeFeature == null) {
			//Noop
		} else {
			LicencedFeature customerIdFeature = featuresMap.get("customer-id");
			LicencedFeature customerFeature = featuresMap.get("customer");
			LicencedFeature develomentFeature = featuresMap.get("development");
			// The value is upper-cased to match the enum constant name; an unknown name makes
			// valueOf throw IllegalArgumentException out of processLicense.
			FeatureMode mode = FeatureMode.valueOf(modeFeature.getValue().toUpperCase());
			logger.info("Set basic license feature mode to %s", mode);
			this.mode = mode;
			// Missing customer-id, customer or development features set these fields back to their
			// defaults rather than keeping earlier values.
			this.customerId = customerIdFeature != null ? customerIdFeature.getInteger() : 0;
			this.customer = customerFeature != null ? customerFeature.getString() : null;
			this.development = develomentFeature != null ? develomentFeature.getBoolean() : false;
		}
	}

	private void applyAdditionalFeatures(Map<String,LicencedFeature> featuresMap) {
		LicencedFeature serialNumberFeature = featuresMap.get("serial-number");
		if (serialNumberFeature != null) {
			int serialNumber = serialNumberFeature.getInteger();
			logger.info("License serial number is %d", serialNumber);
			// A repeated serial number returns before any add-on is applied, so the same upgrade
			// key cannot raise limits twice; keys without a serial skip this check.
			if (upgradeSerialNumbers.contains(serialNumber)) {
				logger.warn("Duplicate license serial number %d", serialNumber);
				return;
			} else {
				upgradeSerialNumbers.add(serialNumber);
			}
		} else {
			logger.info("License has no serial number");
		}
		LicencedFeature additionalAccessPoints = featuresMap.get("add-allowed-access-points");
		LicencedFeature additionalLabels = featuresMap.get("add-allowed-labels");
		LicencedFeature additionalArticles = featuresMap.get("add-allowed-articles");
		LicencedFeature unlockColors = featuresMap.get("unlock-colors");
		if (additionalAccessPoints != null) {
			logger.info("Unlocking additional %d access points", additionalAccessPoints.getInteger());
			// Counts add to the totals from earlier licences.
			this.additionalAccessPointsAllowed += additionalAccessPoints.getInteger();
		}
		if (additionalLabels != null) {
			logger.info("Unlocking additional %d labels", additionalLabels.getInteger());
			this.additionalLabelsAllowed += additionalLabels.getInteger();
		}
		if (additionalArticles != null) {
			logger.info("Unlocking additional %d articles", additionalArticles.getInteger());
			this.additionalArticlesAllowed += additionalArticles.getInteger();
		}
		// Once set, colours stay unlocked until reset; a later false value does not clear them.
		if (unlockColors != null && unlockColors.getBoolean()) {
			logger.info("Unlocking colors");
			this.unlockColors = true;
		}
	}

	private boolean isValidForInstallation(LicencedFeature installationLock) {
		// No lock feature means the licence applies on any system.
		if (installationLock == null) {
			logger.info("License is not system-locked");
			return true;
		} else {
			String lockedSystemSerial = installationLock.getString();
			// Only the default system serial is compared, not the other serials the reader can
			// list.
			if (!lockedSystemSerial.equals(licenseReader.getDefaultSystemSerial())) {
				logger.info("License is locked to system serial %s", lockedSystemSerial);
				return false;
			} else {
				logger.info("System-lock is valid");
				return true;
			}
		}
	}

	private Map<String,LicencedFeature> getFeaturesMap(Set<LicencedFeature> features) {
		logger.debug("Applying %d new features", features.size());
		// When two features share a key the one iterated last wins, so the set's iteration order
		// decides which is kept.
		Map<String,LicencedFeature> featuresMap = new HashMap<String,LicencedFeature>();
		for (LicencedFeature feature : features) {
			logger.debug("Loading license feature %s", feature);
			featuresMap.put(feature.getKey(), feature);
		}
		return featuresMap;
	}

}
