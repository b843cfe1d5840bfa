package at.draverel.toolkit;

import at.draverel.toolkit.checksum.CRC16;

import java.util.Arrays;

import org.apache.commons.codec.binary.Base64;

public class AuxPageData {

    private final byte revision;

    private final byte[] data;

    public AuxPageData(byte revision, byte[] data) {
        this.revision = revision;
        // The array is stored by reference, so getData returns the same array the caller passed
        // in.
        this.data = data;
    }

    public byte getRevision() {
        return revision;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * @return revision byte followed by data
     */
    public byte[] getBytes() {
        // The result is one byte longer than data. The revision is at index 0 and the data starts
        // at index 1.
        byte[] combinedData = new byte[data.length + 1];
        System.arraycopy(data, 0, combinedData, 1, data.length);
        combinedData[0] = revision;
        return combinedData;
    }

    public String getEncodedData() {
        return new Base64().encodeToString(getBytes());
    }

    /**
     * @return data.length + 1
     */
    public int getSize() {
        return data.length + 1;
    }

    /**
     * @return revision, data, padding bytes and checksum data
     */
    public byte[] prepareData() {

        byte[] dataArray = getBytes();
        int paddingSize = 0;
        // Worked examples. 10 data bytes give 11 + 2 = 13 bytes, padded by 19 to 32. 30 data bytes
        // give 33 bytes, padded by 31 to 64. A length of exactly 32 gets no padding.
        int necessaryLength = dataArray.length + 2;//2 bytes checksum

        // calculate size of padding data
        if (necessaryLength < 32) {
            // respect granularity of 32 byte
            paddingSize = 32 - necessaryLength;
        } else {
            // appendix to 32 byte granularity
            paddingSize = (32 - necessaryLength % 32) % 32;
        }

        byte[] result = new byte[necessaryLength + paddingSize];
        // Padding bytes keep the value 0xff, because only the leading bytes are overwritten below.
        Arrays.fill(result, (byte) 0xff);// fill array with 0xff
        System.arraycopy(dataArray, 0, result, 0, dataArray.length);

        CRC16 crc16 = new CRC16();
        // The CRC covers revision, data and padding, meaning everything except the last two bytes.
        for (int index = 0; index < result.length - 2; index++) {
            crc16.calc(result[index]);
        }
        int checksum = crc16.getChecksum();
        // The checksum is stored high byte first.
        result[result.length - 2] = (byte) ((checksum & 0xff00) >> 8);
        result[result.length - 1] = (byte) (checksum & 0x00ff);

        return result;
    }

    /**
     * BASE64 decodes the encoded data, first byte is interpreted as revision byte, the remaining data as real payload
     *
     * @param encodedData BASE64 encoded auxpage data
     * @return AuxPageData
     */
    public static AuxPageData decode(String encodedData) {
        byte[] combinedData = new Base64().decode(encodedData);
        // At least a revision byte plus one data byte is required. Anything shorter throws
        // IllegalArgumentException.
        if (combinedData != null && combinedData.length >= 2) {
            byte[] data = new byte[combinedData.length - 1];
            System.arraycopy(combinedData, 1, data, 0, data.length);
            return new AuxPageData(combinedData[0], data);
        } else {
            throw new IllegalArgumentException("Invalid aux page data");
        }
    }
}
