/*
 * Moves files and JAXB-marshalled XML to and from one FTP server through Apache Commons Net. Each
 * public operation opens its own session with connect and changes directory. It streams one
 * transfer at a time, reads the final reply with completePendingCommand only after the data stream
 * is closed, and disconnects in finally. export uploads a local file. exportToFtp marshals an
 * object straight into the upload, optionally inside a zip entry. importFromFtp parses every file
 * whose name matches a regex into a DOM document. Errors are wrapped in FtpException, and
 * deleteAfterUpload governs both local and remote deletion.
 */
package at.draverel.toolkit.ftp;

import at.draverel.esl.toolkit.file.FileDeleter;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FtpConnection implements Connection
{

    static ESLLogger logger = ESLLogger.getLogger(FtpConnection.class);

    private final String host;
    private final int port;
    private final String username;
    private final String password;
    /**
     * Used only by export; an empty or null value keeps the login directory.
     */
    private final String directory;
    /**
     * Connect timeout in milliseconds, applied before each connection is opened.
     */
    private final int timeout;
    /**
     * Deletes the local file after a successful export, and each matched remote file after a
     * successful import.
     */
    private final boolean deleteAfterUpload;
    
    private final XMLToolkit xmlToolkit;

    public FtpConnection(final String host, final int port, final int timeout, final String username,
            final String password) throws InitializationException
    {
        this(host, port, timeout, username, password, "");
    }

    public FtpConnection(final String host, final int port, final int timeout, final String username,
            final String password, final String directory) throws InitializationException
    {
        this(host, port, timeout, username, password, directory, false);
    }

    public FtpConnection(final String host, final int port, final int timeout, final String username,
            final String password, final boolean deleteAfterUpload) throws InitializationException
    {
        this(host, port, timeout, username, password, "", deleteAfterUpload);
    }

    public FtpConnection(final String host, final int port, final int timeout, final String username,
            final String password, final String directory, final boolean deleteAfterUpload) throws InitializationException
    {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.directory = directory;
        this.deleteAfterUpload = deleteAfterUpload;
        this.timeout = timeout;

        this.xmlToolkit = new XMLToolkit();
    }

    @Override
    public void export(final String filename, final File file) throws FtpException
    {

        logger.info("Exporting file to FTP");
        FTPClient ftpClient = null;
        try
        {
            // Binary mode is always set here, so the file's bytes reach the server unchanged.
            ftpClient = connect(this.host, this.port, this.username, this.password, true, this.timeout);
            changeDirectory(ftpClient, this.directory);

            logger.info("Writing file to %s", filename);
            InputStream inputStream = null;
            OutputStream outputStream = null;
            boolean uploadDone = false;
            try
            {
                // Commons Net returns null when the data connection cannot be opened. The reply
                // code is read right away so the warning can show why.
                outputStream = ftpClient.storeFileStream(filename);
                int intermediateReplyCode = ftpClient.getReplyCode();
                if (outputStream != null)
                {
                    inputStream = new FileInputStream(file);
                    IOUtils.copy(inputStream, outputStream);
                    uploadDone = true;
                }
                else
                {
                    logger.warn("Failed to upload file (could not open stream, reply code was %d)",
                            intermediateReplyCode);
                }
            }
            finally
            {
                // Closing the output stream ends the data transfer, which the server must see
                // before it sends the final reply read below.
                StreamUtils.close(inputStream);
                StreamUtils.close(outputStream);
            }

            // Called after the data stream is closed, to read the transfer's final reply. A
            // negative reply is only logged, and the method returns normally. The local file is
            // deleted only after a positive final reply.
            boolean success = uploadDone && ftpClient.completePendingCommand();
            int replyCode = ftpClient.getReplyCode();
            if (success && FTPReply.isPositiveCompletion(replyCode))
            {
                // Deletion itself happens only when deleteAfterUpload is set.
                deleteFile(file, this.deleteAfterUpload);
                logger.info("Finished file upload");
            }
            else
            {
                logger.warn("Failed to upload file (reply code was %d)", replyCode);
            }

        }
        catch (Exception exception)
        {
            // Every exception, runtime ones included, leaves as an FtpException with the original
            // as its cause.
            throw new FtpException(exception);
        }
        finally
        {
            // Runs on success and on failure, and does not throw, so it cannot hide the exception
            // being propagated.
            disconnect(ftpClient);
        }
    }

    /**
     * Uploads jaxbObject into directory, which is this argument and not the configured one. With
     * zipBeforeUpload the remote name gets .zip appended and holds one entry named filename;
     * otherwise the XML is written under filename. infos only labels log lines. As in export, a
     * refused stream or a negative final reply is logged and the method returns normally.
     */
    public void exportToFtp(final String directory, final String filename, final Marshaller marshaller,
            final Object jaxbObject, final boolean zipBeforeUpload, final String infos) throws FtpException
    {

        logger.info("Exporting %s to FTP", infos);
        FTPClient ftpClient = null;
        try
        {
            // Binary mode is set only when zipping; plain XML goes in the client's default ASCII
            // type.
            ftpClient = connect(this.host, this.port, this.username, this.password, zipBeforeUpload, this.timeout);
            changeDirectory(ftpClient, directory);

            logger.info("Writing %s to %s", infos, zipBeforeUpload ? String.format("%s.zip", filename) : filename);
            OutputStream outputStream = null;
            try
            {
                outputStream = ftpClient.storeFileStream(zipBeforeUpload ? String.format("%s.zip", filename) : filename);
                int intermediateReplyCode = ftpClient.getReplyCode();
                if (outputStream != null)
                {
                    write(outputStream, filename, marshaller, jaxbObject, zipBeforeUpload);
                }
                else
                {
                    logger.warn("Failed to upload %s (could not open stream, reply code was %d)", infos,
                            intermediateReplyCode);
                }
            }
            finally
            {
                StreamUtils.close(outputStream);
            }

            // completePendingCommand is called only if a transfer was started; with no stream
            // there is no final reply to wait for.
            boolean success = outputStream != null && ftpClient.completePendingCommand();
            int replyCode = ftpClient.getReplyCode();
            if (success && FTPReply.isPositiveCompletion(replyCode))
            {
                logger.info("Finished %s upload", infos);
            }
            else
            {
                logger.warn("Failed to upload %s (reply code was %d)", infos, replyCode);
            }

        }
        catch (Exception exception)
        {
            throw new FtpException(exception);
        }
        finally
        {
            disconnect(ftpClient);
        }
    }

    /**
     * Returns the parsed documents keyed by file name, with the last extension removed when
     * unzipping (a.xml.zip becomes a.xml). The regex must match the whole name. A failure on any
     * file ends the import with FtpException and no map is returned. Files handled before that
     * failure may already be deleted from the server when deletion is enabled.
     */
    public Map<String, Document> importFromFtp(final String directory, final String filenamePattern,
            final boolean unzipAfterDownload, final String infos) throws FtpException
    {
        logger.info("Importing %s from FTP", infos);
        // Compiled before connecting, so an invalid pattern throws PatternSyntaxException without
        // opening a session.
        Pattern filePattern = Pattern.compile(filenamePattern);
        FTPClient ftpClient = null;
        Map<String, Document> documents = new HashMap<String, Document>();
        try
        {
            ftpClient = connect(this.host, this.port, this.username, this.password, unzipAfterDownload, this.timeout);
            changeDirectory(ftpClient, directory);

            // Lists the directory entered above. Matching files are downloaded one at a time,
            // because each transfer must complete before the next command.
            for (FTPFile file : ftpClient.listFiles())
            {
                if (file != null)
                {
                    Matcher matcher = filePattern.matcher(file.getName());
                    if (matcher.matches())
                    {
                        InputStream inputStream = null;
                        try
                        {
                            logger.info("Downloading file %s", file.getName());
                            inputStream = ftpClient.retrieveFileStream(file.getName());
                            if (inputStream == null)
                            {
                                throw new FtpException("Failed to download import file %s (Could not open stream)",
                                        file.getName());
                            }
                            // The whole file is parsed before the stream is closed. When
                            // unzipping, only the first zip entry is read.
                            Element root = this.xmlToolkit.getDocumentRootFromInputStream((unzipAfterDownload ? unwrapZipStream(inputStream)
                                    : inputStream));
                            // The data stream is read and closed before the transfer's final reply is read.
                            inputStream.close();
                            boolean success = ftpClient.completePendingCommand();
                            int replyCode = ftpClient.getReplyCode();
                            if (success && FTPReply.isPositiveCompletion(replyCode))
                            {
                                documents.put(unzipAfterDownload ? FilenameUtils.removeExtension(file.getName()) : file.getName(), root.getOwnerDocument());
                                logger.info("Import of file %s finished", file.getName());
                            }
                            else
                            {
                                throw new FtpException("Failed to download import file %s (reply code was %d)",
                                        file.getName(), replyCode);
                            }

                            // Removal follows a positive reply only; a failed delete is logged,
                            // not thrown.
                            deleteFile(ftpClient, file, this.deleteAfterUpload);
                        }
                        catch (FtpException exception)
                        {
                            // Rethrown unchanged so the generic catch below does not wrap it a
                            // second time.
                            throw exception;
                        }
                        catch (Exception exception)
                        {
                            throw new FtpException(exception);
                        }
                        finally
                        {
                            StreamUtils.close(inputStream);
                        }
                    }
                }
            }
        }
        catch (IOException exception)
        {
            // Covers I/O failures from connecting, changing directory and listing. FtpException
            // from connect or changeDirectory passes through as declared.
            throw new FtpException(exception);
        }
        finally
        {
            disconnect(ftpClient);
        }
        return documents;
    }

    /**
     * Opens a session in this order: timeout, connect, passive mode, optional login, reply check,
     * then file type. Login is tried only when both username and password are non-null; otherwise
     * the reply checked is the server greeting. A failed login or a non-2xx reply disconnects
     * before FtpException is thrown, so no session is left open.
     */
    private FTPClient connect(final String host, final int port, final String username, final String password,
            final boolean useBinaryMode, final int timeout) throws SocketException, IOException, FtpException
    {
        FTPClient ftpClient = new FTPClient();
        ftpClient.setConnectTimeout(timeout);
        ftpClient.connect(host, port);
        // Set after connect, since Commons Net resets the data connection mode to active on each
        // connect. In passive mode the client opens the data connections to the server.
        ftpClient.enterLocalPassiveMode();
        // If the server's passive reply names a site-local address, the client connects to the
        // control connection's host instead.
        ftpClient.setPassiveNatWorkaround(true);
        logger.info("Connected to %s", ftpClient.getRemoteAddress().toString());
        if (username != null && password != null)
        {
            if (!ftpClient.login(username, password))
            {
                disconnect(ftpClient);
                throw new FtpException("Could not login to FTP host");
            }
        }
        int reply = ftpClient.getReplyCode();
        if (!FTPReply.isPositiveCompletion(reply))
        {
            disconnect(ftpClient);
            throw new FtpException("FTP host refused connection (reply code was %d)", reply);
        }
        if (useBinaryMode)
        {
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
        }
        return ftpClient;
    }

    /**
     * Null-safe and skips an unconnected client. Errors are only logged, so callers can use it in
     * finally blocks.
     */
    private void disconnect(FTPClient ftpClient)
    {
        if (ftpClient != null && ftpClient.isConnected())
        {
            try
            {
                logger.info("Disconnecting from %s", ftpClient.getRemoteAddress().toString());
                ftpClient.disconnect();
            }
            catch (Exception exception)
            {
                logger.logException(exception);
            }
        }
    }

    /**
     * A null or empty directory keeps the current one; a refused change throws FtpException.
     */
    private void changeDirectory(FTPClient ftpClient, String directory) throws IOException, FtpException
    {
        if (directory != null && !directory.isEmpty())
        {
            if (!ftpClient.changeWorkingDirectory(directory))
            {
                throw new FtpException("Failed to change to directory %s", directory);
            }
        }
    }

    private void deleteFile(final FTPClient ftpClient, final FTPFile file, final boolean deleteFile) throws IOException
    {
        if (deleteFile)
        {

            if (!ftpClient.deleteFile(file.getName()))
            {
                logger.warn("Failed to delete %s", file.getName());
            }
        }
    }

    /**
     * Deletion of the local file is delegated to FileDeleter, and only when deleteFile is true.
     */
    private void deleteFile(final File file, final boolean deleteFile)
    {
        if (deleteFile)
        {
            FileDeleter.deleteFile(file);
        }
    }

    /**
     * Marshals straight into the FTP data stream. When zipping, closeArchiveEntry and then finish
     * write the entry's trailer and the zip central directory. Closing the zip stream in finally
     * also closes the data stream beneath it.
     */
    private void write(final OutputStream outputStream, final String filename, final Marshaller marshaller,
            final Object jaxbObject, final boolean zipBeforeUpload) throws JAXBException, IOException
    {

        if (zipBeforeUpload)
        {
            ZipArchiveOutputStream zipArchiveOutputStream = null;
            try
            {
                zipArchiveOutputStream = new ZipArchiveOutputStream(outputStream);
                ZipArchiveEntry zipArchiveEntry = new ZipArchiveEntry(filename);
                zipArchiveOutputStream.putArchiveEntry(zipArchiveEntry);
                marshaller.marshal(jaxbObject, zipArchiveOutputStream);
                zipArchiveOutputStream.closeArchiveEntry();
                zipArchiveOutputStream.finish();
            }
            finally
            {
                StreamUtils.close(zipArchiveOutputStream);
            }
        }
        else
        {
            marshaller.marshal(jaxbObject, outputStream);
        }
    }

    /**
     * Reads the first zip entry fully into memory and returns it as a byte stream, so the zip and
     * FTP streams can be closed before parsing.
     */
    private InputStream unwrapZipStream(final InputStream inputStream) throws IOException
    {
        ZipArchiveInputStream zipArchiveInputStream = null;
        try
        {
            zipArchiveInputStream = new ZipArchiveInputStream(inputStream);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            zipArchiveInputStream.getNextZipEntry();
            IOUtils.copy(zipArchiveInputStream, byteArrayOutputStream);
            return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        }
        finally
        {
            StreamUtils.close(zipArchiveInputStream);
        }
    }

}
