/*
 * Builds and parses licence key strings of the form product_XXXX-XXXX-YYYY-YYYY. The first two
 * groups are Base32 of a five-byte id packing expiry year and week, serial number and customer id;
 * the last two are Base32 of a truncated SHA-256 over product, id and a secret. isValid parses a
 * key and re-renders it with the secret, so a key validates only if its hash groups match.
 */
package at.draverel.esl.licencing;

import java.util.Arrays;

import org.apache.commons.codec.binary.Base32;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;

public class LicenseKey {

	private static final int HASH_LENGTH = 12;
	private static final int YEAR_OFFSET = 2000;

	public static boolean isValid(String licenseKey, String secret) {
		// Comparison is exact string equality, so any difference in case or separators fails.
		return fromString(licenseKey).toString(secret).equals(licenseKey);
	}

	private final String product;
	private final int customerId;
	private final int serialNumber;
	private final int year;
	private final int week;

	public LicenseKey(String product, int customerId, int serialNumber, DateTime expiryDate) {
		// Week is the week-of-weekyear while year is the calendar year.
		this(product, customerId, serialNumber, expiryDate.getYear(), expiryDate.getWeekOfWeekyear());
	}

	public LicenseKey(String product, int customerId, int serialNumber, int year, int week) {
		this.product = product;
		this.customerId = customerId;
		this.serialNumber = serialNumber;
		this.year = year;
		this.week = week;
	}

	public String getProduct() {
		return product;
	}

	public int getCustomerId() {
		return customerId;
	}

	public int getSerialNumber() {
		return serialNumber;
	}

	public int getYear() {
		return year;
	}

	public int getWeek() {
		return week;
	}

	private byte[] getKeyId() {
		byte[] keyId = new byte[5];
		// Byte 0 holds year minus 2000 in six bits plus the top two week bits; byte 1 holds the
		// low four week bits and serial bits 16 to 19; bytes 2 and 3 hold the low serial bits;
		// byte 4 holds the low customer byte. Example: year 2024, week 10 gives
		// (24<<2)|(10>>4)=96, then (10&0xf)<<4=160 plus the serial bits. The masks drop any higher
		// bits.
		keyId[0] = (byte) (((year - YEAR_OFFSET) & 0x3f) << 2 | ((week >> 4) & 0x3));
		keyId[1] = (byte) ((week & 0xf) << 4 | (serialNumber >> 16) & 0xf);
		keyId[2] = (byte) ((serialNumber >> 8) & 0xff);
		keyId[3] = (byte) ((serialNumber >> 0) & 0xff);
		keyId[4] = (byte) (customerId & 0xff);
		return keyId;
	}

	private String getKeyIdBase32() {
		// Five bytes are 40 bits, which Base32 encodes as exactly eight characters without
		// padding.
		return new Base32().encodeToString(getKeyId());
	}

	private byte[] getHash(String secret) {
		// Only the first 12 of the 32 digest bytes are kept, and only the first eight Base32
		// characters of those reach the key.
		return Arrays.copyOf(DigestUtils.sha256(product + getKeyIdBase32() + secret), HASH_LENGTH);
	}

	private String getHashBase32(String secret) {
		return new Base32().encodeToString(getHash(secret));
	}

	public static LicenseKey fromString(String licenseKey) {
		// The last underscore splits product from code, so a product name may itself contain
		// underscores. The four characters after it and the four after the following dash are the
		// id groups; the hash groups are ignored here.
		int startOffset = StringUtils.lastIndexOf(licenseKey, "_");
		String product = licenseKey.substring(0, startOffset);
		String base32EncodedBytes = licenseKey.substring(startOffset + 1, startOffset + 5) + licenseKey.substring(startOffset + 6, startOffset + 10);
		byte[] keyId = new Base32().decode(base32EncodedBytes);
		// Reverses the packing in getKeyId, with masks stripping sign extension from the byte
		// values.
		int year = ((keyId[0] >> 2) & 0x3f) + YEAR_OFFSET;
		int week = ((keyId[0] & 0x3) << 4 | ((keyId[1] >> 4) & 0xf));
		int serialNumber = ((keyId[1] & 0xf) << 16 | (keyId[2] & 0xff) << 8 | (keyId[3] & 0xff));
		int customerId = (keyId[4] & 0xff);
		return new LicenseKey(product, customerId, serialNumber, year, week);
	}

	public String toString(String secret) {
		String keyIdBase32 = getKeyIdBase32();
		String hashBase32 = getHashBase32(secret);
		StringBuilder licenseKey = new StringBuilder();
		licenseKey.append(product).append("_");
		// Eight id characters and the first eight hash characters, split into groups of four by
		// dashes.
		licenseKey.append(keyIdBase32.substring(0,4)).append("-").append(keyIdBase32.substring(4,8));
		licenseKey.append("-");
		licenseKey.append(hashBase32.substring(0,4)).append("-").append(hashBase32.substring(4,8));
		return licenseKey.toString();
	}
}
