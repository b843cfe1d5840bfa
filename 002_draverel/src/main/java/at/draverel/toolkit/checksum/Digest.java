package at.draverel.toolkit.checksum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Hashing and verification over files, streams, strings and byte arrays. A line from
 * getChecksumLineOfFile has the checksum, whitespace and a file name, the form verfiyChecksums
 * reads. Verification signals failure by throwing ChecksumMismatchException and returns nothing on
 * success.
 */
public interface Digest {

    /**
     * Calculate the checksum of the given file.
     *
     * @param file The file to calculate the checksum of.
     * @return A string, representing the digest of the file content.
     * @throws IOException
     */
    public String getChecksum(File file) throws IOException;

    /**
     * Calculate the checksum of the given InputStream.
     *
     * @param stream The InputStream to calculate the digest of.
     * @return A string, representing the digest of the stream content.
     * @throws IOException
     */
    public String getChecksum(InputStream stream) throws IOException;

    /**
     * Calculate the checksum of the given string
     *
     * @param string The string to calculate the digest of.
     * @return A string, representing the digest of the string content.
     */
    public String getChecksum(String string);

    /**
     * Calculate the checksum of the given byte array
     *
     * @param byteArray The byte array to calculate the digest of.
     * @return A string, representing the digest of the byte array content.
     */
    public String getChecksum(byte[] byteArray);

    /**
     * Calculate the checksum of the given file and return it in the same format
     * as the checksum output command would do it.
     *
     * @param file The file to calculate the checksum of.
     * @return A string in the format <checksum>  <filename>
     * @throws IOException
     */
    public String getChecksumLineOfFile(File file) throws IOException;

    /**
     * Compare the checksums of the given file and the provided checksum.
     *
     * @param file     The file to calculate checksum of.
     * @param checksum The checksum to compare the file to.
     * @throws IOException
     * @throws ChecksumMismatchException
     */
    public void verifyChecksum(File file, String checksum)
            throws ChecksumMismatchException, IOException;

    /**
     * Compare the checksums of the given stream and the provided checksum.
     *
     * @param stream   The stream to calculate checksum of.
     * @param checksum The checksum to compare the stream to.
     * @throws IOException
     * @throws ChecksumMismatchException
     */
    public void verifyChecksum(InputStream stream, String checksum)
            throws ChecksumMismatchException, IOException;

    /**
     * Compare the checksums of the given string and the provided checksum.
     *
     * @param string   The string to calculate checksum of.
     * @param checksum The checksum to compare the string to.
     * @throws ChecksumMismatchException
     */
    public void verifyChecksum(String string, String checksum)
            throws ChecksumMismatchException;

    /**
     * Compare the checksums of the given byte array and the provided checksum.
     *
     * @param byteArray The byte array to calculate checksum of.
     * @param checksum  The checksum to compare the byte array to.
     * @throws ChecksumMismatchException
     */
    public void verifyChecksum(byte[] byteArray, String checksum) throws ChecksumMismatchException;

    /**
     * Compare the checksums of the files in the given checksum file.
     *
     * @param checksumFile The file compare the checksums with the content of the file.
     * @throws ChecksumMismatchException
     */
    public void verfiyChecksums(File checksumFile) throws ChecksumMismatchException;

}
