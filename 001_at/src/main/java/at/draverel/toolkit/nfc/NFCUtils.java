package at.draverel.toolkit.nfc;

import java.util.Arrays;

// [0] : minimum data length
// [1] : actual data length (starts from 1st byte after data length, ends on first 0xFE or 0x00)
// [2] : speed byte (always 0xd1?)
// [3] : (always 0x01?)
// [4] : database length (starts at first 0x55, ends on 2nd 0x00)
// [5] : start of rest (0x55)
// [6] : 0x3/0x4 for http/https or 0x00 for other protocol
// xxx : data
// [xxxx] : 0xFE or 0x00 (if southtail data or only Ndef data)
public class NFCUtils {

    public static byte[] convertToNdefMessage(String payloadString, boolean ssl) {
        // Uses the platform default charset, so non-ASCII text encodes differently on different
        // systems.
        byte[] payload = payloadString.getBytes();
        // Seven header bytes plus the 0xFE terminator: a 10-byte payload gives 18 bytes.
        byte[] data = new byte[payload.length + 8];
        Arrays.fill(data, (byte) 0x00);
        data[0] = 3; // min length of payload (without south tail)
        // The byte cast wraps once the payload exceeds 250 bytes.
        data[1] = (byte) (payload.length + 5); // length without south tail and begin of data block
        data[2] = (byte) 0xD1;
        data[3] = 1;
        data[4] = (byte) (payload.length + 1); // length without min length and begin of data block
        data[5] = 0x55; // begin of rest
        data[6] = ssl ? (byte) 0x4 : 0x03; // https or http protocol
        // terminator follows the protocol byte directly when the payload is empty
        int lastIndex = 6;
        for (int index = 0; index < payload.length; index++) {
            lastIndex = 7 + index;
            data[lastIndex] = payload[index];
        }
        data[lastIndex + 1] = (byte) 0xFE;
        return data;
    }
}
