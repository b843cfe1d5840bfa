/*
 * Loads the access point's identity and credentials from small files under /etc/esl at
 * construction and keeps them in fields; the getters return those cached values and never reread
 * the files. Each setter validates its argument, clears the immutable attribute on its file,
 * overwrites the file, sets the attribute again through chattr, and only then updates the field.
 * Getters and setters synchronize on the instance, so a getter never sees a field midway through a
 * setter's update.
 */
package at.draverel.esl.admin.platform;

import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.core.accesspoint.AccessPointTypeMapping;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.file.FileUtils;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.security.Password;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileStoredSystemAttributes implements SystemAttributes {

    /* Constants */
    static ESLLogger logger = ESLLogger.getLogger(FileStoredSystemAttributes.class);
    public static final File ACCESSPOINT_ID_FILE = new File("/etc/esl/id");
    public static final File PASSWORD_FILE = new File("/etc/esl/passwd");
    public static final File DEFAULT_PASSWORD_FILE = new File("/etc/esl/defaultpasswd");
    public static final File SERIAL_FILE = new File("/etc/esl/serial");
    public static final File REVISION_FILE = new File("/etc/esl/revision");
    /* Members */
    private int accessPointId;
    private int revision;
    private String serial;
    private Password password;
    private Password defaultPassword;

    /**
     * The ID is loaded first, so when failOnMissingAccessPointId is true a missing or unreadable
     * ID file aborts construction before any other file is read.
     */
    public FileStoredSystemAttributes(boolean failOnMissingAccessPointId) throws InitializationException {
        loadAccessPointId(failOnMissingAccessPointId);
        loadRevision();
        loadSerial();
        loadPassword();
        loadDefaultPassword();
    }

    @Override
    public synchronized AccessPointType getDeviceType() {
        // The type is derived from the cached ID on each call, so it follows any change made by
        // setAccessPointId.
        return AccessPointTypeMapping.getType(accessPointId);
    }

    /**
     * A missing file yields an empty serial, but a read failure only logs a warning and leaves the
     * field as it was.
     */
    private void loadSerial() {
        // Try to read the serial
        if (SERIAL_FILE.exists()) {
            try {
                this.serial = FileUtils.read(SERIAL_FILE);
            } catch (Exception exc) {
                logger.warn("Could not load serial from file.");
                logger.logExceptionIfDebugEnabled(exc);
            }
        } else {
            this.serial = "";
        }
    }

    /**
     * Unlike the serial, an unreadable password file is fatal; only an absent file falls back to a
     * freshly hashed built-in default.
     */
    private void loadPassword() throws InitializationException { // Try to read the password
        if (PASSWORD_FILE.exists()) {
            try {
                // The file holds the salted hash written by setPassword, so its content is wrapped
                // as is rather than hashed again.
                this.password = new Password(FileUtils.read(PASSWORD_FILE));
            } catch (Exception exc) {
                logger.warn("Could not read password file.");
                logger.logExceptionIfDebugEnabled(exc);
                throw new InitializationException(exc, "Could not read password file");
            }
        } else {
            // Fall back to the default password
            try {
                this.password = Password.createFromPlainPassword("admin");
            } catch (Exception exc) {
                throw new InitializationException(exc, "Could not create default password");
            }
        }
    }

    /**
     * Follows the same rules as loadPassword, applied to the default password file. Because it is
     * public and part of the interface, it can also be called later to reread that file.
     */
    @Override
    public void loadDefaultPassword() throws InitializationException {
        // Try to read the password
        if (DEFAULT_PASSWORD_FILE.exists()) {
            try {
                this.defaultPassword = new Password(FileUtils.read(DEFAULT_PASSWORD_FILE));
            } catch (Exception exc) {
                logger.warn("Could not read default password file.");
                logger.logExceptionIfDebugEnabled(exc);
                throw new InitializationException(exc, "Could not read default password file");
            }
        } else {
            // Fall back to the default password
            try {
                this.defaultPassword = Password.createFromPlainPassword("admin");
            } catch (Exception exc) {
                throw new InitializationException(exc, "Could not create default password");
            }
        }
    }

    /**
     * A read or parse failure is only logged and leaves the ID at 0, and a file containing 0 has
     * the same effect, so both count as missing in the check below.
     */
    private void loadAccessPointId(boolean failOnMissingAccessPointId) throws InitializationException { // Try to read the access point ID
        if (ACCESSPOINT_ID_FILE.exists()) {
            String accessPointIdString = "";
            try {
                accessPointIdString = FileUtils.read(ACCESSPOINT_ID_FILE);
                this.accessPointId = Integer.valueOf(accessPointIdString);
            } catch (Exception exc) {
                logger.warn("Could not read access point ID file.");
                logger.logExceptionIfDebugEnabled(exc);
            }
        }
        // Check if the ID file is mandatory
        if (failOnMissingAccessPointId && accessPointId == 0) {
            throw new InitializationException("No access point ID specified");
        }
    }

    /**
     * A missing file leaves the revision at its initial 0, and an unparsable one sets it to 0
     * without logging.
     */
    private void loadRevision() { // Try to read the revision
        if (REVISION_FILE.exists()) {
            String revisionString = "";
            try {
                revisionString = FileUtils.read(REVISION_FILE);
                this.revision = Integer.valueOf(revisionString);
            } catch (Exception exc) {
                // Ignore error, the revision is not mandatory
                this.revision = 0;
            }
        }
    }

    @Override
    public synchronized int getAccessPointId() {
        return this.accessPointId;
    }

    @Override
    public synchronized int getRevision() {
        return this.revision;
    }

    @Override
    public synchronized String getSerial() {
        return this.serial;
    }

    @Override
    public synchronized Password getDefaultPassword() {
        return this.defaultPassword;
    }

    @Override
    public synchronized Password getPassword() {
        return this.password;
    }

    /**
     * Rejects negative IDs; 0 is accepted even though loading treats it as missing.
     */
    public synchronized void setAccessPointId(int accessPointId) throws IOException, IllegalArgumentException { // Sanity check
        if (accessPointId < 0) {
            throw new IllegalArgumentException();
        }
        // Acquire file handle
        File accessPointIdFile = ACCESSPOINT_ID_FILE;
        // Un-flag the file
        if (accessPointIdFile.exists()) {
            // The immutable attribute blocks opening the file for writing, so it must be cleared
            // before the FileOutputStream below truncates the file.
            setFileImmutable(accessPointIdFile, false);
        }
        // Write the value into the output stream
        Writer outWriter = new OutputStreamWriter(new FileOutputStream(accessPointIdFile));
        try {
            outWriter.write(Integer.toString(accessPointId));
        } finally {
            outWriter.close();
        }
        // Flag the file as immutable
        setFileImmutable(accessPointIdFile, true);
        // The field changes only after the write and re-flag steps return, so an IOException from
        // the write leaves the cached ID unchanged.
        this.accessPointId = accessPointId;
    }

    /**
     * Same clear, write and re-flag sequence as setAccessPointId. Only null is rejected, so an
     * empty serial is allowed and is written as an empty file.
     */
    public synchronized void setSerial(String serial) throws IOException, IllegalArgumentException { // Sanity check
        if (serial == null) {
            throw new IllegalArgumentException();
        }
        // Acquire file handle
        File serialFile = SERIAL_FILE;
        // Un-flag the file
        if (serialFile.exists()) {
            setFileImmutable(serialFile, false);
        }
        // Write the value into the output stream
        Writer outWriter = new OutputStreamWriter(new FileOutputStream(serialFile));
        try {
            outWriter.write(serial);
        } finally {
            outWriter.close();
        }
        // Flag the file as immutable
        setFileImmutable(serialFile, true);
        this.serial = serial;
    }

    /**
     * Same sequence as setAccessPointId, applied to the revision file; negative revisions are
     * rejected.
     */
    public synchronized void setRevision(int revision) throws IOException, IllegalArgumentException { // Sanity check
        if (revision < 0) {
            throw new IllegalArgumentException();
        }
        // Acquire file handle
        File revisionFile = REVISION_FILE;
        // Un-flag the file
        if (revisionFile.exists()) {
            setFileImmutable(revisionFile, false);
        }
        // Write the value into the output stream
        Writer outWriter = new OutputStreamWriter(new FileOutputStream(revisionFile));
        try {
            outWriter.write(Integer.toString(revision));
        } finally {
            outWriter.close();
        }
        // Flag the file as immutable
        setFileImmutable(revisionFile, true);
        this.revision = revision;
    }

    /**
     * Writes the salted hash rather than the plain password, which matches what loadPassword
     * expects to find in the file.
     */
    @Override public synchronized void setPassword(Password password) throws Exception { // Sanity check
        if (password == null) throw new IllegalArgumentException();
        // Acquire file handle
        File passwordFile = PASSWORD_FILE;
        // Un-flag the file
        if (passwordFile.exists()) {
            setFileImmutable(passwordFile, false);
        }
        // Write the value into the output stream
        Writer outWriter = new OutputStreamWriter(new FileOutputStream(passwordFile));
        try {
            outWriter.write(password.getSaltedHash());
        } finally {
            outWriter.close();
        }
        // Flag the file as immutable
        setFileImmutable(passwordFile, true);
        // Change Password
        this.password = password;
    }

    /**
     * Identical to setPassword, but targets the default password file and field.
     */
    public synchronized void setDefaultPassword(Password password) throws Exception { // Sanity check
        if (password == null) throw new IllegalArgumentException();
        // Acquire file handle
        File passwordFile = DEFAULT_PASSWORD_FILE;
        // Un-flag the file
        if (passwordFile.exists()) {
            setFileImmutable(passwordFile, false);
        }
        // Write the value into the output stream
        Writer outWriter = new OutputStreamWriter(new FileOutputStream(passwordFile));
        try {
            outWriter.write(password.getSaltedHash());
        } finally {
            outWriter.close();
        }
        // Flag the file as immutable
        setFileImmutable(passwordFile, true);
        // Change Password
        this.defaultPassword = password;
    }

    /**
     * Runs chattr +i or -i on the path and waits for it to finish. Only a failure to start the
     * process is logged, the command's exit status is not read, and an interrupt ends the wait
     * silently. Changing the attribute needs Linux file system support and sufficient privileges.
     */
    public static void setFileImmutable(File file, boolean immutable)
            throws IOException {
        final String immutableFlag = (immutable ? "+" : "-");
        // Flag the file as immutable using 'chattr'
        try {
            Process process = Runtime.getRuntime().exec(
                    "chattr " + immutableFlag + "i " + file.getPath());
            process.waitFor();
        } catch (IOException exc) {
            logger.warn("Failed to set immutable attribute on file %s",
                    file.getPath());
        } catch (InterruptedException ignore) {
        }
    }
}
