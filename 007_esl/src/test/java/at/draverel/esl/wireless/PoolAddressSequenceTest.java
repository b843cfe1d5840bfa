/*
 * Holds one test method with an empty body, so it asserts nothing.
 */
package at.draverel.esl.wireless;

import org.junit.Test;

public class PoolAddressSequenceTest {

    @Test
    public void dummy() {
    }

}
