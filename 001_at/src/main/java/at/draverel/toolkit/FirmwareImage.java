package at.draverel.toolkit;

import java.io.File;
import java.io.IOException;

import org.apache.commons.codec.binary.Base64;

/**
 * Holds firmware bytes obtained either by Base64-decoding a string or by reading an Intel HEX file
 * in a given format, and exposes them as raw bytes, single bytes, a size or Base64 text.
 */
public class FirmwareImage {
    private final byte[] data;

    public static FirmwareImage decode(final String encodedData) {
        return new FirmwareImage(new Base64().decode(encodedData));
    }

    public static FirmwareImage load(final File firmwareFile, final HexFileFormat hexFileFormat) throws IOException {
        return new FirmwareImage(IntelHexFileReader.read(firmwareFile, hexFileFormat));
    }

    private FirmwareImage(final byte[] data) {
        this.data = data;
    }

    public byte getByte(final int index) {
        return data[index];
    }

    /**
     * Returns the internal array itself, so writes by the caller change this image.
     */
    public byte[] getBytes() {
        return data;
    }

    /**
     * Round-trips with decode: the string it returns decodes back into an equal array.
     */
    public String getEncodedData() {
        return new Base64().encodeToString(data);
    }

    public int getSize() {
        return data.length;
    }
}
