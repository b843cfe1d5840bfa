/*
 * Computes and checks lowercase hex checksums using one MessageDigest supplied by a subclass. The
 * file, stream and string overloads each read their whole input into a byte array and pass it to
 * getChecksum(byte[]), which feeds, finishes and resets the digest. verifyChecksum recomputes and
 * compares ignoring case. verfiyChecksums reads a checksum file line by line, resolves each name
 * next to that file and stops at the first failure. The single digest is state shared by every
 * call, so one instance should serve one call at a time.
 */
package at.draverel.toolkit.checksum;

import at.draverel.toolkit.log.ESLLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class AbstractDigest implements Digest {

    static ESLLogger logger = ESLLogger.getLogger(AbstractDigest.class);

    /**
     * Shared by all checksum calls; it is left reset after each one so the next call starts from
     * empty state.
     */
    private final MessageDigest digest;

    public AbstractDigest(MessageDigest digest) {
        this.digest = digest;
    }

    /**
     * @throws java.io.IOException
     * @see Digest#getChecksum(java.io.File)
     */
    @Override
    public String getChecksum(File file) throws IOException {
        // The whole file is held in memory before hashing, so very large files cost their full
        // size in heap.
        return getChecksum(FileUtils.readFileToByteArray(file));
    }

    /**
     * @throws java.io.IOException
     * @see Digest#getChecksum(java.io.InputStream)
     */
    @Override
    public String getChecksum(InputStream inputStream) throws IOException {
        return getChecksum(IOUtils.toByteArray(inputStream));
    }

    /**
     * @see Digest#getChecksum(String)
     */
    @Override
    public String getChecksum(String string) {
        // getBytes() uses the platform default charset, so a non-ASCII string can hash differently
        // on machines with different defaults.
        return getChecksum(string.getBytes());
    }

    /**
     * @see Digest#getChecksum(byte[])
     */
    @Override
    public String getChecksum(byte[] byteArray) {
        digest.update(byteArray);
        String hexString = DatatypeConverter.printHexBinary(digest.digest());
        digest.reset();
        // printHexBinary yields uppercase, two characters per byte, e.g. 32 characters for a
        // 16-byte MD5 result, which are lowercased here.
        return hexString.toLowerCase();
    }

    /**
     * @see Digest#getChecksumLineOfFile(File)
     */
    @Override
    public String getChecksumLineOfFile(File file) throws IOException {
        // Produces "<checksum>  <name>" with two spaces and the platform line separator; only the
        // bare file name is written, not its path, matching how verfiyChecksums resolves names.
        return String.format("%s  %s%n", getChecksum(file), file.getName());
    }

    /**
     * @see Digest#verifyChecksum(java.io.File, String)
     */
    @Override
    public void verifyChecksum(File file, String checksum)
            throws ChecksumMismatchException, IOException {
        verifyChecksum(FileUtils.readFileToByteArray(file), checksum);
    }

    /**
     * @see Digest#verifyChecksum(java.io.InputStream, String)
     */
    @Override
    public void verifyChecksum(InputStream inputStream, String checksum)
            throws ChecksumMismatchException, IOException {
        verifyChecksum(IOUtils.toByteArray(inputStream), checksum);
    }

    /**
     * @see Digest#verifyChecksum(String, String)
     */
    @Override
    public void verifyChecksum(String string, String checksum)
            throws ChecksumMismatchException {
        verifyChecksum(string.getBytes(), checksum);
    }

    /**
     * @see Digest#verifyChecksum(byte[], String)
     */
    @Override
    public void verifyChecksum(byte[] byteArray, String checksum) throws ChecksumMismatchException {
        // The comparison ignores case, so an uppercase expected checksum is accepted against the
        // lowercase result.
        if (!checksum.equalsIgnoreCase(getChecksum(byteArray))) {
            throw new ChecksumMismatchException("Checksums do not match");
        }
    }


    /**
     * @see Digest#verfiyChecksums(File)
     */
    @Override
    public void verfiyChecksums(File checksumFile) throws ChecksumMismatchException {
        try {
            List<String> lines = FileUtils.readLines(checksumFile);
            for (String line : lines) {
                // Splitting on the first run of whitespace keeps file names containing spaces
                // whole; lines with leading whitespace yield an empty checksum.
                final String[] splitLine = line.split("\\s+", 2);
                // A line with no whitespace, including an empty line, splits into one element and
                // rejects the whole file.
                checkLine(splitLine, 2);
                final String checksum = splitLine[0];
                final String filename = splitLine[1];
                // Names are resolved against the checksum file's own directory, so listed files
                // must sit beside it or below it.
                checkSumOfFile(checksum, new File(checksumFile.getParentFile(), filename));
            }
        } catch (IOException e) {
            // A checksum file that cannot be read is logged and counts as a mismatch.
            logger.error("Could not read file: ", e.getMessage());
            logger.logExceptionIfDebugEnabled(e);
            throw new ChecksumMismatchException(e, "Could not read file: %s", e.getMessage());
        }
    }

    /**
     * Check if file was correctly formatted.
     *
     * @param line
     * @throws ChecksumMismatchException
     */
    private void checkLine(String[] line, int i) throws ChecksumMismatchException {
        if (line.length != i) {
            throw new ChecksumMismatchException("Unexpected content in checksum file");
        }
    }

    /**
     * Check the sum of the given file.
     *
     * @param checksum
     * @param hashFile
     * @throws ChecksumMismatchException
     */
    private void checkSumOfFile(String checksum, File hashFile) throws ChecksumMismatchException {
        String digestHex = null;
        try {
            digestHex = getChecksum(hashFile);
        } catch (IOException e) {
            // An unreadable listed file, e.g. one that is missing, is reported as a mismatch
            // carrying the I/O message.
            throw new ChecksumMismatchException(e, "%s", e.getMessage());
        }
        // Unlike verifyChecksum this is case-sensitive, so an uppercase checksum in the file fails
        // even when the bytes match.
        if (!digestHex.equals(checksum)) {
            throw new ChecksumMismatchException("Invalid checksum of file: %s", hashFile.getName());
        }
    }
}
