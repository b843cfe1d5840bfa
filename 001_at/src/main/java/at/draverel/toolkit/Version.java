package at.draverel.toolkit;

import at.draverel.toolkit.log.ESLLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Version value of major.minor.patch (each 0..127), a non-negative build and an optional branch.
 * Equality and the is* checks compare major, minor, patch and build through toLong(). The branch
 * never takes part.
 */
public class Version implements Comparable<Version> {
    private static ESLLogger logger = ESLLogger.getLogger(Version.class);

    /**
     * Static undefined version instance.
     */
    public final static Version UNDEFINED = new Version((byte) 0, (byte) 0, (byte) 0);

    private final byte mainRelease;
    private final byte subRelease;
    private final byte patchLevel;
    private final int build;
    private final String branch;

    /**
     * Returns the {@link Version} from a version string, ignoring its branch.
     * <p>
     * Mulitple cases are recognized:
     * </p>
     * <ul>
     * <li>{@code <major>.<minor>.<patch>}</li>
     * <li>{@code <major>.<minor>.<patch>-<branch>}</li>
     * <li>{@code <major>.<minor>.<patch>(<build>)}</li>
     * <li>{@code <major>.<minor>.<patch>-<branch>(<build>)}</li>
     * </ul>
     *
     * @param versionStr Version string
     * @return New {@link Version}
     */
    public static Version fromStringIgnoreBranch(String versionStr) {
        Version retValue;
        // Everything from the first '-' on is cut off, so "1.2.3-dev(7)" loses its build too and
        // gives 1.2.3 build 0. A null string throws NullPointerException here.
        if (versionStr.contains("-")) {
            retValue = fromStringWithoutBranch(versionStr.substring(0, versionStr.indexOf('-')));
        } else {
            retValue = fromStringWithoutBranch(versionStr);
        }

        return retValue;
    }
    /**
     * Returns the {@link Version} from a version string, ignoring its branch.
     * @param versionStr Version string
     * @return New {@link Version}
     */
    @SuppressWarnings("Duplicates")
    public static Version fromStringWithoutBranch(String versionStr) {
        // Never throws. Malformed input yields null after logging: null, empty, a part above 127,
        // a negative number, or a build above 32767.
        Version newVersion = null;

        try {
            // <major>.<minor>.<patch>
            // <major>.<minor>.<patch>(<build>)
            String[] parts = StringUtils.split(versionStr, '(');
            // More than one '(' is rejected. Only ')' characters are stripped from the build, so
            // "1.2.3(5)x" fails.
            if (parts.length > 2) {
                logger.error("Malformed version string %s", versionStr);
                return newVersion;
            }
            // StringUtils.split drops empty tokens, so runs of dots count as one: "1..2.3" is
            // accepted as 1.2.3.
            String[] numbers = StringUtils.split(parts[0], '.');
            if (numbers.length != 3) {
                logger.error("Malformed version string %s", versionStr);
                return newVersion;
            }
            byte mainRelease = Byte.parseByte(numbers[0].trim());
            byte subRelease = Byte.parseByte(numbers[1].trim());
            byte patchLevel = Byte.parseByte(numbers[2].trim());

            if (parts.length > 1) {
                // The build is read as a short, so only 0..32767 parse before widening to the int
                // field.
                short buildNumber = Short.parseShort(parts[1].replace(")", "").trim());
                newVersion = new Version(mainRelease, subRelease, patchLevel, buildNumber, null);
            } else {
                newVersion = new Version(mainRelease, subRelease, patchLevel);
            }
        } catch (Exception e) {
            logger.error("Malformed version string %s", versionStr);
            logger.logException(e);
        }

        return newVersion;
    }

    /**
     * Returns the {@link Version} from a version string.
     *
     * @param versionString string to be valettd
     * @return parsed version
     * @throws IllegalArgumentException if the string doesn't conform to the required format
     * @throws NumberFormatException    if any of the version numbers doesn't consist of a valid byte
     */
    public static Version fromString(String versionString) throws IllegalArgumentException, NumberFormatException {
        // Adjacent dots collapse here too. No build syntax is read, so "1.2.3(5)" fails with
        // NumberFormatException, and build is always 0.
        String[] parts = StringUtils.split(versionString, ".");

        if (parts.length != 3)
            throw new IllegalArgumentException(String.format("Malformed version string %s", versionString));

        byte mainRelease = Byte.parseByte(parts[0]);
        byte subRelease = Byte.parseByte(parts[1]);
        byte patchLevel;
        String branch = null;

        // "1.2.3-feature-x" gives patch 3 and branch "feature-x". Empty pieces are lost when
        // rejoining, so "a--b" becomes "a-b". Zero pieces occur only when the third part is all
        // dashes, as in "1.2.-".
        String[] patchLevelAndBranch = StringUtils.split(parts[2], "-");
        if (patchLevelAndBranch.length == 1) {
            patchLevel = Byte.parseByte(patchLevelAndBranch[0]);
        } else if (patchLevelAndBranch.length > 1) {
            patchLevel = Byte.parseByte(patchLevelAndBranch[0]);
            branch = StringUtils.join(patchLevelAndBranch, "-", 1, patchLevelAndBranch.length);
        } else {
            throw new IllegalArgumentException(String.format("Malformed version string %s", versionString));
        }

        return new Version(mainRelease, subRelease, patchLevel, branch);
    }

    /**
     * @param versionString Version string
     * @return Parsed {@link Version}
     * @throws IllegalArgumentException if the string doesn't conform to the required format.
     */
    public static Version fromLancomVersion(String versionString) {
        // The patch is one digit, and up to three following digits become the build: "ver
        // 10.20.3045 x" gives 10.20.3 build 45. find() takes the first match and ignores text
        // around it.
        Pattern pattern = Pattern.compile("(.*?)(\\d{1,3}[.]\\d{1,3}[.]\\d{1})(\\d{0,3})(.*)");
        Matcher matcher = pattern.matcher(versionString);
        if(!matcher.find()) {
            throw new IllegalArgumentException(String.format("Malformed version string %s", versionString));
        }
        // A major or minor above 127 throws NumberFormatException, which is an
        // IllegalArgumentException. Group 2 holds no '-', so no branch is set.
        Version version = Version.fromString(matcher.group(2));
        String buildString = matcher.group(3);
        if(!buildString.isEmpty()) {
            version = new Version(version, Integer.valueOf(buildString));
        }
        return version;
    }

    /**
     * Converts a {@code byte} to a {@link Version}.
     *
     * @param versionByte The byte
     * @return Parsed {@link Version}
     */
    public static Version fromByte(int versionByte) {
        // Bits 7-6 are major (0..3), bits 5-4 minor (0..3), bits 3-0 patch (0..15). Higher bits of
        // the int are ignored. Example: 0x5A gives 1.1.10.
        byte mainRelease = (byte) ((versionByte & 0xC0) >> 6);
        byte subRelease = (byte) ((versionByte & 0x30) >> 4);
        byte patchLevel = (byte) (versionByte & 0x0F);

        return new Version(mainRelease, subRelease, patchLevel);
    }

    /**
     * @param majorRelease Major release
     * @param minorRelease Minor release
     * @param patchLevel   Patch release
     * @throws IllegalArgumentException If any version doesn't conform to 0 <= version <= 127
     */
    public Version(byte majorRelease, byte minorRelease, byte patchLevel) throws IllegalArgumentException {
        this(majorRelease, minorRelease, patchLevel, 0, null);
    }

    /**
     * @param majorRelease Major release
     * @param minorRelease Minor release
     * @param patchLevel   Patch release
     * @param branch       Version branch
     * @throws IllegalArgumentException If any version doesn't conform to 0 <= version <= 127
     */
    public Version(byte majorRelease, byte minorRelease, byte patchLevel, String branch) throws IllegalArgumentException {
        this(majorRelease, minorRelease, patchLevel, 0, branch);
    }

    /**
     * Creates a new {@link Version} from another version and a new build number.
     *
     * @param version Original version
     * @param build   New build number
     */
    public Version(Version version, int build) {
        this(version.mainRelease, version.subRelease, version.patchLevel, build, version.branch);
    }

    /**
     * @param mainRelease  Major release
     * @param subRelease   Minor release
     * @param patchLevel   Patch release
     * @param build        Build
     * @param branch       Version branch or null
     * @throws IllegalArgumentException If any version doesn't conform to 0 <= version <= 127
     */
    public Version(byte mainRelease, byte subRelease, byte patchLevel, int build, String branch) throws IllegalArgumentException {
        // The byte type caps each part at 127, so this check completes the 0..127 range.
        // Non-negative parts also keep the toLong() ordering correct.
        if (mainRelease < 0 || subRelease < 0 || patchLevel < 0 || build < 0)
            throw new IllegalArgumentException(String.format("Illegal version %d.%d.%d_%d", mainRelease, subRelease, patchLevel, build));

        this.mainRelease = mainRelease;
        this.subRelease = subRelease;
        this.patchLevel = patchLevel;
        this.build = build;
        this.branch = branch;
    }

    /**
     * @return Major release
     */
    public byte getMainRelease() {
        return mainRelease;
    }

    /**
     * @return Minor release
     */
    public byte getSubRelease() {
        return subRelease;
    }

    /**
     * @return Patch release
     */
    public byte getPatchLevel() {
        return patchLevel;
    }

    /**
     * @return Build number
     */
    public int getBuild() {
        return build;
    }

    /**
     * @return The branch or null
     */
    public String getBranch() {
        return branch;
    }


    /**
     * Checks if this version represents a higher version than the given version.
     *
     * @param other Other version
     * @return {@code true} if this version represents a higher version
     */
    public boolean isNewer(Version other) {
        return this.toLong() > other.toLong();
    }

    /**
     * Checks if this version represents a lower version than the given version.
     *
     * @param other Other version.
     * @return {@code true} if this version represents a lower version
     */
    public boolean isOlder(Version other) {
        return this.toLong() < other.toLong();
    }

    /**
     * Checks if this version represents a lower or same version than the given version.
     *
     * @param other Other version.
     * @return {@code true} if this version represents a lower or same version
     */
    public boolean isEqualOlder(Version other) {
        return this.toLong() <= other.toLong();
    }

    /**
     * Checks if this version represents a version equal to the given version.
     *
     * @param other Other version.
     * @return {@code true} if this version represents a version equal to the given
     */
    public boolean isEqual(Version other) {
        return this.toLong() == other.toLong();
    }

    /**
     * Checks if this version represents a version equal or higher than the given version.
     *
     * @param other Other version.
     * @return {@code true} if this version represents a version equal or higher than the given
     */
    public boolean isEqualOrNewer(Version other) {
        return this.toLong() >= other.toLong();
    }

    /**
     * The build is never printed. The text reparses through fromString to the same major, minor,
     * patch and branch, but with build 0.
     */
    public String getVersionString() {
        return String.format("%d.%d.%d%s", mainRelease, subRelease, patchLevel, getBranchString());
    }

    private String getBranchString() {
        return branch != null ? String.format("-%s", branch) : "";
    }

    /**
     * Major sits in bits 48-55, minor in 40-47, patch in 32-39 and build in the low 32 bits. The
     * build is never negative, so the fields never overlap. Example: 1.2.3 build 5 gives
     * 0x0001020300000005. The branch is not encoded.
     */
    public long toLong() {
        return (((long) mainRelease) << 48L) | (((long) subRelease) << 40L) | (((long) patchLevel) << 32L) | (long) build;
    }

    /**
     * @return {@code byte} representation of version (Same logic as in {@link #fromByte(int)})
     */
    public byte toByte() {
        // Lossy inverse of fromByte. Major and minor keep their low 2 bits and patch its low 4;
        // build and branch are dropped. So 1.1.10 gives 0x5A, and 5.0.0 gives the same byte as
        // 1.0.0. A major of 2 or 3 gives a negative byte, but fromByte masks the low 8 bits, so
        // the round trip holds.
        return (byte) (((mainRelease & 3) << 6) | ((subRelease & 3) << 4) | (patchLevel & 0x0F));
    }

    @Override
    public String toString() {
        return getVersionString();
    }

    @Override
    public int compareTo(Version other) {
        // A higher version compares as greater, as isNewer has it, so ascending sorts put the
        // newest last. Build and branch are ignored, so versions differing only in build compare
        // as 0 yet are not equal().
        if (other.mainRelease < this.mainRelease)
            return 1;
        else if (other.mainRelease > this.mainRelease)
            return -1;

        if (other.subRelease < this.subRelease)
            return 1;
        else if (other.subRelease > this.subRelease)
            return -1;

        if (other.patchLevel < this.patchLevel)
            return 1;
        else if (other.patchLevel > this.patchLevel)
            return -1;

        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        else if (!(other instanceof Version))
            return false;

        Version that = (Version) other;
        // Build counts here, branch does not.
        return this.isEqual(that);
    }

    @Override
    public int hashCode() {
        long value = toLong();
        return (int) (value ^ (value >>> 32));
    }
}
