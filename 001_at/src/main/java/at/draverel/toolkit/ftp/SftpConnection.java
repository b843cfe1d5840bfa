/*
 * Moves files between the local machine and an SFTP server through JSch, optionally through an
 * HTTP proxy. Each public export or import call opens its own session with connectSession and an
 * sftp channel with connectChannel, changes into the requested directory when one is given, and
 * transfers. It then closes the channel, and closes the session in a finally block. The JSch
 * instance and the Properties config are set up once by init and shared by every session. Failures
 * that escape a transfer are wrapped in FtpException, while per-file errors in the list and import
 * loops are logged and the loop moves on.
 */
package at.draverel.toolkit.ftp;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLToolkit;

import com.google.common.base.Strings;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelSftp.LsEntry;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.Marshaller;

import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SftpConnection extends AbstractConnection
{
    static ESLLogger logger = ESLLogger.getLogger(SftpConnection.class);

    private final String host;
    private final int port;
    private final String username;
    private final String password;
    /**
     * Used only by exportFile; the other export and import methods take a directory parameter of
     * their own, which shadows this field.
     */
    private final String directory;
    /**
     * Controls deletion of the local file in exportFile and of each downloaded remote file in
     * importDocuments; importFiles uses its deleteFilesAfterImport argument instead.
     */
    private final boolean deleteAfterUpload;
    private final String proxyHost;
    private final int proxyPort;
    private final String proxyUser;
    private final String proxyPassword;

	private final XMLToolkit xmlToolkit;
	/**
	 * Holds the known hosts loaded by init; every session is created from this one instance.
	 */
	private final JSch jsch;
	/**
	 * Host-key options passed to every session; init sets StrictHostKeyChecking to yes.
	 */
	private final Properties config;

	public SftpConnection(String host, int port, String username, String password,
			boolean deleteAfterUpload, String proxyHost, int proxyPort, String proxyUser, String proxyPassword)
					throws InitializationException
	{
		// An empty directory makes exportFile skip the cd, so files are written to the session's
		// initial remote directory.
		this(host, port, username, password, "", deleteAfterUpload, proxyHost, proxyPort, proxyUser, proxyPassword);
	}


	public SftpConnection(String host, int port, String username, String password, String directory,
			boolean deleteAfterUpload, String proxyHost, int proxyPort, String proxyUser, String proxyPassword)
					throws InitializationException
	{
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
		this.directory = directory;
		this.deleteAfterUpload = deleteAfterUpload;
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.proxyUser = proxyUser;
		this.proxyPassword = proxyPassword;

		this.xmlToolkit = new XMLToolkit();
		// initialize JSch with own logger
		JSch.setLogger(new JSchLogger());
		// JSch.setLogger just above is static, so each construction replaces the logger for all
		// JSch instances in the process.
		this.jsch = new JSch();
		this.config = new Properties();
		// Must run after jsch and config are assigned, since init fills both.
		this.init();
	}

    private void init()
    {
    	// Resolves against user.home, for example /home/app/.ssh/known_hosts when user.home is
    	// /home/app.
    	File knownHosts = new File(System.getProperty("user.home"), ".ssh" + File.separator + "known_hosts");
    	// A missing file is skipped silently and a read error is only logged; either way no keys
    	// are loaded, and with strict checking session.connect will then reject the server's
    	// unknown key.
    	if (knownHosts.isFile())
    	{
    		try
    		{
    			jsch.setKnownHosts(knownHosts.getAbsolutePath());
    		}
    		catch (JSchException exception)
    		{
    			logger.warn("Could not read known hosts from %s: %s", knownHosts.getAbsolutePath(), exception.getMessage());
    		}
    	}
    	// With this set to yes, JSch never adds host keys on its own, so the server's key must
    	// already be listed in known_hosts.
    	config.put("StrictHostKeyChecking", "yes");
	}

    @Override
	public void exportFile(String filename, File file) throws FtpException
    {
        logger.info("Exporting file to FTP");

        // initialize an input stream to read the file to upload
        FileInputStream fileInputStream = null;
        Session session = null;
        ChannelSftp channelSftp;

        // only delete file after upload if the FTP transfer was successfully
        boolean uploadDone = false;

        try
        {
            // connect to FTP
            session = connectSession(host, port, username, password, config, proxyHost, proxyPort, proxyUser, proxyPassword);
            channelSftp = connectChannel(session);

            // go to target directory
            if (!Strings.isNullOrEmpty(directory))
            {
            	// A failing cd throws SftpException, which aborts the upload and is wrapped in
            	// FtpException below.
            	channelSftp.cd(directory);
            }

            // write file to FTP
            logger.info("Writing file to %s", filename);
            fileInputStream = new FileInputStream(file);
            // The remote name is relative to the current remote directory: with directory "out"
            // and filename "a.csv" the file becomes out/a.csv.
            channelSftp.put(fileInputStream, filename);

            // disconnect FTP
            disconnect(channelSftp);

            // uploading finished without error
            uploadDone = true;
        }
        catch (Exception exception)
        {
            // Any exception, checked or not, reaches callers only as FtpException, and the
            // local-file deletion below is never reached.
            throw new FtpException(exception);
        }
        finally
        {
            // Runs on every path, so the session is closed even when an exception skipped the
            // channel disconnect; if connectSession threw, session is still null.
            StreamUtils.close(fileInputStream);
            disconnect(session);
        }
        // Deletion happens after the session is closed and only when put completed;
        // deleteLocalFile receives the flag and decides whether to remove the file.
        if (uploadDone)
        {
            deleteLocalFile(file, deleteAfterUpload);
        }
    }

    @Override
	public void exportFileList(String directory, List<File> files, boolean zipBeforeUpload, String infos, int numberOfItems)
            throws FtpException
    {
        logger.info("Exporting %s to FTP", infos);

        Session session = null;
        ChannelSftp channelSftp;

        try
        {
            // connect to FTP
            session = connectSession(host, port, username, password, config, proxyHost, proxyPort, proxyUser, proxyPassword);
            channelSftp = connectChannel(session);

            // go to target directory
            if (!Strings.isNullOrEmpty(directory))
            {
            	channelSftp.cd(directory);
            }

            // numberOfItems and infos only feed the log lines; the upload itself iterates files.
            logger.info("Writing %d %s in %d files to %s", numberOfItems, infos, files.size(), directory);
            // Each file gets its own streams and try block, so an IOException or SftpException on
            // one file is logged and the loop moves to the next; any other exception ends the
            // whole call as FtpException.
            for (File file : files)
            {
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try
                {
                    inputStream = new FileInputStream(file);
                    // getFilename picks the remote name from the local file and zipBeforeUpload;
                    // put returns a stream that writes the remote file as data arrives.
                    outputStream = channelSftp.put(getFilename(file, zipBeforeUpload));
                    if (inputStream != null && outputStream != null)
                    {
                        write(outputStream, file.getName(), inputStream, zipBeforeUpload);
                    }
                    else
                    {
                        logger.warn("Failed to upload %s to %s (could not open stream)", infos, file.getName());
                    }
                }
                catch (IOException exception)
                {
                    logger.warn("Failed to upload %s to %s: %s", infos, file.getName(), exception.getMessage());
                    logger.logExceptionIfDebugEnabled(exception);
                }
                catch (SftpException exception)
                {
                    logger.warn("Failed to upload %s to %s: %s", infos, file.getName(), exception.getMessage());
                    logger.logExceptionIfDebugEnabled(exception);
                }
                finally
                {
                    // Closing the put stream ends the remote write for this file, and both closes
                    // run whether or not write succeeded.
                    StreamUtils.close(outputStream);
                    StreamUtils.close(inputStream);
                }
            }

            // disconnect FTP
            disconnect(channelSftp);
        }
        catch (Exception exception)
        {
            // Per-file failures never reach this catch, so the call returns normally even if every
            // upload was only logged as failed.
            throw new FtpException(exception);
        }
        finally
        {
            disconnect(session);
        }
    }

    @Override
	public void exportMarshaller(String directory, String filename, Marshaller marshaller, Object jaxbObject, boolean zipBeforeUpload, String infos)
            throws FtpException
    {
        logger.info("Exporting %s to FTP", infos);

        Session session = null;
        ChannelSftp channelSftp;

        try
        {
            // connect to FTP
            session = connectSession(host, port, username, password, config, proxyHost, proxyPort, proxyUser, proxyPassword);
            channelSftp = connectChannel(session);

            // go to target directory
            if (!Strings.isNullOrEmpty(directory))
            {
            	channelSftp.cd(directory);
            }

            logger.info("Writing %s to %s", infos, getFilename(filename, zipBeforeUpload));
            OutputStream outputStream = null;
            // This inner try only closes the stream; any exception still propagates to the outer
            // catch and becomes FtpException, unlike the per-file handling in exportFileList.
            try
            {
            	outputStream = channelSftp.put(getFilename(filename, zipBeforeUpload));
            	if (outputStream != null)
            	{
            		write(outputStream, filename, marshaller, jaxbObject, zipBeforeUpload);
            	}
            	else
            	{
            		logger.warn("Failed to upload %s to %s (could not open stream)", infos, filename);
            	}
            }
            finally
            {
            	StreamUtils.close(outputStream);
            }

            // disconnect FTP
            disconnect(channelSftp);
        }
        catch (Exception exception)
        {
            throw new FtpException(exception);
        }
        finally
        {
            disconnect(session);
        }
    }

	@Override
	public Map<String, Document> importDocuments(String directory, String filenamePattern, boolean unzipAfterDownload,
			String infos) throws FtpException
	{
        logger.info("Importing %s from FTP", infos);

        // Compiled outside the try and before connecting, so an invalid regex throws
        // PatternSyntaxException rather than FtpException, and no session is opened.
        Pattern filePattern = Pattern.compile(filenamePattern);

        Session session = null;
        ChannelSftp channelSftp;
        // Keyed by remote filename, or by the name without its last extension when unzipping, so
        // a.xml.zip and a.xml.gz would both map to a.xml and the later entry wins.
        Map<String, Document> documents = new HashMap<String, Document>();

        try
        {
            // connect to FTP
            session = connectSession(host, port, username, password, config, proxyHost, proxyPort, proxyUser, proxyPassword);
            channelSftp = connectChannel(session);

            // go to target directory
            if (!Strings.isNullOrEmpty(directory))
            {
            	channelSftp.cd(directory);
            }

            // list content directory
            List<LsEntry> lsEntries = channelSftp.ls(".");

            // download matching files
            for (LsEntry file : lsEntries)
            {
            	if (file != null)
            	{
	            	// matches() requires the whole name to fit the pattern: .*\.xml accepts
	            	// orders.xml but not orders.xml.bak.
	            	Matcher matcher = filePattern.matcher(file.getFilename());
	            	if (matcher.matches())
	            	{
	                    InputStream inputStream = null;
	                    boolean downloadDone = false;
	                    try
	                    {
	                        // get the input stream from FTP
	                        logger.info("Downloading file %s", file.getFilename());
	                        inputStream = channelSftp.get(file.getFilename());
	                        if (inputStream != null)
	                        {
	                            // When unzipping, the stream returned by unwrapZipStream is parsed
	                            // instead of the raw one; only the root's owner document is kept.
	                            Element root = xmlToolkit.getDocumentRootFromInputStream(
	                                    unzipAfterDownload ? unwrapZipStream(inputStream) : inputStream);
	                            documents.put(unzipAfterDownload ? FilenameUtils.removeExtension(file.getFilename()) : file.getFilename(), root.getOwnerDocument());
	                            // downloading finished without error
	                            downloadDone = true;
	                        }
	                        else
	                        {
	                            logger.error("Failed to download file %s (could not open stream)", file.getFilename());
	                        }
	                    }
	                    catch (SerializeException serializeException)
	                    {
	                        // Parse, transfer and IO errors for one file are logged and that file
	                        // is passed over; downloadDone stays false, so it stays on the server.
	                        logger.logException(serializeException);
	                    }
	                    catch (SftpException e)
	                    {
	                        logger.logException(e);
						}
	                    catch (IOException e)
	                    {
	                        logger.logException(e);
						}
	                    finally
	                    {
	                        StreamUtils.close(inputStream);
	                    }

	                    // delete the file from the FTP after downloading
	                    if (downloadDone)
	                    {
	                        logger.info("Import of file %s finished", file.getFilename());
	                        // Deletion here follows the deleteAfterUpload field. An SftpException
	                        // from rm is not caught per file, so it ends the loop and the whole
	                        // call, and the documents collected so far are not returned.
	                        deleteRemoteFile(channelSftp, file.getFilename(), deleteAfterUpload);
	                    }
	            	}
            	}
            }

            // disconnect FTP
            disconnect(channelSftp);

        }
        catch (Exception exception)
        {
            throw new FtpException(exception);
        }
        finally
        {
            disconnect(session);
        }

        return documents;
	}

    @Override
	public int importFiles(String sourceDirectory, String filenamePattern, String destinationDirectory, boolean unzipAfterDownload,
            boolean skipEqualFiles, boolean deleteFilesAfterImport) throws FtpException
    {
        logger.info("Importing files from FTP");

        // A null destinationDirectory makes this throw NullPointerException before any connection
        // is made.
        File destination = new File(destinationDirectory);
        // Built from skipEqualFiles and the destination path, and consulted in the loop only when
        // isSkip() is true. A SkipResourceException from skipResource is not caught per file and
        // ends the import as FtpException.
        DownloadSkipper<String> downloadSkipper = new FilenameDownloadSkipper(skipEqualFiles, destinationDirectory);
        Pattern filePattern = Pattern.compile(filenamePattern);

        // The result of mkdirs is ignored; if the directory cannot be created, each
        // FileOutputStream below fails with an IOException that is logged per file.
        destination.mkdirs();

        Session session = null;
        ChannelSftp channelSftp;
        int importedFiles = 0;

        try
        {
            // connect to FTP
            session = connectSession(host, port, username, password, config, proxyHost, proxyPort, proxyUser, proxyPassword);
            channelSftp = connectChannel(session);

            // go to target directory
            if (!Strings.isNullOrEmpty(sourceDirectory))
            {
            	channelSftp.cd(sourceDirectory);
            }

			// list content directory
            List<LsEntry> lsEntries = channelSftp.ls(".");

            // download matching files
            for (LsEntry file : lsEntries)
            {
            	if (file != null)
            	{
	            	Matcher matcher = filePattern.matcher(file.getFilename());
	            	if (matcher.matches())
	            	{
	                    // check if the download should be skipped
	                    if (downloadSkipper.isSkip() && downloadSkipper.skipResource(file.getFilename()))
	                    {
	                        logger.info("Skipping previously downloaded file %s", file.getFilename());
	                        continue;
	                    }

	                    InputStream inputStream = null;
	                    OutputStream outputStream = null;
	                    boolean downloadDone = false;
	                    try
	                    {
	                        // get the input stream from FTP
	                        logger.info("Downloading file %s", file.getFilename());
	                        inputStream = channelSftp.get(file.getFilename());
	                        if (inputStream != null)
	                        {
	                            // write to target location
	                            outputStream = new FileOutputStream(new File(destination,
	                                    unzipAfterDownload ? FilenameUtils.removeExtension(file.getFilename()) : file.getFilename()));
	                            // When unzipping, the local name drops its last extension, for
	                            // example data.csv.zip becomes data.csv in destination; read
	                            // copies the stream with the unzip flag.
	                            read(inputStream, outputStream, unzipAfterDownload);
	                            // downloading finished without error
	                            downloadDone = true;
	                        }
	                        else
	                        {
	                            logger.error("Failed to download file %s (could not open stream)", file.getFilename());
	                        }

	                    }
	                    catch (SftpException e)
	                    {
	                        logger.logException(e);
						}
	                    catch (IOException e)
	                    {
	                        logger.logException(e);
						}
	                    finally
	                    {
	                        // Runs on success and failure alike; a partly written local file from
	                        // a failed download is left in the destination.
	                        StreamUtils.close(outputStream);
	                        StreamUtils.close(inputStream);
	                    }

	                    // delete the file from the FTP after downloading
	                    if (downloadDone)
	                    {
	                        logger.info("Import of file %s finished", file.getFilename());
	                        importedFiles++;
	                        // Only completed downloads are counted. Deletion follows the
	                        // deleteFilesAfterImport argument, and an rm failure aborts the
	                        // remaining files.
	                        deleteRemoteFile(channelSftp, file.getFilename(), deleteFilesAfterImport);
	                    }
	            	}
            	}
            }

            // disconnect FTP
            disconnect(channelSftp);

        }
        catch (SkipResourceException exception)
        {
            throw new FtpException(exception);
        }
        catch (Exception exception)
        {
            throw new FtpException(exception);
        }
        finally
        {
            disconnect(session);
        }
        return importedFiles;
    }

	/**
	 * Creates a password-authenticated session and connects it, applying an optional HTTP proxy
	 * and the shared host-key config.
	 */
	private Session connectSession(String host, int port, String username, String password, Properties config,
			String proxyHost, int proxyPort, String proxyUser, String proxyPassword) throws JSchException
	{
		Session session = jsch.getSession(username, host, port);

		session.setPassword(password);
		// set optional http proxy
		if (!Strings.isNullOrEmpty(proxyHost) && proxyPort > 0)
		{
			// A proxy is used only when proxyHost is non-empty and proxyPort is positive, so a
			// proxy host with port 0 connects directly.
			ProxyHTTP proxyHTTP = new ProxyHTTP(proxyHost, proxyPort);
			if (!Strings.isNullOrEmpty(proxyUser))
			{
				// Credentials are set only for a non-empty proxyUser, and a null proxyPassword is
				// sent as an empty string.
				proxyHTTP.setUserPasswd(proxyUser, Strings.nullToEmpty(proxyPassword));
			}
			session.setProxy(proxyHTTP);
		}

		// Config must be set before connect, because host-key checking happens during connect; a
		// rejected key or wrong password throws JSchException here.
		session.setConfig(config);
		session.connect();
		return session;
	}

	private ChannelSftp connectChannel(Session session) throws JSchException
	{
		// Opening the "sftp" type yields a ChannelSftp, which the cast relies on; the channel must
		// be connected before cd, ls, put or get.
		Channel channel = session.openChannel("sftp");
		ChannelSftp channelSftp = (ChannelSftp) channel;
		channelSftp.connect();
		return channelSftp;
	}

	private void disconnect(Session session)
	{
    	// The null and isConnected checks make this a no-op when connectSession threw or the
    	// session is already closed.
    	if (session != null && session.isConnected())
    	{
    		logger.info("Disconnecting from %s", session.getHost());
    		session.disconnect();
    	}
	}

	private void disconnect(ChannelSftp channelSftp)
	{
    	if (channelSftp != null && channelSftp.isConnected())
    	{
    		channelSftp.disconnect();
    	}
	}

	/**
	 * The path is relative to the channel's current directory after any cd; with deleteFile false
	 * nothing is sent to the server.
	 */
	private void deleteRemoteFile(ChannelSftp channelSftp, String path, boolean deleteFile) throws SftpException
	{
		if (deleteFile)
		{
			channelSftp.rm(path);
		}
	}

}
