/*
 * Computes a file's CRC32 once, at construction, and exposes it as text such as "CRC32=00001A2B",
 * with eight zero-padded upper-case hex digits. toString gives the checksum;path line of the
 * checksum file, and isValid compares another such text exactly.
 */
package at.draverel.toolkit.integritycheck;

import com.google.common.base.Objects;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.zip.CRC32;

public class Crc32FileIntegrityEntry implements FileIntegrityEntry {
    private static final CRC32 CRC32 = new CRC32();
    private final long checksum;
    private final File file;

    public Crc32FileIntegrityEntry(File file) throws IOException {
        // The one shared CRC32 object is reset first so the previous file's state does not carry
        // over into this checksum.
        CRC32.reset();
        this.checksum = Files.getChecksum(file, CRC32);
        this.file = file;
    }

    @Override
    public String getChecksum() {
        return String.format("CRC32=%08X", checksum);
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public String toString() {
        return String.format("%s;%s", getChecksum(), file.getPath());
    }

    @Override
    public boolean isValid(String checksum) {
        return Objects.equal(getChecksum(), checksum);
    }
}
