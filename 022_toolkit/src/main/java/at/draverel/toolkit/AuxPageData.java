package at.draverel.toolkit;

import at.draverel.toolkit.checksum.CRC16;

import java.util.Arrays;

import org.apache.commons.codec.binary.Base64;

/**
 * Holds one aux page: a revision byte, a type byte and the payload. The type byte is part of the
 * Base64 form but not of the padded page.
 */
public class AuxPageData {

    /**
     * Shared instance with a zero-length payload. Its encoded form is 2 bytes, which decode
     * rejects.
     */
    public static final AuxPageData EMPTY = new AuxPageData((byte)0,(byte)0, new byte[0]);

    private final byte revision;
    private final byte[] data;
    private final byte type;

    public AuxPageData(byte revision, byte type, byte[] data) {
        this.revision = revision;
        this.type = type;
        this.data = data;
    }

    public byte getRevision() {
        return revision;
    }

    public byte getType() {
        return type;
    }

    public byte[] getData() {
        // Returns the stored array itself. Changing it changes what getBytes and prepareData
        // produce.
        return data;
    }

    public byte[] getBytes() {
        // Layout is revision, type, then payload. A 3-byte payload gives 5 bytes. decode expects
        // exactly this layout.
        byte[] buffer = new byte[data.length + 1 + 1];
        System.arraycopy(data, 0, buffer, 2, data.length);
        buffer[0] = revision;
        buffer[1] = type;

        return buffer;
    }

    private byte[] getPreparedBytes() {
        // Unlike getBytes, the type byte is left out. Only revision and payload go into the page.
        byte[] buffer = new byte[data.length + 1];
        System.arraycopy(data, 0, buffer, 1, data.length);
        buffer[0] = revision;

        return buffer;
    }

    public String getEncodedData() {
        Base64 encoder = new Base64();
        return encoder.encodeToString(getBytes());
    }

    public int getSize() {
        // Counts revision plus payload, matching getPreparedBytes, without the type byte.
        return this.data.length + 1;
    }

    /**
     * A typical aux page looks like this: 1 byte revision number, followed by the data, followed by 0xFF padding
     * up to a multiple of 32 bytes, followed by a 2 byte checksum.
     *
     * @return A byte array which contains the data, the padding and the checksum.
     */
    public byte[] prepareData() {
        // revision + payload
        byte[] referenceData = getPreparedBytes();

        // calculate padding.
        int size = referenceData.length;
        // The 2 checksum bytes count toward the length that is rounded up to a multiple of 32. A
        // 5-byte payload gives size 6, total 8, padding 24, a 32-byte page. A 40-byte payload
        // gives total 43, padding 21, 64 bytes.
        int totalSize = size + 2;
        int padding;

        if (totalSize < 32) {
            padding = 32 - totalSize;
        } else {
            padding = (32 - (totalSize % 32)) % 32;
        }

        byte[] auxPageData = new byte[totalSize + padding];

        // 0xFF as padding.
        Arrays.fill(auxPageData, (byte) 0xFF);

        // copy the data.
        System.arraycopy(referenceData, 0, auxPageData, 0, referenceData.length);

        CRC16 checksum = new CRC16();

        // The checksum covers everything except its own two slots, including the 0xFF padding.
        for (int i = 0; i < auxPageData.length - 2; i++) {
            // add the reference data.
            checksum.calc(auxPageData[i]);
        }

        // Stored high byte first in the last two bytes of the page.
        int checksumValue = checksum.getChecksum();

        // add checksum value.
        auxPageData[(auxPageData.length - 2)] = (byte) ((checksumValue & 0xFF00) >> 8);
        auxPageData[auxPageData.length - 1] = (byte) (checksumValue & 0xFF);

        return auxPageData;
    }

    /**
     *
     * @param encoded The Base64 encoded String
     * @return The decoded AuxPageData object
     * @throws IllegalArgumentException If the aux page data is not valid.
     */
    public static AuxPageData decode(String encoded) {
        Base64 decoder = new Base64();
        byte[] decodedData = decoder.decode(encoded);
        // Needs revision, type and at least one payload byte.
        if (decodedData != null && decodedData.length >= 3) {
            byte[] byteData = new byte[decodedData.length - 2];
            System.arraycopy(decodedData, 2, byteData, 0, byteData.length);
            return new AuxPageData(decodedData[0], decodedData[1], byteData);
        } else {
            throw new IllegalArgumentException("Invalid aux page data");
        }
    }

}
