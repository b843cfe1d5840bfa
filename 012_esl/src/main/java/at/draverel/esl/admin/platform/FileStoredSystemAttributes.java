/*
 * Loads and stores an access point's ID, revision, serial, password and default password, each in
 * its own file under /etc/esl, and caches them in fields. The constructor calls reload, which
 * reads all five files in a fixed order; the synchronized getters then return the cached values.
 * Each setter clears the file's immutable attribute with chattr, rewrites the file, sets the
 * attribute again, and only then updates the field, so an IOException while writing leaves the
 * cached value unchanged. Device mode, claim ID and join behaviour are fixed values here, and
 * their setters do nothing.
 */
package at.draverel.esl.admin.platform;

import at.draverel.esl.admin.platform.config.DeviceMode;
import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.core.accesspoint.AccessPointTypeMapping;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.file.FileUtils;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.security.Password;
import at.draverel.toolkit.xml.SerializeException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileStoredSystemAttributes implements AccessPointSystemAttributes {

    static ESLLogger logger = ESLLogger.getLogger(FileStoredSystemAttributes.class);

    public static final File ACCESSPOINT_ID_FILE = new File("/etc/esl/id");
    public static final File PASSWORD_FILE = new File("/etc/esl/passwd");
    public static final File DEFAULT_PASSWORD_FILE = new File("/etc/esl/defaultpasswd");
    public static final File SERIAL_FILE =  new File("/etc/esl/serial");
    public static final File REVISION_FILE =  new File("/etc/esl/revision");

    private int accessPointId;

    private int revision;

    private String serial;

    private Password password;
    private Password defaultPassword;

    /**
     * When true, reload throws if the ID is still 0 after loading. Negative IDs pass this check.
     */
    private final boolean failOnMissingAccessPointId;

    /**
     * A SerializeException from reload is wrapped in an InitializationException. An
     * InitializationException from a loader propagates unchanged.
     */
    public FileStoredSystemAttributes(boolean failOnMissingAccessPointId) throws InitializationException {
        this.failOnMissingAccessPointId = failOnMissingAccessPointId;

        try {
            reload();
        } catch (SerializeException exc) {
            throw new InitializationException(exc);
        }
    }

    public synchronized AccessPointType getDeviceType() {
        return AccessPointTypeMapping.getType(accessPointId);
    }

    /**
     * A missing file sets the serial to an empty string. A read failure is only logged and keeps
     * the previous value, which is null on the first load.
     */
    private void loadSerial() {
        if (SERIAL_FILE.exists()) {
            try {
                serial = FileUtils.read(SERIAL_FILE);
            } catch (Exception exc) {
                logger.warn("Could not load serial from file.");
                logger.logExceptionIfDebugEnabled(exc);
            }
        } else
            serial = "";
    }

    /**
     * Unlike the serial, a password file that cannot be read is fatal. A missing file falls back
     * to a Password built from the plain text "admin". The file holds the salted hash that
     * setPassword writes, and it goes straight back into the Password constructor.
     */
    private void loadPassword() throws InitializationException {
        if (PASSWORD_FILE.exists()) {
            try {
                password = new Password(FileUtils.read(PASSWORD_FILE));
            } catch (Exception exc) {
                logger.warn("Could not read password file.");
                logger.logExceptionIfDebugEnabled(exc);
                throw new InitializationException(exc, "Could not read password file");
            }
        } else {
            try {
                password = Password.createFromPlainPassword("admin");
            } catch (Exception exc) {
                throw new InitializationException(exc, "Could not create default password");
            }
        }
    }

    /**
     * Uses the same rules as loadPassword, but for the default password and its own file.
     */
    public void loadDefaultPassword() throws InitializationException {
        if (DEFAULT_PASSWORD_FILE.exists()) {
            try {
                defaultPassword = new Password(FileUtils.read(DEFAULT_PASSWORD_FILE));
            } catch (Exception exc) {
                logger.warn("Could not read default password file.");
                logger.logExceptionIfDebugEnabled(exc);
                throw new InitializationException(exc, "Could not read default password file");
            }
        } else {
            try {
                defaultPassword = Password.createFromPlainPassword("admin");
            } catch (Exception exc) {
                throw new InitializationException(exc, "Could not create default password");
            }
        }
    }

    /**
     * The parameter shadows the field of the same name. If the file is missing or its content does
     * not parse as an integer, the field keeps its previous value, which is 0 before the first
     * successful load. That 0 then trips the check below when failing is enabled.
     */
    private void loadAccessPointId(boolean failOnMissingAccessPointId) throws InitializationException {
        if (ACCESSPOINT_ID_FILE.exists()) {
            String accessPointIdString = "";
            try {
                accessPointIdString = FileUtils.read(ACCESSPOINT_ID_FILE);
                accessPointId = Integer.valueOf(accessPointIdString);
            } catch (Exception exc) {
                logger.warn("Could not read access point ID file.");
                logger.logExceptionIfDebugEnabled(exc);
            }
        }
        if (failOnMissingAccessPointId && accessPointId == 0) {
            throw new InitializationException("No access point ID specified");
        }
    }

    /**
     * Content that cannot be read or parsed resets the revision to 0. A missing file leaves the
     * previous value, unlike the ID loader, which never resets.
     */
    private void loadRevision() {
        if (REVISION_FILE.exists()) {
            String revisionString = "";
            try {
                revisionString = FileUtils.read(REVISION_FILE);
                revision = Integer.valueOf(revisionString);
            } catch (Exception exc) {
                revision = 0;
            }
        }
    }

    public synchronized int getId() {
        return accessPointId;
    }

    public synchronized int getRevision() {
        return revision;
    }

    public synchronized String getSerial() {
        return serial;
    }

    public synchronized Password getDefaultPassword() {
        return defaultPassword;
    }

    public synchronized Password getPassword() {
        return password;
    }

    /**
     * Negative IDs are rejected, but 0 is accepted and written. The flag is cleared first because
     * an immutable file cannot be opened for writing. The writer is closed in finally, and the
     * file is locked again before the field changes.
     */
    public synchronized void setId(int accessPointId) throws IOException, IllegalArgumentException {
        if (accessPointId < 0)
            throw new IllegalArgumentException();

        File accessPointIdFile = ACCESSPOINT_ID_FILE;
        if (accessPointIdFile.exists())
            setFileImmutable(accessPointIdFile, false);

        // Writes the decimal digits only, with no trailing newline, in the platform default
        // charset. loadAccessPointId parses this content back.
        Writer outWriter = new OutputStreamWriter(new FileOutputStream(accessPointIdFile));
        try {
            outWriter.write(Integer.toString(accessPointId));
        } finally {
            outWriter.close();
        }

        setFileImmutable(accessPointIdFile, true);

        this.accessPointId = accessPointId;
    }

    /**
     * A null serial is rejected, but an empty one is stored. It follows the same unlock, write,
     * lock and update order as setId.
     */
    public synchronized void setSerial(String serial) throws IOException, IllegalArgumentException {
        if (serial == null)
            throw new IllegalArgumentException();

        File serialFile = SERIAL_FILE;

        if (serialFile.exists())
            setFileImmutable(serialFile, false);

        Writer outWriter = new OutputStreamWriter(new FileOutputStream(serialFile));
        try {
            outWriter.write(serial);
        } finally {
            outWriter.close();
        }

        setFileImmutable(serialFile, true);

        this.serial = serial;
    }

    /**
     * Negative revisions are rejected. Otherwise it uses the same file sequence as setId.
     */
    public synchronized void setRevision(int revision) throws IOException, IllegalArgumentException {
        if (revision < 0)
            throw new IllegalArgumentException();

        File revisionFile = REVISION_FILE;

        if (revisionFile.exists())
            setFileImmutable(revisionFile, false);

        Writer outWriter = new OutputStreamWriter(new FileOutputStream(revisionFile));
        try {
            outWriter.write(Integer.toString(revision));
        } finally {
            outWriter.close();
        }

        setFileImmutable(revisionFile, true);

        this.revision = revision;
    }

    /**
     * Stores the salted hash rather than plain text, so loadPassword can rebuild the same Password
     * from the file.
     */
    public synchronized void setPassword(Password password) throws Exception {
        if (password == null)
            throw new IllegalArgumentException();
        File passwordFile = PASSWORD_FILE;
        if (passwordFile.exists())
            setFileImmutable(passwordFile, false);
        Writer outWriter = new OutputStreamWriter(new FileOutputStream(passwordFile));
        try {
            outWriter.write(password.getSaltedHash());
        } finally {
            outWriter.close();
        }
        setFileImmutable(passwordFile, true);
        this.password = password;
    }

    /**
     * Mirrors setPassword, but targets the default password file and field.
     */
    public synchronized void setDefaultPassword(Password password) throws Exception {
        if (password == null)
            throw new IllegalArgumentException();
        File passwordFile = DEFAULT_PASSWORD_FILE;
        if (passwordFile.exists())
            setFileImmutable(passwordFile, false);
        Writer outWriter = new OutputStreamWriter(new FileOutputStream(passwordFile));
        try {
            outWriter.write(password.getSaltedHash());
        } finally {
            outWriter.close();
        }
        setFileImmutable(passwordFile, true);
        this.defaultPassword = password;
    }

    /**
     * This runs chattr and waits for it to finish. A failure to start the process or a non-zero
     * exit status is logged, not thrown. An interrupt ends the wait and restores the interrupt flag.
     */
    public static void setFileImmutable(File file, boolean immutable) throws IOException {
        // Builds the command "chattr +i <path>" to lock a file or "chattr -i <path>" to unlock it.
        // Callers continue even when the attribute change fails, because that failure is only
        // logged.
        String immutableFlag = immutable ? "+" : "-";

        try {
            Process process = Runtime.getRuntime().exec("chattr " + immutableFlag + "i " + file.getPath());
            if (process.waitFor() != 0)
                logger.warn("Failed to set immutable attribute on file %s", file.getPath());
        } catch (IOException exc) {
            logger.warn("Failed to set immutable attribute on file %s", file.getPath());
        } catch (InterruptedException exc) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public boolean isForbidJoin() {
        return false;
    }

    @Override
    public void setClaimId(String claimId) throws Exception {
        // NOP
    }

    @Override
    public String getDeviceTypeName() {
        // Delegates to getDeviceType, so the name follows the current access point ID.
        return getDeviceType().getDeviceName();
    }

    @Override
    public String getDefaultHostname() {
        // For example, ID 42 yields "ap-42". An ID of 0 or lower uses the fixed fallback name.
        if (getId() > 0) {
            return String.format("ap-%d", getId());
        }
        // fallback when no access point ID is set
        return "acme-ap";
    }

    @Override
    public DeviceMode getDeviceMode() {
        return DeviceMode.ACCESSPOINT;
    }

    @Override
    public void setDeviceMode(DeviceMode mode) throws Exception {
        // ignored
    }

    @Override
    public synchronized void reload() throws SerializeException, InitializationException {
        loadAccessPointId(failOnMissingAccessPointId);
        loadRevision();
        loadSerial();
        loadPassword();
        loadDefaultPassword();
    }
}
