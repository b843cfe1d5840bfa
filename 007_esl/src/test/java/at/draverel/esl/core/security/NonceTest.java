/*
 * Checks that incrementing a 128-bit nonce built from 32 hex digits carries between digits and
 * wraps around to zero.
 */
package at.draverel.esl.core.security;

import java.math.BigInteger;

import org.junit.Assert;
import org.junit.Test;

public class NonceTest
{

    @Test
    public void deriveIncremented()
    {
        final String hexString = "0123456789abcdef0123456789abcdef";
        // The last digits ef plus one carry into f0.
        final String incrementedHexString = "0123456789abcdef0123456789abcdf0";

        final Nonce nonce = Nonce.fromHexString(hexString);
        final Nonce incremented = Nonce.deriveIncremented(nonce);

        Assert.assertEquals(new BigInteger(hexString, 16), nonce.toBigInteger());
        Assert.assertEquals(new BigInteger(incrementedHexString, 16), incremented.toBigInteger());
    }

    @Test
    public void deriveIncrementedOverflow()
    {
        final String hexString = "ffffffffffffffffffffffffffffffff";

        final Nonce nonce = Nonce.fromHexString(hexString);
        final Nonce incremented = Nonce.deriveIncremented(nonce);

        // All 128 bits set read back as -1, so toBigInteger treats the value as signed two's
        // complement, and adding one wraps it to zero.
        Assert.assertEquals(BigInteger.valueOf(-1l), nonce.toBigInteger());
        Assert.assertEquals(BigInteger.ZERO, incremented.toBigInteger());
    }
}
