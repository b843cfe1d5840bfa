/*
 * Represents a claim ID of four numeric blocks joined by hyphens, such as "12-3456-0-9999".
 * fromString parses one from text and generateRandomClaimId draws one at random. Both routes go
 * through the private constructor, which validates the parts and then copies them, so every
 * instance holds exactly four parts of at most four digits. Equality and hashing compare the
 * hyphen-joined string form.
 */
package at.draverel.esl.provisioning;

import com.google.common.primitives.Ints;

import java.security.SecureRandom;
import java.util.Arrays;

import org.apache.commons.lang.StringUtils;

public class ClaimId {
	
	private static final int CLAIM_ID_PART_COUNT = 4; // 4 Blocks of numbers
	private static final int CLAIM_ID_PART_LENGTH = 4; // 4 characters per block

	private final int[] claimIdParts;
	
	/**
	 * Non-numeric blocks make Integer.valueOf throw NumberFormatException, which is itself an
	 * IllegalArgumentException. Leading zeros are dropped: "0012-1-2-3" parses to 12 and prints
	 * back as "12-1-2-3".
	 */
	public static ClaimId fromString(String claimIdString) throws IllegalArgumentException {
		String[] splitted = StringUtils.split(claimIdString, "-");
		int[] claimIdParts = new int[splitted.length];
		for(int index = 0; index < splitted.length; index++) {
			claimIdParts[index] = Integer.valueOf(splitted[index]);
		}
		return new ClaimId(claimIdParts);
	}
	
	private ClaimId(int[] claimIdParts) throws IllegalArgumentException {
		validate(claimIdParts);
		this.claimIdParts = Arrays.copyOf(claimIdParts, claimIdParts.length);
	}
	
	private void validate(int[] claimIdParts) throws IllegalArgumentException {
		if(claimIdParts == null
				|| claimIdParts.length != CLAIM_ID_PART_COUNT) {
			throw new IllegalArgumentException("Invalid claim ID");
		}
		for(int claimIdPart: claimIdParts) {
			// The digit count is floor(log10)+1. So 9999 gives 3+1=4 and passes, while 10000 gives
			// 5 and fails. 0 passes because log10(0) is negative infinity.
			if((int) Math.log10(claimIdPart) + 1 > CLAIM_ID_PART_LENGTH) {
				throw new IllegalArgumentException("Claim ID contains invalid part");
			}
		}
	}
	
	public String getClaimIdString() {
		return Ints.join("-", claimIdParts);
	}
	
	@Override
	public String toString() {
		return getClaimIdString();
	}
	
	@Override
	public boolean equals(Object other) {
		if(other == null) {
			return false;
		} else if(other == this) {
			return true;
		} else if(other.getClass() != this.getClass()) {
			return false;
		} else {
			return this.toString().equals(other.toString());
		}
	}
	
	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	public static ClaimId generateRandomClaimId() {
		SecureRandom random = new SecureRandom();
		int[] parts = new int[CLAIM_ID_PART_COUNT];
		int maxNumber = 1;
		// The loop runs four times, so maxNumber ends at 10000 and each part falls between 0 and
		// 9999.
		for(int index = 0; index < CLAIM_ID_PART_COUNT; index++) {
			maxNumber *= 10;
		}
		for(int index = 0; index < CLAIM_ID_PART_COUNT; index++) {
			parts[index] = random.nextInt(maxNumber); // max 4 digits per part
		}
		return new ClaimId(parts);
	}
	

}
