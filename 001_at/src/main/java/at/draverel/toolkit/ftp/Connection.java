package at.draverel.toolkit.ftp;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.xml.bind.Marshaller;

import org.w3c.dom.Document;

/**
 * This interface describes common action used on remote hosts
 * 
 */
public interface Connection {

    /**
     * Exports a single file to the remote connection
     * 
     * @param filename
     *            the name of the file at the remote host
     * @param file
     *            the file to write
     *            
     * @throws FtpException
     *             when an exception occurrs           
     */
    void exportFile(final String filename, final File file) throws FtpException;

    /**
     * Writes all given files to the remote connection. These files
     * must be readable and the regarding infos has to be given.
     * These infos are used for translation (String.format(infos, ...)) 
     * 
     * @param directory
     *            at the remote host
     * @param ftpFiles
     *            the files to write
     * @param zip
     *            if it should be zipped
     * @param infos
     *            for translation
     * @param numberOfItems
     *            the number of items contained in the files
     * 
     * @throws FtpException
     *             when an exception occurrs           
     */
    void exportFileList(final String directory, final List<File> ftpFiles, final boolean zip, final String infos, final int numberOfItems) throws FtpException;

    /**
     * Writes a {@link Marshaller} object to a {@link File} on the remote host
     * The infos are used for translation (String.format(infos, ...)) 
     * 
     * @param directory
     *            at the remote host
     * @param filename
     *            the output file on the remote host
     * @param jaxbMarshaller
     *            the marshaller to use
     * @param jaxbObject
     *            the object to write
     * @param zip
     *            if it should be zipped
     * @param infos
     *            for translation 
     *            
     * @throws FtpException
     *             when an exception occurrs           
     */
    void exportMarshaller(final String directory, String filename, final Marshaller jaxbMarshaller, final Object jaxbObject, final boolean zip, final String infos)
            throws FtpException;

    /**
     * Downloads files from the remote host that match the specified name pattern
     * and parses them to documents.
     * 
     * Multiple files might match the pattern.
     * 
     * @param directory
     *            at the remote host
     * @param remoteFiles
     *            the pattern the file names have to match
     * @param unzipAfterDownload
     *            extract the files after download
     * @param infos
     *            for translation
     * @return the documents by file name
     *            
     * @throws FtpException
     *             when an exception occurrs           
     */
    Map<String, Document> importDocuments(final String directory, String remoteFiles, final boolean unzipAfterDownload, final String infos) throws FtpException;

    /**
     * Download files from a remote host matching the file pattern to the
     * specified destination directory on the local file system
     * 
     * @param fromDirectory
     *            at the remote host
     * @param files
     *            the pattern the file names have to match
     * @param localDirectory
     *            the destination directory
     * @param unzipAfterDownload
     *            extract the files after download
     * @param skipEqualFiles
     *            skip files which were already downloaded
     * @param deleteFilesAfterImport
     *            delete the remote files after download
     * @return the number of imported files
     *            
     * @throws FtpException
     *             when an exception occurrs           
     */
    int importFiles(final String fromDirectory, String files, final String localDirectory, final boolean unzipAfterDownload, final boolean skipEqualFiles,
            final boolean deleteFilesAfterImport) throws FtpException;
}
