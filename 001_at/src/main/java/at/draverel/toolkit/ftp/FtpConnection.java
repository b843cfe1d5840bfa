/*
 * Moves local files and JAXB-marshalled objects to an FTP server and fetches matching remote
 * files, either as parsed XML documents or as local files, optionally through an HTTP proxy. Each
 * public operation opens its own client through connect, optionally changes the remote working
 * directory, runs its transfers and disconnects in a finally block, so no client is kept between
 * calls. Every transfer runs the same sequence: open a data stream with storeFileStream or
 * retrieveFileStream, copy through the zip helpers of AbstractConnection, close the stream, then
 * call completePendingCommand and check the reply code. A failed single file is logged while
 * errors from connecting, changing directory or listing are wrapped into FtpException.
 */
package at.draverel.toolkit.ftp;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLToolkit;

import com.google.common.base.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.Marshaller;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPHTTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class is for FTP interaction with a remote host
 * 
 * Several commands for filesystem and input-output interactions are provided. If a proxy is specified,
 * the {@link FTPHTTPClient} class is used to implement Ftp over http proxies
 * 
 */
public class FtpConnection extends AbstractConnection {

    static ESLLogger logger = ESLLogger.getLogger(FtpConnection.class);

    private final String host;
    private final int port;
    private final String username;
    private final String password;
    /**
     * Remote working directory used only by exportFile; the other operations take a directory
     * argument that shadows this field, and an empty value keeps the login directory.
     */
    private final String directory;
    /**
     * Applied as both connect timeout and data timeout of the client, in milliseconds.
     */
    private final int timeout;
    /**
     * In exportFile it deletes the local file after a confirmed upload; in importDocuments it
     * deletes the remote file after a confirmed download.
     */
    private final boolean deleteAfterUpload;

    /**
     * A null or empty proxy host means a direct connection; otherwise connect builds an
     * FTPHTTPClient with the four proxy fields.
     */
    private final String proxyHost;
    private final int proxyPort;
    private final String proxyUser;
    private final String proxyPassword;

    /**
     * Parses the downloaded streams in importDocuments.
     */
    private final XMLToolkit xmlToolkit;

    public FtpConnection(final String host, final int port, final int timeout, final String username, final String password, final String proxyHost, final int proxyPort,
            final String proxyUser, final String proxyPassword) throws InitializationException {
        // Chains with an empty directory, so exportFile stays in the login directory.
        this(host, port, timeout, username, password, "", proxyHost, proxyPort, proxyUser, proxyPassword);
    }

    public FtpConnection(final String host, final int port, final int timeout, final String username, final String password, final String directory,
            final String proxyHost, final int proxyPort, final String proxyUser, final String proxyPassword) throws InitializationException {
        // Chains with deleteAfterUpload false, so no local or remote file is deleted.
        this(host, port, timeout, username, password, directory, false, proxyHost, proxyPort, proxyUser, proxyPassword);
    }

    public FtpConnection(final String host, final int port, final int timeout, final String username, final String password, final boolean deleteAfterUpload,
            final String proxyHost, final int proxyPort, final String proxyUser, final String proxyPassword) throws InitializationException {
        // Chains with an empty directory and the given delete flag.
        this(host, port, timeout, username, password, "", deleteAfterUpload, proxyHost, proxyPort, proxyUser, proxyPassword);
    }

    public FtpConnection(final String host, final int port, final int timeout, final String username, final String password, final String directory,
            final boolean deleteAfterUpload, final String proxyHost, final int proxyPort, final String proxyUser, final String proxyPassword)
            throws InitializationException {
        super();

        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.directory = directory;
        this.deleteAfterUpload = deleteAfterUpload;
        this.timeout = timeout;

        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;

        xmlToolkit = new XMLToolkit();
    }

    /**
     * Writes a single {@link File} object to the configured location of the remote host
     * {@inheritDoc}
     * @throws FtpException when a error occurs
     * @see Connection#exportFile(String, File)
     */
    @Override
    public void exportFile(final String filename, final File file) throws FtpException {
        logger.info("Exporting file to FTP");
        FTPClient ftpClient = null;
        try {
            // Binary mode is always requested here, unlike the other operations where it follows
            // the zip flag.
            ftpClient = connect(host, port, username, password, true, timeout, proxyHost, proxyPort, proxyUser, proxyPassword);
            changeDirectory(ftpClient, directory);

            logger.info("Writing file to %s", filename);

            InputStream inputStream = null;
            OutputStream outputStream = null;
            boolean uploadDone = false;

            try {
                // open output stream and read reply code
                outputStream = ftpClient.storeFileStream(filename);
                // Read right after opening the stream so the warning below can report why no
                // stream was returned.
                int intermediateReplyCode = ftpClient.getReplyCode();

                // write data when the streams could be opened
                if (outputStream != null) {
                    // The local file is opened only after the server accepted the store command.
                    inputStream = new FileInputStream(file);
                    IOUtils.copy(inputStream, outputStream);
                    uploadDone = true;
                } else {
                    logger.warn("Failed to upload file (could not open stream, reply code was %d)", intermediateReplyCode);
                }
            }
            finally {
                // The data stream must be closed before completePendingCommand, because the server
                // sends the final transfer reply only after the data connection ends.
                StreamUtils.close(inputStream);
                StreamUtils.close(outputStream);
            }
            // complete command and read reply code
            boolean success = outputStream != null && ftpClient.completePendingCommand();
            int replyCode = ftpClient.getReplyCode();

            // check if writing was successful
            if (uploadDone && success && FTPReply.isPositiveCompletion(replyCode)) {
                logger.info("Finished file upload");
                deleteLocalFile(file, deleteAfterUpload);
            } else {
                logger.warn("Failed to upload file (reply code was %d)", replyCode);
            }
        }
        catch (Exception e) {
            // Any failure, including an IOException while copying, leaves the method as
            // FtpException; the finally block still disconnects.
            throw new FtpException(e);
        }
        finally {
            disconnect(ftpClient);
        }
    }

    /**
     * Writes a {@link List} of {@link File} objects to the configured location of the remote host
     * {@inheritDoc}
     * @throws FtpException when a error occurs
     * @see Connection#exportFileList(String, List, boolean, String, int)
     */
    @Override
    public void exportFileList(final String directory, final List<File> files, final boolean zipBeforeUpload, final String infos, final int numberOfItems)
            throws FtpException {
        logger.info("Exporting %s to FTP", infos);
        FTPClient ftpClient = null;
        try {
            // Binary mode only when zipping; plain uploads keep the client's default file type.
            ftpClient = connect(host, port, username, password, zipBeforeUpload, timeout, proxyHost, proxyPort, proxyUser, proxyPassword);
            // Uses the directory argument, not the configured field.
            changeDirectory(ftpClient, directory);

            logger.info("Writing %d %s in %d files to %s", numberOfItems, infos, files.size(), directory);

            for (File file : files) {
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    // If the local file cannot be opened, the IOException is caught below,
                    // outputStream stays null and no pending command is completed for this file.
                    inputStream = new FileInputStream(file);
                    // The remote name gains ".zip" when zipping, e.g. "items.xml" is stored as
                    // "items.xml.zip" while the entry inside the archive keeps the name
                    // "items.xml".
                    outputStream = ftpClient.storeFileStream(getFilename(file, zipBeforeUpload));
                    int intermediateReplyCode = ftpClient.getReplyCode();

                    if (inputStream != null && outputStream != null) {
                        write(outputStream, file.getName(), inputStream, zipBeforeUpload);
                    } else {
                        logger.warn("Failed to upload %s to %s (could not open stream, reply code was %d)", infos, file.getName(), intermediateReplyCode);
                    }
                }
                catch (IOException exception) {
                    logger.warn("Failed to upload %s to %s: %s", infos, file.getName(), exception.getMessage());
                    logger.logExceptionIfDebugEnabled(exception);
                }
                finally {
                    // Both streams are closed before completePendingCommand so the server can send
                    // the transfer reply.
                    StreamUtils.close(outputStream);
                    StreamUtils.close(inputStream);
                }

                // A stream that was opened is completed even if writing failed, so the reply code
                // of that transfer can be logged.
                boolean success = outputStream != null && ftpClient.completePendingCommand();
                int replyCode = ftpClient.getReplyCode();

                // Failures are only logged; the method returns normally even when every file
                // failed.
                if (!(success && FTPReply.isPositiveCompletion(replyCode))) {
                    logger.error("Failed to upload %s to %s (reply code was %d)", infos, file.getName(), replyCode);
                }
            }
        }
        catch (Exception e) {
            throw new FtpException(e);
        }
        finally {
            disconnect(ftpClient);
        }
    }

    /**
     * Writes a {@link Marshaller} object to the configured location of the remote host
     * {@inheritDoc}
     * @throws FtpException when a error occurs
     * @see Connection#exportMarshaller(java.lang.String, java.lang.String, Marshaller, Object, boolean, java.lang.String)
     */
    @Override
    public void exportMarshaller(final String directory, final String filename, final Marshaller marshaller, final Object jaxbObject, final boolean zipBeforeUpload,
            final String infos) throws FtpException {
        logger.info("Exporting %s to FTP", infos);
        FTPClient ftpClient = null;
        try {

            // Binary mode only when zipping, as for file lists.
            ftpClient = connect(host, port, username, password, zipBeforeUpload, timeout, proxyHost, proxyPort, proxyUser, proxyPassword);
            changeDirectory(ftpClient, directory);

            logger.info("Writing %s to %s", infos, getFilename(filename, zipBeforeUpload));
            OutputStream outputStream = null;
            try {
                // The remote name gets ".zip" when zipping, while write names the archive entry
                // with the plain filename.
                outputStream = ftpClient.storeFileStream(getFilename(filename, zipBeforeUpload));
                int intermediateReplyCode = ftpClient.getReplyCode();

                if (outputStream != null) {
                    write(outputStream, filename, marshaller, jaxbObject, zipBeforeUpload);
                } else {
                    logger.warn("Failed to upload %s to %s (could not open stream, reply code was %d)", infos, filename, intermediateReplyCode);
                }

            }
            finally {
                StreamUtils.close(outputStream);
            }

            // Skipped when no stream was opened, since no transfer is pending then.
            boolean success = outputStream != null && ftpClient.completePendingCommand();
            int replyCode = ftpClient.getReplyCode();

            if (success && FTPReply.isPositiveCompletion(replyCode)) {
                logger.info("Finished %s upload to %s", infos, filename);
            } else {
                logger.warn("Failed to upload %s to %s (reply code was %d)", infos, filename, replyCode);
            }
        }
        catch (Exception e) {
            // A JAXBException from marshalling also lands here and ends the call as FtpException.
            throw new FtpException(e);
        }
        finally {
            disconnect(ftpClient);
        }
    }

    /**
     * Imports XML resources that match the given file pattern to a {@link Document} object
     * {@inheritDoc}
     * @throws FtpException when a error occurs
     * @see Connection#importDocuments(java.lang.String, java.lang.String, boolean, java.lang.String)
     */
    @Override
    public Map<String, Document> importDocuments(final String directory, final String filenamePattern, final boolean unzipAfterDownload, final String infos)
            throws FtpException {
        logger.info("Importing %s from FTP", infos);
        // Compiled outside the try block, so an invalid pattern escapes as PatternSyntaxException
        // instead of FtpException.
        Pattern filePattern = Pattern.compile(filenamePattern);
        FTPClient ftpClient = null;
        Map<String, Document> documents = new HashMap<String, Document>();
        try {
            // Binary mode only when the downloads are zip archives.
            ftpClient = connect(host, port, username, password, unzipAfterDownload, timeout, proxyHost, proxyPort, proxyUser, proxyPassword);
            changeDirectory(ftpClient, directory);

            for (FTPFile file : ftpClient.listFiles()) {
                if (file != null) {
                    Matcher matcher = filePattern.matcher(file.getName());
                    // matches() needs the whole name to match, e.g. "orders_.*\\.xml" accepts
                    // "orders_1.xml" but not "old_orders_1.xml".
                    if (matcher.matches()) {
                        InputStream inputStream = null;
                        boolean downloadDone = false;
                        try {
                            logger.info("Downloading file %s", file.getName());
                            inputStream = ftpClient.retrieveFileStream(file.getName());
                            int intermediateReplyCode = ftpClient.getReplyCode();

                            if (inputStream != null) {
                                Element root = xmlToolkit
                                        .getDocumentRootFromInputStream(unzipAfterDownload ? unwrapZipStream(inputStream) : inputStream);
                                // The key drops the last extension when unzipping, e.g.
                                // "orders.xml.zip" is stored as "orders.xml"; otherwise the listed
                                // name is used.
                                documents.put(unzipAfterDownload ? FilenameUtils.removeExtension(file.getName()) : file.getName(), root.getOwnerDocument());
                                downloadDone = true;
                            } else {
                                logger.error("Failed to download file %s (could not open stream, reply code was %d)", file.getName(), intermediateReplyCode);
                            }

                        }
                        catch (SerializeException e) {
                            // A file that cannot be parsed is logged and left out of the map, and
                            // the loop continues.
                            logger.logException(e);
                        }
                        catch (IOException e) {
                            // Read errors are handled the same way as parse errors: logged,
                            // skipped, loop continues.
                            logger.logException(e);
                        }
                        finally {
                            StreamUtils.close(inputStream);
                        }

                        // Completed only when a stream was opened, so the reply code belongs to
                        // this file's transfer.
                        boolean success = inputStream != null && ftpClient.completePendingCommand();
                        int replyCode = ftpClient.getReplyCode();

                        if (downloadDone && success && FTPReply.isPositiveCompletion(replyCode)) {
                            logger.info("Import of file %s finished", file.getName());
                            // Remote deletion here follows the deleteAfterUpload constructor flag
                            // and runs only after a confirmed download.
                            deleteRemoteFile(ftpClient, file, deleteAfterUpload);
                        } else {
                            logger.error("Failed to download file %s (reply code was %d)", file.getName(), replyCode);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            throw new FtpException(e);
        }
        finally {
            disconnect(ftpClient);
        }
        return documents;
    }

    /**
     * Imports resources that match the given file pattern and returns the number processed files
     * {@inheritDoc}
     * @throws FtpException when an error occurs
     * @see Connection#importFiles(java.lang.String, java.lang.String, java.lang.String, boolean, boolean, boolean)
     */
    @Override
    public int importFiles(final String sourceDirectory, final String filenamePattern, final String destinationDirectory, final boolean unzipAfterDownload,
            final boolean skipEqualFiles, final boolean deleteFilesAfterImport) throws FtpException {
        logger.info("Importing files from FTP");
        // The destination is also handed to the skipper, which checks the same folder.
        File destination = new File(destinationDirectory);
        DownloadSkipper<String> downloadSkipper = new FilenameDownloadSkipper(skipEqualFiles, destinationDirectory);
        Pattern filePattern = Pattern.compile(filenamePattern);

        // Created before connecting so the skipper's folder checks can pass; the result is not
        // checked, so a folder that cannot be created surfaces later as a SkipResourceException or
        // as a logged write error.
        destination.mkdirs();

        FTPClient ftpClient = null;
        int importedFiles = 0;
        try {
            ftpClient = connect(host, port, username, password, unzipAfterDownload, timeout, proxyHost, proxyPort, proxyUser, proxyPassword);
            changeDirectory(ftpClient, sourceDirectory);

            for (FTPFile file : ftpClient.listFiles()) {
                if (file != null) {
                    Matcher matcher = filePattern.matcher(file.getName());
                    if (matcher.matches()) {
                        // isSkip is checked first so folder checks and listings happen only when
                        // skipping is enabled; a SkipResourceException aborts the whole import.
                        if (downloadSkipper.isSkip() && downloadSkipper.skipResource(file.getName())) {
                            logger.info("Skipping previously downloaded file %s", file.getName());
                        } else {

                            InputStream inputStream = null;
                            OutputStream outputStream = null;
                            boolean downloadDone = false;
                            try {
                                logger.info("Downloading file %s", file.getName());
                                inputStream = ftpClient.retrieveFileStream(file.getName());
                                int intermediateReplyCode = ftpClient.getReplyCode();

                                if (inputStream != null) {
                                    // When unzipping, the last extension is dropped, e.g.
                                    // "data.csv.zip" is written as "data.csv"; resolveLocalFile
                                    // rejects names that would land outside the destination.
                                    outputStream = new FileOutputStream(resolveLocalFile(destination, unzipAfterDownload ? FilenameUtils.removeExtension(file.getName())
                                            : file.getName()));
                                    // When unzipping, only the first entry of the archive is
                                    // written.
                                    read(inputStream, outputStream, unzipAfterDownload);
                                    downloadDone = true;
                                } else {
                                    logger.error("Failed to download file %s (could not open stream, reply code was %d)", file.getName(), intermediateReplyCode);
                                }

                            }
                            catch (IOException e) {
                                // Write failures, including a rejected local path, are logged and
                                // the loop moves to the next file.
                                logger.logException(e);
                            }
                            finally {
                                // Both streams are closed before completePendingCommand so the
                                // server can send the transfer reply.
                                StreamUtils.close(outputStream);
                                StreamUtils.close(inputStream);
                            }

                            boolean success = inputStream != null && ftpClient.completePendingCommand();
                            int replyCode = ftpClient.getReplyCode();

                            if (downloadDone && success && FTPReply.isPositiveCompletion(replyCode)) {
                                logger.info("Import of file %s finished", file.getName());
                                // Counts only downloads that were written and confirmed with a 2xx
                                // reply.
                                importedFiles++;
                                // The remote file is removed only when deleteFilesAfterImport is
                                // set; a failed delete is just warned.
                                deleteRemoteFile(ftpClient, file, deleteFilesAfterImport && success && FTPReply.isPositiveCompletion(replyCode));
                            } else {
                                logger.error("Failed to download file %s (could not open stream, reply code was %d)", file.getName(), replyCode);
                            }
                        }
                    }
                }
            }
        }
        catch (SkipResourceException e) {
            // Skipper failures are wrapped like any other error; disconnect still runs.
            throw new FtpException(e);
        }
        catch (Exception e) {
            throw new FtpException(e);
        }
        finally {
            disconnect(ftpClient);
        }
        return importedFiles;
    }

    /**
     * Connects the ftp host with the specified configuration options
     * 
     * When a proxy host is specified the connection is made through that http proxy
     * 
     * The byte transfer mode is set to binary when specified 
     * 
     * @param host
     * @param port
     * @param username
     * @param password
     * @param useBinaryMode
     * @param timeout
     * @param proxyHost
     * @param proxyPort
     * @param proxyUser
     * @param proxyPassword
     * @return the transfer object
     * @throws SocketException
     *                 when a timeout error occurs
     * @throws IOException
     *                 when a error occurs
     * @throws FtpException
     *                 when a error during login occurs
     */
    private FTPClient connect(final String host, final int port, final String username, final String password, final boolean useBinaryMode, final int timeout,
            final String proxyHost, final int proxyPort, final String proxyUser, final String proxyPassword) throws SocketException, IOException, FtpException {
        FTPClient ftpClient;
        // check for a proxy
        if (!Strings.isNullOrEmpty(proxyHost)) {
            // The proxy password is masked in the log.
            logger.debug("Using proxy %s:%d with credentials %s:*****", proxyHost, proxyPort, proxyUser);
            ftpClient = new FTPHTTPClient(proxyHost, proxyPort, proxyUser, proxyPassword);
        } else {
            ftpClient = new FTPClient();
        }

        // try to connect to the server
        ftpClient.setConnectTimeout(timeout);
        ftpClient.setDataTimeout(timeout);
        ftpClient.connect(host, port);
        
        // use passive mode with the NAT workaround
        ftpClient.enterLocalPassiveMode();
        ftpClient.setPassiveNatWorkaround(true);
        
        logger.info("Connected to %s", ftpClient.getRemoteAddress().toString());

        // authenticate 
        boolean ready = false;
        try {
            // Login is attempted only when both username and password are non-null; otherwise the
            // reply code checked below is the one from the connect greeting.
            if (username != null && password != null) {
                if (!ftpClient.login(username, password)) {
                    throw new FtpException("Could not login to FTP host");
                }
            }

            // get result and return when we are successfully connected
            int reply = ftpClient.getReplyCode();

            // Rejects any reply outside the 2xx range, whether from login or from connecting.
            if (!FTPReply.isPositiveCompletion(reply)) {
                throw new FtpException("FTP host refused connection (reply code was %d)", reply);
            }

            // use binary mode when desired
            if (useBinaryMode) {
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            }
            // Set only after every step passed, so the finally block disconnects on any exception
            // and callers never get a half-configured client.
            ready = true;
        }
        finally {
            if (!ready) {
                disconnect(ftpClient);
            }
        }

        return ftpClient;
    }

    /**
     * Disconnects the server
     * 
     * @param ftpClient
     *            the client
     */
    private void disconnect(final FTPClient ftpClient) {
        // Null covers a connect that threw before the caller's variable was assigned; exceptions
        // are logged, never rethrown, so an error already being thrown is not hidden.
        if (ftpClient != null && ftpClient.isConnected()) {
            try {
                logger.info("Disconnecting from %s", ftpClient.getRemoteAddress().toString());
                ftpClient.disconnect();
            }
            catch (Exception e) {
                logger.logException(e);
            }
        }
    }

    /**
     * Changes the working directory of the given ftp client. If {@code String directory} is null or empty nothing
     * happens
     * 
     * @param ftpClient
     *            client to change working directory
     * @param directory
     *            of the remote host
     * @throws IOException
     *             when a error occurs
     * @throws FtpException
     *             when the directory could not changed
     */
    private void changeDirectory(final FTPClient ftpClient, final String directory) throws IOException, FtpException {
        // Null or empty leaves the client in the login directory.
        if (directory != null && !directory.isEmpty()) {
            if (!ftpClient.changeWorkingDirectory(directory)) {
                throw new FtpException("Failed to change to directory %s", directory);
            }
        }
    }

    /**
     * Removes the given {@link FTPFile} from the remote host if
     * {@code boolean deleteFile is true}
     * 
     * @param ftpClient
     *            the client
     * @param ftpFile
     *            the object to delete
     * @param deleteFile
     *            delete the object
     * @throws IOException
     *             if an error occurs
     */
    private void deleteRemoteFile(final FTPClient ftpClient, final FTPFile ftpFile, final boolean deleteFile) throws IOException {
        if (deleteFile) {
            // A failed delete is only warned and does not count as a failed import.
            if (!ftpClient.deleteFile(ftpFile.getName())) {
                logger.warn("Failed to delete %s", ftpFile.getName());
            }
        }
    }

    /**
     * Resolves a file name within the given local directory
     * 
     * @param directory
     *            the local directory
     * @param name
     *            the file name
     * @return the local file
     * @throws IOException
     *             when the file does not lie within the directory
     */
    private File resolveLocalFile(final File directory, final String name) throws IOException {
        // Both paths are canonicalized so ".." segments and symbolic links are resolved before
        // comparing.
        File base = directory.getCanonicalFile();
        File target = new File(directory, name).getCanonicalFile();
        File parent = target.getParentFile();
        // Walks up from the target's parent until the base is found or the root is passed, e.g.
        // with base "/data/in" the name "sub/a.xml" stops at "/data/in", while "../a.xml" resolves
        // to "/data/a.xml" and runs out at null.
        while (parent != null && !parent.equals(base)) {
            parent = parent.getParentFile();
        }
        // Reaching null means the base is not an ancestor of the target, so the file is refused.
        if (parent == null) {
            throw new IOException(String.format("File %s is not located within %s", name, directory.getPath()));
        }
        return target;
    }

}
