/*
 * Wraps a claim number from 0 to 9999999999999999, either derived by hashing an id joined with a
 * phrase or taken directly from a long. It prints the number as four dash-separated groups of four
 * digits.
 */
package at.draverel.esl.core.security;

import com.google.common.primitives.Longs;

import java.util.Arrays;

import org.apache.commons.codec.digest.DigestUtils;

public class PalletOrPackageClaimId {

    public static long MIN_VALUE = 0;
    public static long MAX_VALUE = 9999999999999999L;

    private final long claimId;

    public static PalletOrPackageClaimId generateFromIdAndPhrase(String palletOrPackageId, String phrase) {
        // The first 8 bytes of the SHA-256 of id+phrase are read as a long, then reduced mod
        // 10^16. The remainder's magnitude stays below 10^16, so Math.abs can't overflow and the
        // result fits the range.
        return new PalletOrPackageClaimId(Math.abs(Longs.fromByteArray(Arrays.copyOf(DigestUtils.sha256(palletOrPackageId + phrase), 8)) %
                10000000000000000L));
    }

    public static PalletOrPackageClaimId fromLong(long claimId) {
        return new PalletOrPackageClaimId(claimId);
    }

    private PalletOrPackageClaimId(long claimId) {
        if (claimId < MIN_VALUE) {
            throw new IllegalArgumentException();
        }
        if (claimId > MAX_VALUE) {
            throw new IllegalArgumentException();
        }
        this.claimId = claimId;
    }

    public long toLong() {
        return claimId;
    }

    @Override
    public String toString() {
        // For example, 1234567890123456 becomes 1234-5678-9012-3456, with each group taken by
        // division and mod 10000.
        return String.format("%04d-%04d-%04d-%04d", claimId / 1000000000000L % 10000L, claimId / 100000000L % 10000L,
                claimId / 10000L % 10000L, claimId % 10000L);
    }
}
