/*
 * Tests RequiredVersion.fromString with each comparison prefix against 0.7.3, 0.7.4, 0.7.5 and
 * 0.7.4 with a text suffix, and pins the expected match for each. The cases show the suffixed
 * version counts as equal to plain 0.7.4: =, >= and <= accept it, while >, < and != reject it.
 */
package at.draverel.toolkit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RequiredVersionTest {

    @Test
    public void requiresEqualVersion() {
        // An exact match accepts both the plain and the suffixed 0.7.4, and nothing else.
        RequiredVersion requiredVersion = RequiredVersion.fromString("=0.7.4");

        assertTrue(
                requiredVersion.match(Version.fromString("0.7.4-welrilix"))
        );

        assertTrue(
                requiredVersion.match(Version.fromString("0.7.4"))
        );

        assertFalse(
                requiredVersion.match(Version.fromString("0.7.3"))
        );

        assertFalse(
                requiredVersion.match(Version.fromString("0.7.5"))
        );
    }

    @Test
    public void requiresGreaterVersion() {
        // Strictly greater: only 0.7.5 matches, since the suffixed 0.7.4 is not greater than
        // 0.7.4.
        RequiredVersion requiredVersion = RequiredVersion.fromString(">0.7.4");

        assertFalse(
                requiredVersion.match(Version.fromString("0.7.4-welrilix"))
        );

        assertFalse(
                requiredVersion.match(Version.fromString("0.7.4"))
        );

        assertFalse(
                requiredVersion.match(Version.fromString("0.7.3"))
        );

        assertTrue(
                requiredVersion.match(Version.fromString("0.7.5"))
        );
    }

    @Test
    public void requiresGreaterEqualVersion() {
        // Greater-or-equal accepts both forms of 0.7.4 and 0.7.5, and rejects only 0.7.3.
        RequiredVersion requiredVersion = RequiredVersion.fromString(">=0.7.4");

        assertTrue(
                requiredVersion.match(Version.fromString("0.7.4-welrilix"))
        );

        assertTrue(
                requiredVersion.match(Version.fromString("0.7.4"))
        );

        assertFalse(
                requiredVersion.match(Version.fromString("0.7.3"))
        );

        assertTrue(
                requiredVersion.match(Version.fromString("0.7.5"))
        );
    }

    @Test
    public void requiresLowerVersion() {
        // Strictly lower: only 0.7.3 matches; neither form of 0.7.4 counts as lower.
        RequiredVersion requiredVersion = RequiredVersion.fromString("<0.7.4");

        assertFalse(
                requiredVersion.match(Version.fromString("0.7.4-welrilix"))
        );

        assertFalse(
                requiredVersion.match(Version.fromString("0.7.4"))
        );

        assertTrue(
                requiredVersion.match(Version.fromString("0.7.3"))
        );

        assertFalse(
                requiredVersion.match(Version.fromString("0.7.5"))
        );
    }

    @Test
    public void requiresLowerEqualVersion() {
        // Lower-or-equal accepts both forms of 0.7.4 and 0.7.3, and rejects only 0.7.5.
        RequiredVersion requiredVersion = RequiredVersion.fromString("<=0.7.4");

        assertTrue(
                requiredVersion.match(Version.fromString("0.7.4-welrilix"))
        );

        assertTrue(
                requiredVersion.match(Version.fromString("0.7.4"))
        );

        assertTrue(
                requiredVersion.match(Version.fromString("0.7.3"))
        );

        assertFalse(
                requiredVersion.match(Version.fromString("0.7.5"))
        );
    }

    @Test
    public void requiresNotEqualVersion() {
        // Not-equal rejects both forms of 0.7.4, because the suffix does not make the version
        // different.
        RequiredVersion requiredVersion = RequiredVersion.fromString("!=0.7.4");

        assertFalse(
                requiredVersion.match(Version.fromString("0.7.4-welrilix"))
        );

        assertFalse(
                requiredVersion.match(Version.fromString("0.7.4"))
        );

        assertTrue(
                requiredVersion.match(Version.fromString("0.7.3"))
        );

        assertTrue(
                requiredVersion.match(Version.fromString("0.7.5"))
        );
    }

}
