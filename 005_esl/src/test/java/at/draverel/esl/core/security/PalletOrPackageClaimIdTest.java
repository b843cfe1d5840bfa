/*
 * Tests claim ids generated for ten fixed ids with the test phrase against known formatted
 * strings. It also covers formatting of MIN_VALUE, MAX_VALUE and a middle value via fromLong, and
 * rejection of -1 and MAX_VALUE+1. An ignored test checks how generated ids spread across the
 * range.
 */
package at.draverel.esl.core.security;

import java.math.BigInteger;
import java.util.Random;

import org.junit.Assert;
import org.junit.Ignore;
import org.junit.Test;

public class PalletOrPackageClaimIdTest {

    /**
     * Every expected string in testFromPackageId depends on this exact phrase, so changing it
     * breaks all ten checks.
     */
    private static final String CLAIM_ID_GENERATOR_SECRET_USED_FOR_TESTS = "Secret";

    @Test
    public void testFromPackageId() {
        testPalletOrPackage("B1947720072", "4369-1903-8186-0906");
        testPalletOrPackage("B1947720106", "3804-6607-1010-8905");
        testPalletOrPackage("UA161470001", "7004-7684-5467-9233");
        testPalletOrPackage("F1449600026", "5567-1846-6163-3005");
        testPalletOrPackage("M1525000103", "5735-9316-1330-4778");
        testPalletOrPackage("L1440300004", "0255-6004-3898-9055");
        testPalletOrPackage("P1337200024", "1337-0586-7910-4480");
        testPalletOrPackage("P1337300006", "3855-3231-0211-9522");
        testPalletOrPackage("P1336600017", "6043-7389-2002-8188");
        testPalletOrPackage("UA162430003", "6674-3007-8586-1039");
    }

    /**
     * Comparing the formatted string checks both the hash reduction and the dash grouping in one
     * assertion.
     */
    private void testPalletOrPackage(String palletOrPackageId, String expectedClaimId) {
        PalletOrPackageClaimId claimId = PalletOrPackageClaimId.generateFromIdAndPhrase(palletOrPackageId,
            CLAIM_ID_GENERATOR_SECRET_USED_FOR_TESTS);
        Assert.assertEquals(expectedClaimId, claimId.toString());
    }

    @Test
    public void testFromLong() {
        PalletOrPackageClaimId claimId0 = PalletOrPackageClaimId.fromLong(PalletOrPackageClaimId.MIN_VALUE);
        Assert.assertEquals("0000-0000-0000-0000", claimId0.toString());

        PalletOrPackageClaimId claimId1 = PalletOrPackageClaimId.fromLong(1234567890123456L);
        Assert.assertEquals("1234-5678-9012-3456", claimId1.toString());

        PalletOrPackageClaimId claimId2 = PalletOrPackageClaimId.fromLong(PalletOrPackageClaimId.MAX_VALUE);
        Assert.assertEquals("9999-9999-9999-9999", claimId2.toString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void testNegative() {
        PalletOrPackageClaimId.fromLong(-1);
    }

    @Test(expected = IllegalArgumentException.class)
    public void testTooBig() {
        // MAX_VALUE+1 is 10^16, the first value above the range.
        PalletOrPackageClaimId.fromLong(PalletOrPackageClaimId.MAX_VALUE + 1);
    }

    @Ignore
    @Test
    public void testNormalDistribution() {
        // With one million ids, the mean must lie within 1% of MAX_VALUE of MAX_VALUE/2. Each of
        // the 100 buckets, keyed by claim mod 100, must hold 10000 ids within a tolerance of 1000.
        final int iterations = 1000_000;
        final int bucketsCount = 100;

        BigInteger sum = BigInteger.ZERO;
        int[] buckets = new int[bucketsCount];

        Random random = new Random();

        for(int iteration = 0; iteration < iterations; iteration++) {
            String packageId = generateRandomPackageId(random);
            PalletOrPackageClaimId claimId = PalletOrPackageClaimId.generateFromIdAndPhrase(packageId,
                CLAIM_ID_GENERATOR_SECRET_USED_FOR_TESTS);
            sum = sum.add(BigInteger.valueOf(claimId.toLong()));

            buckets[(int)(claimId.toLong() % bucketsCount)]++;
        }

        // BigInteger division truncates to a whole number before conversion to double.
        double average = sum.divide(BigInteger.valueOf(iterations)).doubleValue();
        Assert.assertEquals((double)PalletOrPackageClaimId.MAX_VALUE / 2.0, average, PalletOrPackageClaimId.MAX_VALUE * 0.01);

        for(int index = 0; index < bucketsCount; index++) {
            int expectedCount = iterations / bucketsCount;
            Assert.assertEquals(expectedCount, buckets[index], expectedCount * 0.1);
        }
    }

    private String generateRandomPackageId(Random random) {
        int fabPart = random.nextInt(26);
        int seqencePart = random.nextInt(Integer.MAX_VALUE);
        // Produces a letter A to Z followed by ten zero-padded digits. For example, fabPart 1 with
        // sequence 42 gives "B0000000042".
        return String.format("%c%010d", 65 + fabPart, seqencePart);
    }
}
