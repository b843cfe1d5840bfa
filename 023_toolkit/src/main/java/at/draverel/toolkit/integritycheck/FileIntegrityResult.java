/*
 * Immutable record of one checked file: the path, the checksum expected from the checksum file,
 * the checksum actually computed, and the Result. Instances come only from the three factories.
 * missing and ioError leave the actual checksum null, so toString then prints "actual null".
 */
package at.draverel.toolkit.integritycheck;

import java.io.File;

public class FileIntegrityResult {
    private final File file;
    private final String expectedChecksum;
    private final String actualChecksum;
    private final Result result;

    public static FileIntegrityResult missing(File file, String checksum) {
        return new FileIntegrityResult(file, checksum, null, Result.FILE_MISSING);
    }

    public static FileIntegrityResult ioError(File file, String checksum) {
        return new FileIntegrityResult(file, checksum, null, Result.IO_ERROR);
    }

    /**
     * Reports the given text as expected and the entry's computed checksum as actual. For example,
     * expected CRC32=0000ABCD against actual CRC32=0000ABCE gives CHECKSUM_INVALID.
     */
    public static FileIntegrityResult validate(FileIntegrityEntry fileIntegrityEntry, String checksum) {
        boolean valid = fileIntegrityEntry.isValid(checksum);
        return new FileIntegrityResult(fileIntegrityEntry.getFile(), checksum, fileIntegrityEntry.getChecksum(), valid ? Result.CHECKSUM_VALID : Result.CHECKSUM_INVALID);
    }

    private FileIntegrityResult(File file, String expectedChecksum, String actualChecksum, Result result) {
        this.file = file;
        this.expectedChecksum = expectedChecksum;
        this.actualChecksum = actualChecksum;
        this.result = result;
    }

    public File getFile() {
        return file;
    }

    public String getExpectedChecksum() {
        return expectedChecksum;
    }

    public String getActualChecksum() {
        return actualChecksum;
    }

    public Result getResult() {
        return result;
    }

    @Override
    public String toString() {
        return String.format("%s on %s (expected %s, actual %s)", result, file.getPath(), expectedChecksum, actualChecksum);
    }
}
