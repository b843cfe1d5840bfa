/*
 * Uploads a single local file to an SFTP server through Commons VFS, logging in with a fixed
 * username and password, and can delete the local file once the copy succeeds. Each export call
 * initializes the shared StandardFileSystemManager and resolves both the local path and an sftp
 * URI built from the stored host, port, directory and filename. It then copies the bytes and
 * closes the manager in a finally block. Deletion runs only after the manager is closed, and only
 * when the copy finished without throwing.
 */
package at.draverel.toolkit.ftp;

import at.draverel.esl.toolkit.file.FileDeleter;
import at.draverel.toolkit.InitializationException;

import java.io.File;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.Selectors;
import org.apache.commons.vfs2.auth.StaticUserAuthenticator;
import org.apache.commons.vfs2.impl.DefaultFileSystemConfigBuilder;
import org.apache.commons.vfs2.impl.StandardFileSystemManager;
import org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder;

public class SftpConnection implements Connection {
    private final String host;
    private final int port;
    private final String username;
    private final String password;
    private final String directory;
    private final boolean deleteAfterUpload;

    private final StandardFileSystemManager manager;

    public SftpConnection(String host, int port, String username, String password) throws InitializationException {
        // The shorter constructors default to an empty directory and to keeping the local file
        // after upload.
        this(host, port, username, password, "", false);
    }

    public SftpConnection(String host, int port, String username, String password, String directory) throws InitializationException {
        this(host, port, username, password, directory, false);
    }

    public SftpConnection(String host, int port, String username, String password, String directory, boolean deleteAfterUpload) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.directory = directory;
        this.deleteAfterUpload = deleteAfterUpload;
        manager = new StandardFileSystemManager();
    }

    @Override
    public void export(String filename, File file) throws FtpException {
        boolean uploadDone = false;
        try {
            manager.init();

            FileSystemOptions opts = new FileSystemOptions();
            // With user-dir-is-root, the path in the URI is resolved from the login user's home
            // directory rather than the server root; the timeout is in milliseconds, so 60000 is
            // one minute.
            SftpFileSystemConfigBuilder.getInstance().setUserDirIsRoot(opts, true);
            SftpFileSystemConfigBuilder.getInstance().setTimeout(opts, 60000);
            // The server's host key must stand in the user's ~/.ssh/known_hosts.
            SftpFileSystemConfigBuilder.getInstance().setStrictHostKeyChecking(opts, "yes");
            DefaultFileSystemConfigBuilder.getInstance().setUserAuthenticator(opts, new StaticUserAuthenticator(null, username, password));

            String sftpUri = String.format("sftp://%s:%d/%s/%s", host, port, directory, filename);
            FileObject localFile = manager.resolveFile(file.getAbsolutePath());
            FileObject remoteFile = manager.resolveFile(sftpUri, opts);
            remoteFile.copyFrom(localFile, Selectors.SELECT_SELF);

            // This is set only after copyFrom returns, so a copy that throws leaves it false and
            // skips deletion.
            uploadDone = true;
        } catch (FileSystemException exception) {
            throw new FtpException(exception);
        } finally {
            manager.close();
        }
        if (uploadDone){
            deleteFile(file, deleteAfterUpload);
        }
    }

    private void deleteFile(File file, boolean deleteFile) {
        if (deleteFile) {
            FileDeleter.deleteFile(file);
        }
    }
}
