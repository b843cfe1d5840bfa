/*
 * Encodes a product name, customer id, serial number and issue year and week into a key of the
 * form PRODUCT_XXXX-XXXX-YYYY-YYYY. The first two groups hold 5 packed bytes as 8 Base32
 * characters. The last two groups hold the start of a SHA-256 hash over the product, that key id
 * and a secret. fromString recovers the fields but ignores the hash, so isValid re-encodes them
 * and compares the whole string.
 */
package at.draverel.esl.licencing;

import java.util.Arrays;

import org.apache.commons.codec.binary.Base32;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;

public class ActivationKey
{
    private static final int HASH_LENGTH = 12;
    private static final int YEAR_OFFSET = 2000;

    private final String product;
    private final int customerId;
    private final int serialNumber;
    private final int year;
    private final int week;

    public static boolean isValid( String activationKey, String pk )
    {
        // A malformed string, such as one without an underscore or too short, makes fromString
        // throw, so this method throws instead of returning false.
        return fromString(activationKey).toString(pk).equals(activationKey);

    }

    public ActivationKey( String product, int customerId, int serialNumber, DateTime dateTime )
    {
        // The week is the ISO week-of-weekyear paired with the calendar year, so a late-December
        // date can get week 1.
        this(product, customerId, serialNumber, dateTime.getYear(), dateTime.getWeekOfWeekyear());
    }

    public ActivationKey( String product, int customerId, int serialNumber, int year, int week )
    {
        this.product = product;
        this.customerId = customerId;
        this.serialNumber = serialNumber;
        this.year = year;
        this.week = week;
    }

    public String getProduct()
    {
        return product;
    }

    public int getCustomerId()
    {
        return customerId;
    }

    public int getSerialNumber()
    {
        return serialNumber;
    }

    public int getYear()
    {
        return year;
    }

    public int getWeek()
    {
        return week;
    }


    private byte[] getKeyId()
    {
        byte[] data = new byte[5];
        // The 40 bits hold 6 bits of year minus 2000, 6 bits of week, 20 bits of serial and 8 bits
        // of customer id. Higher bits are lost, so year 2070 reads back as 2006 and customer 300
        // as 44.
        data[0] = (byte) (((year - YEAR_OFFSET) & 0x3F) << 2 | ((week >> 4) & 0x03));
        data[1] = (byte) (((week & 0x0F) << 4) | ((serialNumber >> 16) & 0x0F));
        data[2] = (byte) (((serialNumber >> 8) & 0xFF));
        data[3] = (byte) (((serialNumber >> 0) & 0xFF));
        data[4] = (byte) (customerId & 0xFF);
        return data;
    }

    private String getKeyIdBase32()
    {
        return new Base32().encodeToString(getKeyId());
    }

    private byte[] getHash(String psk)
    {
        // Only the first 8 Base32 characters of these 12 bytes reach the key.
        return Arrays.copyOf(DigestUtils.sha256(product + getKeyIdBase32() + psk), HASH_LENGTH);
    }

    private String getHashBase32(String psk)
    {
        return new Base32().encodeToString(getHash(psk));
    }

    public static ActivationKey fromString( String s )
    {
        // Uses the last underscore, so the product name may itself contain underscores. Without an
        // underscore, pos is -1 and substring throws.
        int pos = StringUtils.lastIndexOf(s, "_");

        String product = s.substring(0, pos);

        // Skips the dash at pos+5 and joins the two groups into the 8-character key id.
        String keyIdBase32 = s.substring(pos + 1, pos + 5) + s.substring(pos + 6, pos + 10);
        byte[] keyId = new Base32().decode(keyIdBase32);

        // Reverses getKeyId, and masking undoes the bytes' sign extension. The year always comes
        // back between 2000 and 2063.
        int year = (keyId[0] >> 2 & 0x3F) + YEAR_OFFSET;
        int week = (keyId[0] & 0x03) << 4 | ((keyId[1] >> 4) & 0x0F);
        int serialNumber = (keyId[1] & 0x0F) << 16 | (keyId[2] & 0xFF) << 8 | (keyId[3] & 0xFF);
        int customerId = keyId[4] & 0xFF;

        return new ActivationKey(product, customerId, serialNumber, year, week);
    }

    public String toString(String psk)
    {
        String keyIdBase32 = this.getKeyIdBase32();
        String hashBase32 = this.getHashBase32(psk);

        StringBuilder sb = new StringBuilder();

        sb.append(this.product);
        sb.append("_");
        sb.append(keyIdBase32.substring(0, 4));
        sb.append("-");
        sb.append(keyIdBase32.substring(4, 8));
        sb.append("-");

        sb.append(hashBase32.substring(0, 4));
        sb.append("-");
        sb.append(hashBase32.substring(4, 8));

        return sb.toString();
    }
}
