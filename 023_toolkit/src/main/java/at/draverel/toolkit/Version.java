/*
 * Models a version as main, sub and patch numbers with an optional build and branch, read from
 * text such as "1.2.3-beta" or unpacked from one packed byte. The isNewer/isOlder family packs the
 * numbers into one long through toLong and compares those, so the build takes part and the branch
 * does not. Every constructor ends in the five-argument one, which rejects negative parts.
 */
package at.draverel.toolkit;

import org.apache.commons.lang.StringUtils;

public class Version implements Comparable<Version>
{

    public static final Version UNDEFINED = new Version((byte) 0, (byte) 0, (byte) 0);

    private final byte mainRelease;
    private final byte subRelease;
    private final byte patchLevel;
    private final int build;
    private final String branch;

    /**
     * Splits on dots into exactly three parts, then splits the third on a dash into patch and
     * optional branch, so "1.2.3-beta" gives 1, 2, 3 and "beta". A branch that holds a dot or a
     * dash changes a part count and throws IllegalArgumentException; a number outside byte range
     * throws NumberFormatException; build is always 0.
     */
    public static Version fromString(String versionString) throws IllegalArgumentException, NumberFormatException
    {
        String[] version = StringUtils.split(versionString, ".");
        if (version.length != 3) throw new IllegalArgumentException(String.format("Malformed version string %s", versionString));
        byte mainRelease = Byte.parseByte(version[0]);
        byte subRelease = Byte.parseByte(version[1]);
        String branch = null;
        String patchLevelAndBranch[] = StringUtils.split(version[2], "-");
        byte patchLevel;
        if (patchLevelAndBranch.length == 1)
        {
            patchLevel = Byte.parseByte(patchLevelAndBranch[0]);
        }
        else if (patchLevelAndBranch.length == 2)
        {
            patchLevel = Byte.parseByte(patchLevelAndBranch[0]);
            branch = patchLevelAndBranch[1];
        }
        else
        {
            throw new IllegalArgumentException(String.format("Malformed version string %s", versionString));
        }
        return new Version(mainRelease, subRelease, patchLevel, branch);
    }

    /**
     * Reads bits 7–6 as main, 5–4 as sub and 3–0 as patch, so 0x5A gives 1.1.10; bits above the
     * low byte are ignored.
     */
    public static Version fromByte(int version)
    {
        byte mainRelease = (byte) ((version & 0xC0) >> 6);
        byte subRelease = (byte) ((version & 0x30) >> 4);
        byte patchLevel = (byte) (version & 0xF);
        return new Version(mainRelease, subRelease, patchLevel);
    }

    public Version(byte mainRelease, byte subRelease, byte patchLevel)
            throws IllegalArgumentException
    {
        this(mainRelease, subRelease, patchLevel, 0, null);
    }

    public Version(byte mainRelease, byte subRelease, byte patchLevel, String branch)
        throws IllegalArgumentException
    {
        this(mainRelease, subRelease, patchLevel, 0, branch);
    }

    public Version(Version version, int build)
    {
        this(version.mainRelease, version.subRelease, version.patchLevel, build, version.branch);
    }

    /**
     * The other constructors delegate here, so this check is where negative parts or builds are
     * rejected; branch may be null.
     */
    public Version(byte mainRelease, byte subRelease, byte patchLevel, int build, String branch)
            throws IllegalArgumentException
    {
        if (mainRelease < 0 || subRelease < 0 || patchLevel < 0 || build < 0) throw new IllegalArgumentException(String.format("Illegal version %d.%d.%d_%d", mainRelease, subRelease, patchLevel, build));
        this.mainRelease = mainRelease;
        this.subRelease = subRelease;
        this.patchLevel = patchLevel;
        this.build = build;
        this.branch = branch;
    }

    public byte getMainRelease()
    {
        return mainRelease;
    }

    public byte getSubRelease()
    {
        return subRelease;
    }

    public byte getPatchLevel()
    {
        return patchLevel;
    }

    public int getBuild()
    {
        return build;
    }

    public String getBranch()
    {
        return branch;
    }

    /**
     * Compares packed values, so a higher build alone is enough to count as newer.
     */
    public boolean isNewer(Version newer)
    {
        return this.toLong() > newer.toLong();
    }

    public boolean isOlder(Version older)
    {
        return this.toLong() < older.toLong();
    }

    public boolean isEqualOlder(Version older)
    {
        return this.toLong() <= older.toLong();
    }

    public boolean isEqual(Version equal)
    {
        return this.toLong() == equal.toLong();
    }

    public boolean isEqualOrNewer(Version newer)
    {
        return this.toLong() >= newer.toLong();
    }

    /**
     * Leaves out the build; a branch, if set, follows a dash.
     */
    public String getVersionString()
    {
        return String.format("%d.%d.%d%s", mainRelease, subRelease, patchLevel, getBranchString());
    }

    private String getBranchString()
    {
        return (branch != null) ? String.format("-%s", branch) : "";
    }

    /**
     * Puts main, sub and patch in bytes 6, 5 and 4 and build in the low 32 bits, so 1.2.3 build 5
     * becomes 0x0001020300000005; build is never negative, so widening it to long cannot
     * sign-extend over the upper parts.
     */
    public long toLong()
    {
        return ((long) mainRelease << 48) | ((long) subRelease << 40) | ((long) patchLevel << 32) | build;
    }

    @Override
    public String toString()
    {
        return getVersionString();
    }

    @Override
    public int compareTo(Version version)
    {
        if (version.mainRelease < mainRelease)
        {
            return -1;
        }
        else if (version.mainRelease > mainRelease)
        {
            return 1;
        }
        if (version.subRelease < subRelease)
        {
            return -1;
        }
        else if (version.subRelease > subRelease)
        {
            return 1;
        }
        if (version.patchLevel < patchLevel)
        {
            return -1;
        }
        else if (version.patchLevel > patchLevel)
        {
            return 1;
        }
        return 0;
    }
}
