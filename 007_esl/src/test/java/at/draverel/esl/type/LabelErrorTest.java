/*
 * Checks that LabelError.getErrorsForCode turns a numeric code into a set of flags: 65 gives
 * exactly two named flags, and 0 gives an empty set.
 */
package at.draverel.esl.type;

import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

public class LabelErrorTest {

    @Test
    public void getErrorsForCode65() {

        Set<LabelError> labelErrors = LabelError.getErrorsForCode(65);

        Assert.assertTrue(labelErrors.contains(LabelError.ERROR_FLAG_OTHERS));
        Assert.assertTrue(labelErrors.contains(LabelError.ERROR_FLAG_TEMPERATURE));
        // The size check makes sure no other flag is set for 65.
        Assert.assertEquals(2L, labelErrors.size());

    }

    @Test
    public void getErrorsForCode0() {

        Set<LabelError> labelErrors = LabelError.getErrorsForCode(0);

        Assert.assertEquals(0L, labelErrors.size());

    }

}
