/*
 * Represents a claim ID made of four numeric parts, written as zero-padded four-digit groups
 * joined by hyphens, e.g. 0012-0000-0345-9999. Instances are either parsed from such a string or
 * generated at random, and both paths pass through the private constructor's validation. Equality
 * and hash code compare the formatted string, so an ID parsed without padding, such as
 * 12-0-345-9999, equals its padded form.
 */
package at.draverel.esl.provisioning;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Collections2;

import java.security.SecureRandom;
import java.util.Arrays;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class ClaimId {

    /**
     * 0000-0000-0000-0000
     */
    private static final int CLAIM_ID_PART_COUNT = 4;
    private static final int CLAIM_ID_PART_LENGTH = 4;

    private final int[] claimIdParts;

    public static ClaimId fromString(String claimIdString) throws IllegalArgumentException {
        // Commons Lang split drops empty tokens, so repeated hyphens act as one; a non-numeric
        // part makes Integer.valueOf throw NumberFormatException, which is itself an
        // IllegalArgumentException.
        String[] splitted = StringUtils.split(claimIdString, "-");
        int[] claimIdParts = new int[splitted.length];
        for (int index = 0; index < splitted.length; index++) {
            claimIdParts[index] = Integer.valueOf(splitted[index]);
        }

        return new ClaimId(claimIdParts);
    }

    private ClaimId(int[] claimIdParts) throws IllegalArgumentException {
        validate(claimIdParts);
        // The array is copied so that later changes to the caller's array cannot change this ID.
        this.claimIdParts = Arrays.copyOf(claimIdParts, claimIdParts.length);
    }

    private void validate(int[] claimIdParts) throws IllegalArgumentException {
        if (claimIdParts == null || claimIdParts.length != CLAIM_ID_PART_COUNT)
            throw new IllegalArgumentException("Invalid claim ID");

        for (int claimIdPart : claimIdParts) {
            // Counts digits with log10: 9999 gives 3 + 1 = 4 and passes, while 10000 gives 4 + 1 =
            // 5 and fails; for 0 the log is negative infinity, which casts to Integer.MIN_VALUE,
            // so zero passes.
            if (((int) Math.log10(claimIdPart)) + 1 > CLAIM_ID_PART_LENGTH) {
                throw new IllegalArgumentException("Claim ID contains invalid part");
            }
        }
    }

    public String getClaimIdString() {
        return Joiner.on("-").join(
                Collections2.transform(Arrays.asList(ArrayUtils.toObject(claimIdParts)), new Function<Integer, String>() {

                    @Override
                    public String apply(Integer claimIdPart) {
                        return String.format("%04d", claimIdPart);
                    }
                }));
    }

    @Override
    public String toString() {
        return getClaimIdString();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        if (other.getClass() != getClass()) {
            return false;
        }
        return toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    public static ClaimId generateRandomClaimId() {
        SecureRandom random = new SecureRandom();
        int[] parts = new int[CLAIM_ID_PART_COUNT];
        // Raises 10 to the part length, giving 10000, so nextInt yields 0 to 9999 and every part
        // fits in four digits.
        int seed = 1;
        for (int index = 0; index < CLAIM_ID_PART_LENGTH; index++)
            seed *= 10;

        for (int index = 0; index < CLAIM_ID_PART_COUNT; index++) {
            parts[index] = random.nextInt(seed);
        }

        return new ClaimId(parts);
    }
}
