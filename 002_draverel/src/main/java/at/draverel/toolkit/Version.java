/*
 * Holds a version number: three non-negative byte parts, a build number and an optional branch
 * label. It converts to and from "a.b.c[-branch]" strings, a packed single byte and a sortable
 * long. The isNewer/isOlder family compares toLong values and therefore includes build. compareTo
 * looks only at the three release parts, so two versions that differ only in build compare as 0
 * yet give isNewer true. The branch plays no part in any comparison.
 */
package at.draverel.toolkit;

import org.apache.commons.lang.StringUtils;

public class Version implements Comparable<Version> {

    /**
     * Represents 0.0.0 with build 0 and no branch.
     */
    public static final Version UNDEFINED = new Version((byte) 0, (byte) 0, (byte) 0);

    private final byte mainRelease;
    private final byte subRelease;
    private final byte patchLevel;
    private final int build;
    private final String branch;

    /**
     * Example: "1.2.3-beta" gives 1, 2, 3 and branch "beta", with build always 0.
     * StringUtils.split treats adjacent dots as one, so "1..2.3" is accepted as 1.2.3. A part over
     * 127 throws NumberFormatException, and a negative part is rejected by the constructor.
     */
    public static Version fromString(String versionString) throws IllegalArgumentException, NumberFormatException {
        String[] parts = StringUtils.split(versionString, ".");
        if (parts.length != 3) {
            throw new IllegalArgumentException(String.format("Malformed version string %s", versionString));
        }
        byte mainRelease = Byte.parseByte(parts[0]);
        byte subRelease = Byte.parseByte(parts[1]);
        byte patchLevel;
        String branch = null;
        // "3-rc-1" splits into three tokens and is rejected, so a branch cannot contain "-".
        String[] patchLevelAndBranch = StringUtils.split(parts[2], "-");
        if (patchLevelAndBranch.length == 1) {
            patchLevel = Byte.parseByte(patchLevelAndBranch[0]);
        } else if (patchLevelAndBranch.length == 2) {
            patchLevel = Byte.parseByte(patchLevelAndBranch[0]);
            branch = patchLevelAndBranch[1];
        } else {
            throw new IllegalArgumentException(String.format("Malformed version string %s", versionString));
        }
        return new Version(mainRelease, subRelease, patchLevel, branch);
    }

    /**
     * Bits 7–6 hold mainRelease, bits 5–4 subRelease and bits 3–0 patchLevel, and higher bits of
     * the int are ignored. For example, 0x53 (0101 0011) gives 1.1.3. mainRelease and subRelease
     * therefore range 0–3, and patchLevel 0–15.
     */
    public static Version fromByte(int versionByte) {
        byte mainRelease = (byte) ((versionByte & 0xC0) >> 6);
        byte subRelease = (byte) ((versionByte & 0x30) >> 4);
        byte patchLevel = (byte) (versionByte & 0x0F);
        return new Version(mainRelease, subRelease, patchLevel);
    }

    public Version(byte mainRelease, byte subRelease, byte patchLevel) throws IllegalArgumentException {
        this(mainRelease, subRelease, patchLevel, 0, null);
    }

    public Version(byte mainRelease, byte subRelease, byte patchLevel, String branch) throws IllegalArgumentException {
        this(mainRelease, subRelease, patchLevel, 0, branch);
    }

    public Version(Version version, int build) {
        this(version.mainRelease, version.subRelease, version.patchLevel, build, version.branch);
    }

    /**
     * Negative parts or build are rejected, which keeps toLong's OR free of sign extension. The
     * branch may be null.
     */
    public Version(byte mainRelease, byte subRelease, byte patchLevel, int build, String branch) throws IllegalArgumentException {
        if (mainRelease < 0 || subRelease < 0 || patchLevel < 0 || build < 0) {
            throw new IllegalArgumentException(String.format("Illegal version %d.%d.%d_%d", mainRelease, subRelease, patchLevel, build));
        }
        this.mainRelease = mainRelease;
        this.subRelease = subRelease;
        this.patchLevel = patchLevel;
        this.build = build;
        this.branch = branch;
    }

    public byte getMainRelease() {
        return this.mainRelease;
    }

    public byte getSubRelease() {
        return this.subRelease;
    }

    public byte getPatchLevel() {
        return this.patchLevel;
    }

    public int getBuild() {
        return this.build;
    }

    public String getBranch() {
        return this.branch;
    }

    public boolean isNewer(Version other) {
        return toLong() > other.toLong();
    }

    public boolean isOlder(Version other) {
        return toLong() < other.toLong();
    }

    public boolean isEqualOlder(Version other) {
        return toLong() <= other.toLong();
    }

    public boolean isEqual(Version other) {
        return toLong() == other.toLong();
    }

    public boolean isEqualOrNewer(Version other) {
        return toLong() >= other.toLong();
    }

    /**
     * The build number is not part of this string, so a round trip through fromString resets it to
     * 0.
     */
    public String getVersionString() {
        return String.format("%d.%d.%d%s", mainRelease, subRelease, patchLevel, getBranchString());
    }

    private String getBranchString() {
        return (branch != null) ? String.format("-%s", branch) : "";
    }

    /**
     * mainRelease goes in bits 48 and up, subRelease in bits 40–47, patchLevel in bits 32–39 and
     * build in the low 32 bits. For example, 1.2.3 build 5 gives 0x0001020300000005.
     */
    public long toLong() {
        return ((long) mainRelease << 48) | ((long) subRelease << 40) | ((long) patchLevel << 32) | build;
    }

    /**
     * Inverse of fromByte, but only the two low bits of mainRelease and subRelease and the four
     * low bits of patchLevel are kept. So 4.0.0 packs to the same byte as 0.0.0.
     */
    public byte toByte() {
        return (byte) ((mainRelease & 0x03) << 6 | (subRelease & 0x03) << 4 | (patchLevel & 0x0F));
    }

    @Override
    public String toString() {
        return getVersionString();
    }

    /**
     * Orders by mainRelease, then subRelease, then patchLevel. Build and branch are ignored.
     */
    @Override
    public int compareTo(Version other) {
        if (other.mainRelease < mainRelease) {
            return 1;
        }
        if (other.mainRelease > mainRelease) {
            return -1;
        }
        if (other.subRelease < subRelease) {
            return 1;
        }
        if (other.subRelease > subRelease) {
            return -1;
        }
        if (other.patchLevel < patchLevel) {
            return 1;
        }
        if (other.patchLevel > patchLevel) {
            return -1;
        }
        return 0;
    }
}
