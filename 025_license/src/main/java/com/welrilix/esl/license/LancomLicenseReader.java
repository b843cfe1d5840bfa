/*
 * Adapts a LicenseManagement instance to the LicenseReader interface for product "EPE". The
 * constructor builds that instance for the current system from per-platform executable paths and
 * expected hashes. processLicense hands each key to it and decodes the packed device count of a
 * valid BASIC key into a feature set. reset clears the keys added so far, and the serial queries
 * read through to the same instance.
 */
package com.welrilix.esl.license;

import at.draverel.esl.licencing.FeatureMode;
import at.draverel.esl.licencing.LicenseReader;
import at.draverel.esl.type.LicenceContent;
import at.draverel.esl.type.LicencedFeature;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LancomLicenseReader implements LicenseReader {

	static ESLLogger logger = ESLLogger.getLogger(LancomLicenseReader.class);

	private static final String VERSION = "1.0";
	private static final String PRODUCT_NAME = "EPE";
	private static final String PARAM_ENV_SITE = "EPE_SITE";
	private static final String DEFAULT_LICENSE_PATH_LINUX_X86 = "./License";
	private static final String DEFAULT_LICENSE_PATH_LINUX_ARM = "./LicenseArm";
	private static final String DEFAULT_LICENSE_PATH_WINDOWS = ".\\License.exe";
	private static final String DEFAULT_LICENSE_HASH_LINUX_X86 = "875602d5889f0442cd29910a45df19356ddcd3fab006b97a9296c4c5409633d3";
	private static final String DEFAULT_LICENSE_HASH_LINUX_ARM = "9c0d49b65c58c28237207a46ed48c8c6c3ae233c412a966e0881f02ceb6f27a7";
	private static final String DEFAULT_LICENSE_HASH_WINDOWS = "62e204a13334f4cf3e09afdb92a81d8e54e3c5fdeaa5a49565b98824e08967cc";

	private final LicenseManagement licenseManagement;

	/**
	 * Calculates the hash code of the default license binaries.
	 */
	public static void main(String[] args) {
		// Paths are relative to the working directory, matching the DEFAULT_LICENSE_PATH constants
		// handed to the constructor.
		System.out.println("./License: " + LicenseManagement.calculateBinaryHash("./License"));
		System.out.println("./LicenseArm: " + LicenseManagement.calculateBinaryHash("./LicenseArm"));
		System.out.println(".\\License.exe: " + LicenseManagement.calculateBinaryHash(".\\License.exe"));
	}

	/**
	 * siteName is passed along with PARAM_ENV_SITE; setSiteName can replace it later on the same
	 * LicenseManagement.
	 */
	public LancomLicenseReader(String siteName) {
		licenseManagement = LicenseManagement.onCurrentSystem(PRODUCT_NAME, PARAM_ENV_SITE, siteName, VERSION,
				DEFAULT_LICENSE_PATH_LINUX_X86, DEFAULT_LICENSE_HASH_LINUX_X86, DEFAULT_LICENSE_PATH_LINUX_ARM,
				DEFAULT_LICENSE_HASH_LINUX_ARM, DEFAULT_LICENSE_PATH_WINDOWS, DEFAULT_LICENSE_HASH_WINDOWS);
	}

	@Override
	public void reset() {
		licenseManagement.clearKeys();
	}

	public void setSiteName(String siteName) {
		licenseManagement.setSiteName(siteName);
	}

	@Override
	public String getDefaultSystemSerial() {
		return licenseManagement.getSystemSerial();
	}

	@Override
	public Iterable<String> getAllSystemSerials() {
		// Exactly one serial is reported, the same value getDefaultSystemSerial returns.
		return Collections.singleton(getDefaultSystemSerial());
	}

	@Override
	public boolean isValidLicense(String licenseKey) {
		return licenseManagement.isValid(licenseKey);
	}

	@Override
	public LicenceContent processLicense(String licenseKey) throws SerializeException {
		logger.info("Processing license key %s", licenseKey);
		// Remains empty unless every check below passes, so rejected keys still yield a
		// LicenceContent, only without features.
		Set<LicencedFeature> features = new HashSet<>();
		LicenseInfo licenseInfo = licenseManagement.addKey(licenseKey);
		if (licenseInfo != null && licenseInfo.isValid()) {
			if (licenseInfo.getType() == LicenseInfo.Type.BASIC) {
				int deviceCount = licenseInfo.getDeviceCount();
				// The device count packs three fields: bits 10-15 a version, bits 5-9 an access
				// point code, bits 0-4 a label code.
				int version = getDeviceCountVersion(deviceCount);
				// Only layout version 0 is decoded; any other version is logged and contributes no
				// features.
				if (version == 0) {
					features.add(new LicencedFeature("mode", FeatureMode.OEM_LANCOM.toString()));
					features.add(new LicencedFeature("add-allowed-access-points", getMaxAllowedAccessPoints(deviceCount)));
					features.add(new LicencedFeature("add-allowed-labels", getMaxAllowedLabels(deviceCount)));
					features.add(new LicencedFeature("serial-number", licenseInfo.getIndex()));
				} else {
					logger.warn("Ignoring key %s: Unknown device count version", licenseKey);
				}
			} else {
				logger.warn("Ignoring license key %s: Unsupported type %s", licenseKey, licenseInfo.getType());
			}
		} else {
			logger.warn("License key %s is invalid (%s)", licenseKey,
					licenseInfo != null ? licenseInfo.getDescription() : null);
		}
	    // The whitelist is attached regardless of whether the key was accepted.
	    return new LicenceContent(LegacyWhitelist.WHITELIST, features);
	}

	/**
	 * E.g. deviceCount 0x00A4 (164): 164 & 0xFC00 is 0, so version 0.
	 */
	private int getDeviceCountVersion(int deviceCount) {
		return (deviceCount & 0xFC00) >> 10;
	}

	private int getMaxAllowedAccessPoints(int deviceCount) {
		// For 0x00A4: 0x00A4 & 0x03E0 = 0xA0, shifted right by 5 gives code 5, which maps to 20
		// access points.
		int apCount = (deviceCount & 0x03E0) >> 5;
		logger.info("apCount = %d", apCount);
		return getMaxAllowedDevices(apCount);
	}

	private int getMaxAllowedLabels(int deviceCount) {
		// For 0x00A4: 0x00A4 & 0x001F = 4, which maps to 10 labels.
		int labelCount = deviceCount & 0x001F;
		logger.info("labelCount = %d", labelCount);
		return getMaxAllowedDevices(labelCount);
	}

	/**
	 * Expands a 5-bit code into a limit on a 1-2-2.5-5 ladder per decade, from 1 (code 1) to
	 * 50,000,000 (code 31); code 0 means none.
	 */
	private int getMaxAllowedDevices(int deviceCount) {
		switch(deviceCount) {
		case 0:
			return 0;
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 5;
		case 4:
			return 10;
		case 5:
			return 20;
		case 6:
			return 25;
		case 7:
			return 50;
		case 8:
			return 100;
		case 9:
			return 200;
		case 10:
			return 250;
		case 11:
			return 500;
		case 12:
			return 1000;
		case 13:
			return 2000;
		case 14:
			return 2500;
		case 15:
			return 5000;
		case 16:
			return 10000;
		case 17:
			return 20000;
		case 18:
			return 25000;
		case 19:
			return 50000;
		case 20:
			return 100000;
		case 21:
			return 200000;
		case 22:
			return 250000;
		case 23:
			return 500000;
		case 24:
			return 1000000;
		case 25:
			return 2000000;
		case 26:
			return 2500000;
		case 27:
			return 5000000;
		case 28:
			return 10000000;
		case 29:
			return 20000000;
		case 30:
			return 25000000;
		case 31:
			return 50000000;
		// Reached only for values outside 0 to 31, which the masked callers above never pass.
		default:
			return 0;
		}
		
	}

	@Override
	public Map<String, String> getAdditionalServiceStatusEntries() {
		// No extra status entries are reported.
		return Collections.emptyMap();
	}

}
