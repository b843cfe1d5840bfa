/*
 * Runs EANCode.validate on 13- and 8-digit codes. Valid codes must pass without throwing, and
 * wrong check digits or a wrong length must throw IllegalArgumentException.
 */
package at.draverel.esl.type;

import org.junit.Test;

/**
 * EANCode Validation Test
 */
public class EANCodeTest {

    @Test
    public void validCocaCola() {

        EANCode eanCode = new EANCode("5449000000996");
        eanCode.validate();

    }

    @Test
    public void validCollegeBlock() {

        EANCode eanCode = new EANCode("9002244833018");
        eanCode.validate();

    }

    @Test
    public void validStabiloFaserscreiber() {

        EANCode eanCode = new EANCode("4006381399180");
        eanCode.validate();

    }

    /**
     * Twelve eights weighted alternately 1 and 3 sum to 192, so the check digit is 8 and the code
     * passes.
     */
    @Test
    public void valid888888888888() {

        EANCode eanCode = new EANCode("8888888888888");
        eanCode.validate();

    }

    @Test
    public void validEAN8SuesstoffTabletten() {

        EANCode eanCode = new EANCode("24044691");
        eanCode.validate();

    }

    /**
     * Under the standard EAN-13 weighting, the first twelve digits 544900000099 sum to 84, so only
     * the check digit 6 is valid. These tests put every other final digit in its place.
     */
    @Test(expected = IllegalArgumentException.class)
    public void invalidChecksum0() {

        EANCode eanCode = new EANCode("5449000000990");
        eanCode.validate();

    }

    @Test(expected = IllegalArgumentException.class)
    public void invalidChecksum1() {

        EANCode eanCode = new EANCode("5449000000991");
        eanCode.validate();

    }

    @Test(expected = IllegalArgumentException.class)
    public void invalidChecksum2() {

        EANCode eanCode = new EANCode("5449000000992");
        eanCode.validate();

    }

    @Test(expected = IllegalArgumentException.class)
    public void invalidChecksum3() {

        EANCode eanCode = new EANCode("5449000000993");
        eanCode.validate();

    }

    @Test(expected = IllegalArgumentException.class)
    public void invalidChecksum4() {

        EANCode eanCode = new EANCode("5449000000994");
        eanCode.validate();

    }

    @Test(expected = IllegalArgumentException.class)
    public void invalidChecksum5() {

        EANCode eanCode = new EANCode("5449000000995");
        eanCode.validate();

    }

    @Test(expected = IllegalArgumentException.class)
    public void invalidChecksum7() {

        EANCode eanCode = new EANCode("5449000000997");
        eanCode.validate();

    }

    @Test(expected = IllegalArgumentException.class)
    public void invalidChecksum8() {

        EANCode eanCode = new EANCode("5449000000998");
        eanCode.validate();

    }

    @Test(expected = IllegalArgumentException.class)
    public void invalidChecksum9() {

        EANCode eanCode = new EANCode("5449000000999");
        eanCode.validate();

    }

    /**
     * Weighting the first seven digits 2404469 by 3,1,3,1,3,1,3 gives 59, so the check digit is 1
     * and a final 7 must be rejected.
     */
    @Test(expected = IllegalArgumentException.class)
    public void invalidChecksumEAN8() {

        EANCode eanCode = new EANCode("24044697");
        eanCode.validate();

    }

    /**
     * Ten digits matches neither the 8- nor the 13-digit length of the valid cases.
     */
    @Test(expected = IllegalArgumentException.class)
    public void invalidCodeLength() {

        EANCode eanCode = new EANCode("1234567890");
        eanCode.validate();

    }

}
