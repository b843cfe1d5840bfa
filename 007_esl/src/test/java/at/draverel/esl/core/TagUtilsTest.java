/*
 * Checks that toTag trims whitespace, upper-cases, turns spaces and hyphens into underscores and
 * drops other punctuation.
 */
package at.draverel.esl.core;

import org.junit.Assert;
import org.junit.Test;

public class TagUtilsTest
{

    @Test
    public void test()
    {
        Assert.assertEquals("TEST", TagUtils.toTag("test"));
        Assert.assertEquals("TEST_WITH_MINUS", TagUtils.toTag("test-with-minus"));
        Assert.assertEquals("TRIMMED", TagUtils.toTag("  \ttrimmed \n"));
        Assert.assertEquals("TRIMMED", TagUtils.toTag("  \ttrimmed \n"));
        // 'EV!L' loses the '!' and becomes 'EVL', while the existing underscore is kept.
        Assert.assertEquals("CONTAINS_EVL_CHARACTERS", TagUtils.toTag("(%contains-EV!L_ch$aract+ers#)"));
        Assert.assertEquals("NUMBERS_123_AND_SPACE", TagUtils.toTag("Numbers 123 and Space"));
    }
}
