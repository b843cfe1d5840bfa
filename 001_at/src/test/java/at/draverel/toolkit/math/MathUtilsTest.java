/*
 * Exercises MathUtils clamping and normalization. limitTo must clamp into a range, and normalize
 * must map min to 0, max to 1 and the midpoint to 0.5. limitAndNormalize must land in [0, 1],
 * checked on fixed cases and on 100000 random triples.
 */
package at.draverel.toolkit.math;

import java.util.Random;

import org.junit.Assert;
import org.junit.Test;

public class MathUtilsTest {
    private static final double DELTA = 1e-06;
    private static Random random = new Random();

    @Test
    public void testLimitTo() {
        Assert.assertEquals(10.0, MathUtils.limitTo(10, 0, 10), DELTA);
        Assert.assertEquals(0.0, MathUtils.limitTo(-5, 0, 10), DELTA);
    }

    @Test
    public void testNormalize() {
        // A delta of Double.MIN_VALUE demands an exact result.
        Assert.assertEquals(0.0, MathUtils.normalize(20.0, 20.0, 100.0), Double.MIN_VALUE);
        Assert.assertEquals(1.0, MathUtils.normalize(50.0, -50.0, 50.0), Double.MIN_VALUE);
        Assert.assertEquals(0.5, MathUtils.normalize(0.0, -50.0, 50.0), Double.MIN_VALUE);
    }

    @Test
    public void testLimitAndNormalize() {
        Assert.assertEquals(0.0, MathUtils.limitAndNormalize(5.0, 20.0, 100.0), Double.MIN_VALUE);
        Assert.assertEquals(1.0, MathUtils.limitAndNormalize(200.0, -50.0, 50.0), Double.MIN_VALUE);

        for (int i = 0; i < 100000; i++) {
            int value = random.nextInt();
            int maxValue = random.nextInt();
            // Independent random ints mean min often exceeds max, so the range check also covers
            // reversed bounds.
            int minValue = random.nextInt();

            double result = MathUtils.limitAndNormalize(value, minValue, maxValue);
            Assert.assertTrue(result >= 0.0);
            Assert.assertTrue(result <= 1.0);
        }
    }

}
