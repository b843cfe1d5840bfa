/*
 * Checks that a pin from eight hex digits survives conversion to a long and back.
 */
package at.draverel.esl.core.security;

import org.junit.Assert;
import org.junit.Test;

public class PinTest
{

    @Test
    public void toLong()
    {
        final Pin pin = Pin.fromHexString("ABCDEF01");

        final long pinLong = pin.toLong();

        Assert.assertEquals(Pin.fromLong(pinLong).toBase64(), pin.toBase64());
    }
}
