package at.draverel.toolkit;

import java.util.TreeSet;

import org.junit.Assert;
import org.junit.Test;

/**
 * The natural order of versions, on which the firmware inventory's latest version rests: it takes
 * the last of a sorted set.
 */
public class VersionTest {

    @Test
    public void newestVersionSortsLast() {
        TreeSet<Version> versions = new TreeSet<>();
        for (String version : new String[] {"1.10.0", "2.0.1", "1.9.3", "2.0.0"}) {
            versions.add(Version.fromString(version));
        }
        Assert.assertEquals("1.9.3", versions.first().toString());
        Assert.assertEquals("2.0.1", versions.last().toString());
        Assert.assertTrue(versions.last().isNewer(versions.first()));
    }
}
