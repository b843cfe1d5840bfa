package com.welrilix.esl.license;

import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.os.ArchitectureUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

public class LicenseManagement {
	
    static ESLLogger logger = ESLLogger.getLogger(LicenseManagement.class);
    
    private static final String DESCRIPTION_EXPIRED = "EXPIRED";
    private static final String DESCRIPTION_OUTPUT_ERROR = "OUTPUT_ERROR";
    private static final String DESCRIPTION_VERSION_MISMATCH = "VERSION_MISMATCH";
    private static final String DESCRIPTION_VALID = "VALID";
    private static final String DESCRIPTION_WRONG_ = "WRONG_";
    private static final String DESCRIPTION_DUPLICATE_INDEX = "DUPLICATE_INDEX";
    private static final String LICENSE_BASIC = "BASIC";
	
    private final String productName;
    private final String envVarInstName;
    private final String productVersion;
    private final String binaryPath;
    private final String binaryHash;
    
    private TLicenseOs licenseOs;
    private String siteName;
    private String systemSerial;
    
    private final Map<Integer, LicenseInfo> keys = new HashMap<Integer, LicenseInfo>();
	
    public enum TLicenseOs {
        /**
         * The shell is picked once, when the enum is first initialised: bash if /bin/bash exists,
         * otherwise sh. newLine is also the separator used to split the binary's output.
         */
        LINUX( new File("/bin/bash").exists() ? "bash" : "sh", "-c", "\n" ),
        WINDOWS( "cmd", "/C", "\r\n" );

        String cmd;
        String cmdCloseShell;
        String newLine;

        TLicenseOs(String cmd, String cmdCloseShell, String newLine) {
            this.cmd = cmd;
            this.cmdCloseShell = cmdCloseShell;
            this.newLine = newLine;
        }
    }
    
    /**
     * Returns the lowercase SHA-256 hex of the file, or null if it cannot be opened or read. The
     * stream is closed on every path.
     */
    public static String calculateBinaryHash(final String binaryPath) {
    	FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(new File(binaryPath));
            return DigestUtils.sha256Hex(inputStream);
        } catch (Exception exc) {
            logger.logExceptionIfDebugEnabled(exc);
            return null;
        } finally {
        	StreamUtils.close(inputStream);
        }
    }
	
    /**
     * generates a new instance of {@link LicenseManagement} for calling the LINUX binary defined in {@code binaryPath}.
     */
    public static LicenseManagement onLinux(String productName, String envVarInstName, String siteName, String productVersion, String binaryPath, String binaryHash) {
        return new LicenseManagement(productName, envVarInstName, siteName, productVersion, binaryPath, binaryHash, true);
    }
    
    /**
     * generates a new instance of {@link LicenseManagement} for calling the WINDOWS binary defined in {@code binaryPath}.
     */
    public static LicenseManagement onWindows(String productName, String envVarInstName, String siteName, String productVersion, String binaryPath, String binaryHash) {
        return new LicenseManagement(productName, envVarInstName, siteName, productVersion, binaryPath, binaryHash, false);
    }
    
    /**
     * determines the current operating system and returns:
     * <ul>
     * <li>if LINUX: {@link #onLinux(String, String, String, String, String, String)}</li>
     * <li>if WINDOWS: {@link #onWindows(String, String, String, String, String, String)}</li>
     * </ul>
     */
    public static LicenseManagement onCurrentSystem(String productName, String envVarInstName, String siteName, String productVersion, final String linuxBinaryX86Path, final String linuxBinaryX86Hash,
                                                    final String linuxBinaryArmPath, final String linuxBinaryArmHash,
                                                    String windowsBinaryPath, final String windowsBinaryHash) {
        return SystemUtils.IS_OS_LINUX ? onLinux(productName, envVarInstName, siteName, productVersion, ArchitectureUtils.IS_ARCH_ARM ? linuxBinaryArmPath : linuxBinaryX86Path,
                                                                    ArchitectureUtils.IS_ARCH_ARM ? linuxBinaryArmHash : linuxBinaryX86Hash)
                                         : onWindows(productName, envVarInstName, siteName, productVersion, windowsBinaryPath, windowsBinaryHash);
    }
    
    /**
     * instantiates a new {@link LicenseManagement} for a given binary type.
     */
    private LicenseManagement(String productName, String envVarInstName, String siteName, String productVersion, final String binaryPath, final String binaryHash, boolean isLinux) {
    	// When set, these environment values override the binaryPath and binaryHash arguments. A
    	// variable that is set but empty still overrides.
    	final String binaryPathFromEnv = System.getenv("LANCOM_LICENSE_PATH");
    	final String binaryHashFromEnv = System.getenv("LANCOM_LICENSE_HASH");
    	
        this.productName = productName;
        this.envVarInstName = envVarInstName;
        this.siteName = siteName;
        this.productVersion = productVersion;
        this.binaryPath = binaryPathFromEnv != null ? binaryPathFromEnv : binaryPath;
        this.binaryHash = binaryHashFromEnv != null ? binaryHashFromEnv : binaryHash;
        licenseOs = isLinux ? TLicenseOs.LINUX : TLicenseOs.WINDOWS;
    }

    /**
     * sets the {@code siteName} to be used. It is passed as environment variable value to the license binary.
     * A generated system serial will be reset.
     */
    public synchronized void setSiteName(String siteName) {
        this.siteName = siteName;
        // Clearing the serial makes getSystemSerial query the binary again, since the site name is
        // passed in its environment.
        systemSerial = null;
    }
    
    /**
     * returns all keys (valid and invalid) set with {@link #addKey(String)}
     */
    public synchronized List<LicenseInfo> getKeys() {
    	// The copy lets callers iterate without holding the lock. Its order follows the HashMap,
    	// not insertion.
    	return new ArrayList<>( keys.values() );
    }
    
    private LicenseInfo createLicenseInfo(String key) {
        // The binary only runs once its SHA-256 matches binaryHash. Otherwise the key is reported
        // as OUTPUT_ERROR without executing anything.
        if (!checkLicenseExecutable()) {
            return new LicenseInfo(key, false, DESCRIPTION_OUTPUT_ERROR, -1L, -1L, "N/A", -1, -1, null);
        }
        // The reply is parsed one field per line: type, index, device count, expiry in epoch
        // seconds, product version. Fewer than five lines yields OUTPUT_ERROR.
        String[] exec = license("-c", key, productVersion);
        // A single-line reply containing "invalid" in any case means a wrong context or hardware.
        // The description becomes WRONG_ followed by envVarInstName.
        if (exec.length == 1 && exec[0].toLowerCase().contains("invalid")) {
            logger.warn("invalid key, wrong context or hardware");
            return new LicenseInfo(key, false, DESCRIPTION_WRONG_ + envVarInstName, -1L, -1L, "N/A", -1, -1, null);
        }

        if (exec.length >= 5) {
            try {
                String typeString = exec[0];
                LicenseInfo.Type type = typeString.contains(LICENSE_BASIC) ? LicenseInfo.Type.BASIC : LicenseInfo.Type.EXT;
                // A full five-line reply can still mark the key invalid through its type line.
                boolean isValid = !exec[0].toLowerCase().contains("invalid");

                int index = Integer.parseInt(exec[1]);
                int deviceCount = Integer.parseInt(exec[2]);
                // unlockedDate is the time of this check, not a value taken from the key.
                long unlockedDate = System.currentTimeMillis();
                // The expiry is converted from seconds to milliseconds, e.g. 1700000000 becomes
                // 1700000000000.
                long expireDate = Long.parseLong(exec[3]) * 1000L;
                String productVersion = exec[4];
                String description = DESCRIPTION_VALID;

                if (unlockedDate > expireDate) {
                    description = DESCRIPTION_EXPIRED;
                    isValid = false;
                }
                // This runs after the expiry check, so a key that fails both reports
                // VERSION_MISMATCH. A key version below this.productVersion fails, e.g. "1.2"
                // against "1.3".
                if (new ComparatorVersionString().compare(productVersion, this.productVersion) < 0) {
                    description = DESCRIPTION_VERSION_MISMATCH;
                    isValid = false;
                }
                return new LicenseInfo(key, isValid, description, unlockedDate, expireDate, productVersion, index, deviceCount, type);
            } catch (Exception exc) {
                System.err.println(exc.getMessage());
            }

            return new LicenseInfo(key, false, DESCRIPTION_OUTPUT_ERROR, -1L, -1L, "N/A", -1, -1, null);
        }
        else {
            return new LicenseInfo(key, false, DESCRIPTION_OUTPUT_ERROR, -1L, -1L, "N/A", -1, -1, null);
        }
    }
    
    /**
     * validates the license executable by checking the hash of the binary file referenced by {@link #binaryPath} with {@link #binaryHash} hash.
     */
    private boolean checkLicenseExecutable() {
        final String hash = calculateBinaryHash(binaryPath);
        logger.debug("License binary hash is %s", hash);

        // The hash is compared ignoring case because sha256Hex gives lowercase hex. A missing or
        // unreadable binary gives null and fails.
        return hash != null ? hash.equalsIgnoreCase(binaryHash) : false;
    }
	
    /**
     * returns all keys with {@link LicenseInfo#isValid()}.
     */
    public List<LicenseInfo> getValidKeys() {
        List<LicenseInfo> validKeys = new ArrayList<LicenseInfo>();
        final long currentTime = System.currentTimeMillis();

        for (LicenseInfo k : getKeys() ) {
            // Expiry is checked again because isValid was fixed when the key was added. A key that
            // has expired since then drops out here.
            if ( k.isValid() && k.getExpirationDate() > currentTime ) {
                validKeys.add(k);
            }
        }

        return validKeys;
    }
	
    /**
     * these checks includes that the key:
     * <ul>
     * <li>is retrieved via calling a subprocess</li>
     * <li>is either an extended or a basic key</li>
     * <li>a valid context</li>
     * <li>hardware correct</li>
     * <li>version supported</li>
     * <li>not expired</li>
     * <li>does not hold an index already added via {@code #addKey(String)}</li>
     * </ul>
     */
    public boolean isValid(String licenseKey) {
        LicenseInfo licenseInfo = createLicenseInfo(licenseKey);

        if (!licenseInfo.isValid()) {
            logger.warn("License key is invalid\n\t%s", licenseInfo.toString());
            return false;
        }
        // This only reads the map; nothing is added here.
        if (keys.containsKey(licenseInfo.getIndex())) {
            logger.warn("Duplicate license index\n\t%s", licenseInfo.toString());
            return false;
        }
        return true;
    }
	
    /**
     * adds a new key.
     *
     * @return {@link LicenseInfo} of the added key
     */
    public synchronized LicenseInfo addKey(String licenseKey) {
        LicenseInfo licenseInfo = createLicenseInfo(licenseKey);

        if (licenseInfo != null) {
            // If the index is already stored, the earlier key is kept and the returned
            // DUPLICATE_INDEX info is not stored.
            if (keys.containsKey(licenseInfo.getIndex())) {
                return new LicenseInfo(licenseKey, false, DESCRIPTION_DUPLICATE_INDEX, -1L, -1L, "N/A", -1, -1, null);
            }
            keys.put(licenseInfo.getIndex(), licenseInfo);
        }
        return licenseInfo;
    }
	
    /**
     * Clears keys that were previously set via {@link #addKey(String)}
     */
    public synchronized void clearKeys() {
        keys.clear();
    }
	
    /**
     * gets the {@code systemSerial}.
     * <p>
     * may generate one via {@link #genSystemSerial()} if not already set.
     */
    public synchronized String getSystemSerial() {
        if (systemSerial == null) {
            systemSerial = genSystemSerial();
        }
        return systemSerial;
    }
	
    /**
     * @return the {@code systemSerial} or {@code SERIAL_ERROR} if it could not be retrieved
     */
    private String genSystemSerial() {
        // A failed hash check or empty output leaves SERIAL_ERROR, and getSystemSerial caches that
        // value like a real serial.
        String serial = "SERIAL_ERROR";

        if (checkLicenseExecutable()) {
            final String[] execResult = license("-s", productName);
            if (execResult != null && execResult.length > 0) {
                serial = execResult[0];
            }
        }
        logger.info("Generated LANCOM system serial is %s", serial);
        return serial;
    }
	
    /**
     * @return the sum of {@link LicenseInfo#getDeviceCount()} for keys that {@link #getValidKeys()} returns
     */
    public int getLicensedDevicesCount() {
        int sum = 0;

        for (LicenseInfo toAdd : getValidKeys()) {
            sum += toAdd.getDeviceCount();
        }
        return sum;
    }
	
    public boolean isExpired() {
        LicenseInfo basicLicense = getBasicLicense();

        if (basicLicense != null) {
            return expiresInMillis() > basicLicense.getExpirationDate();
        }
        return true;
    }
	
    /**
     * @return {@code #expiresInMillis in days} or {@literal 0} if there is no {@code #getBasicLicense} returned
     */
    public long expiresInDays() {
        // Integer division truncates toward zero, e.g. 1.9 days left gives 1.
        return expiresInMillis() / 1000 / 60 / 60 / 24;
    }
	
    /**
     * @return {@link LicenseInfo#getExpirationDate()} - {@link System#currentTimeMillis()} or {@literal 0} if there is no {@code #getBasicLicense} returned
     */
    public long expiresInMillis() {
        LicenseInfo basicLicense = getBasicLicense();

        // Returns 0 when there is no valid basic key.
        return basicLicense != null ? (basicLicense.getExpirationDate() - System.currentTimeMillis()) : 0L;
    }
	
    /**
     * @return first occurrence of {@code #getValidKeys} with {@link LicenseInfo.Type#BASIC}
     */
    public LicenseInfo getBasicLicense() {
        // getValidKeys follows HashMap order, so with several basic keys the one returned is not
        // fixed.
        for (LicenseInfo k : getValidKeys()) {
            if (k.getType() == LicenseInfo.Type.BASIC) {
                return k;
            }
        }
        return null;
    }
	
    public TLicenseOs getLicenseOs() {
        return licenseOs;
    }
	
    /**
     * @return <code>keys.sort().get(last).getProductVersion</code> where keys come from {@link #getValidKeys()}
     */
    public String maxSupportedVersion() {
        List<LicenseInfo> keys = getValidKeys();

        if (keys.size() < 1) {
            return null;
        } else {
            // Sorting ascending by version puts the highest version last.
            Collections.sort(keys, new ComparatorLicenseInfoByVersion());
            return keys.get(keys.size() - 1).getProductVersion();
        }
    }

    /**
     * sorts two {@link LicenseInfo} instances by their {@link LicenseInfo#getProductVersion} using {@link ComparatorVersionString}
     */
    public static class ComparatorLicenseInfoByVersion implements Comparator<LicenseInfo> {
        ComparatorVersionString comparator = new ComparatorVersionString();

        @Override
        public int compare(LicenseInfo o1, LicenseInfo o2) {
            return comparator.compare(o1.getProductVersion(), o2.getProductVersion());
        }
    }
	
    /**
     * {@link Comparator} of version strings
     * </p>
     * Example: {@code 1.2.0.3 > 1.1.6.4} etc..
     */
    public static class ComparatorVersionString implements Comparator<String> {
        @Override
        public int compare(String ver1, String ver2) {
            // null sorts before any version.
            if (ver1 == null && ver2 == null) { return 0; }
            if (ver1 == null) { return -1; }
            if (ver2 == null) { return 1; }

            String[] vers1 = ver1.split("\\.");
            String[] vers2 = ver2.split("\\.");
            int i = 0;

            // Parts are compared as text up to the first difference, then that part numerically,
            // so "1.10" > "1.9". If one version is a prefix of the other, the longer wins: "1.2.0"
            // > "1.2".
            while (i < vers1.length && i < vers2.length && vers1[i].equals(vers2[i])) {
                i++;
            }

            if (i < vers1.length && i < vers2.length) {
                // A differing part that is not a number throws NumberFormatException.
                int diff = Integer.valueOf(vers1[i]).compareTo(Integer.valueOf(vers2[i]));
                return Integer.signum(diff);
            } else {
                return Integer.signum(vers1.length - vers2.length);
            }
        }
    }
	
    private String cmd(String cmd) {
        String[] cmds = new String[3];
        cmds[0] = licenseOs.cmd;
        cmds[1] = licenseOs.cmdCloseShell;
        cmds[2] = cmd;

        return run(cmds);
    }

    private String run(String[] command) {
        StringBuilder builder = new StringBuilder(256);

        try {
            // Because an env array is passed, the child sees only this one variable, not the
            // parent's environment.
            final String[] envParam = {envVarInstName + "=" +siteName};

            final Process child = Runtime.getRuntime().exec(command, envParam);
            final BufferedReader in = new BufferedReader(new InputStreamReader(child.getInputStream()));

            // Every line read, including the last, gets newLine appended. Split later drops the
            // trailing empty entry.
            String line = in.readLine();
            do {
                builder.append(line).append(licenseOs.newLine);
                line = in.readLine();
            } while (line != null);
        } catch (IOException exc) {
            // On an IO error the output read so far is still returned.
            exc.printStackTrace();
        }

        return builder.toString();
    }
	
    /**
     * executes the {@code #binaryPath} with {@code params} and splits the result by using the {@link TLicenseOs#newLine}
     */
    private String[] license(String... params) {
        // binaryPath is the program and params follow as separate arguments, so no shell parses
        // them.
        String[] command = new String[params.length + 1];
        command[0] = binaryPath;
        System.arraycopy(params, 0, command, 1, params.length);
        logger.debug("Executing %s", StringUtils.join(command, " "));
        String result = run( command );
        logger.debug("Result %s", result);
        // An empty result splits into a single empty element, not an empty array.
        return result.split(licenseOs.newLine);
    }
	
    /**
     * @return for each item of {@link #getKeys()}:  <code>{@link LicenseInfo#toString()} + {@link TLicenseOs#newLine}</code>
     */
    @Override
    public synchronized String toString() {
        StringBuilder builder = new StringBuilder();

        if (keys.size() == 0) {
            // This is returned only when no keys, valid or invalid, are stored.
            return "No valid keys in this entity.";
        } else {
            for (LicenseInfo k : keys.values()) {
                builder.append(k.toString()).append(licenseOs.newLine);
            }
            return builder.toString();
        }
    }
}
