/*
 * Keeps an access point's identity (ID, revision, serial, login password and default password) in
 * fixed files under /etc/esl and caches the values in fields. The constructor and reload() read
 * every file in a fixed order. Each setter writes its file and then updates its cached field, and
 * the synchronized getters return the cached fields. Before a file is rewritten its immutable
 * attribute is cleared through chattr, and it is set again afterwards so the file cannot be
 * changed in between. Device-mode and claim-ID operations are fixed answers, no-ops or
 * unsupported.
 */
package at.draverel.esl.admin.platform;

import at.draverel.esl.admin.platform.config.DeviceMode;
import at.draverel.esl.core.accesspoint.AccessPointModel;
import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.core.accesspoint.AccessPointTypeMapping;
import at.draverel.esl.provisioning.ClaimId;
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

    /**
     * Static and shared by all instances, and also used by the static setFileImmutable.
     */
    static ESLLogger logger = ESLLogger.getLogger(FileStoredSystemAttributes.class);

    public static final File ACCESSPOINT_ID_FILE =
            new File("/etc/esl/id");
    public static final File PASSWORD_FILE =
            new File("/etc/esl/passwd");
    public static final File DEFAULT_PASSWORD_FILE =
            new File("/etc/esl/defaultpasswd");
    public static final File SERIAL_FILE =
            new File("/etc/esl/serial");
    public static final File REVISION_FILE =
            new File("/etc/esl/revision");

    /** The access point ID that has been read from file. */
    private int accessPointId;

    /** The access point revision that has been read from file, 0 if no revision specified. */
    private int revision;

    /** The access point serial number that has been read from file. */
    private String serial;

    /** The access point password that has been read from file. */
    private Password password;

    /** The default access point password that has been read from file. */
    private Password defaultPassword;

    /**
     * Flag to determine whether loading the system attributes should fail if no access point ID is available.
     */
    private final boolean failOnMissingAccessPointId;

    /**
     * Loads every attribute at once through reload(), so a missing ID file with the flag set makes
     * construction fail. SerializeException is wrapped so callers only deal with
     * InitializationException.
     */
    public FileStoredSystemAttributes(final boolean failOnMissingAccessPointId) throws InitializationException {
        this.failOnMissingAccessPointId = failOnMissingAccessPointId;
        try {
            reload();
        } catch (SerializeException exc) {
            throw new InitializationException(exc);
        }
    }

    @Override
    public synchronized AccessPointType getDeviceType() {
        // The device type is not stored anywhere but derived from the access point ID through
        // AccessPointTypeMapping, so it changes whenever setId or reload changes the ID.
        return AccessPointTypeMapping.getType(accessPointId);
    }
    
    /**
     * A missing file gives an empty serial. A failed read only logs, and serial keeps its previous
     * value, which is null on the first load.
     */
    private void loadSerial() {
        if (SERIAL_FILE.exists()) {
            try {
                serial = FileUtils.read(SERIAL_FILE);
            } catch (Exception exc) {
                logger.warn("Could not load serial from file.");
                logger.logExceptionIfDebugEnabled(exc);
            }
        } else {
            serial = "";
        }
    }
    
    /**
     * The file holds the salted hash that setPassword writes. A missing file falls back to a
     * password built from a fixed plain text, while an unreadable file aborts loading.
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

    @Override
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
     * Reads the numeric ID, so a file holding "12" gives 12. A parse or read failure is only
     * logged, and the field keeps its previous value, which is 0 on the first load.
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
        // Zero counts as "no ID", whether the file is missing or unreadable or actually holds 0.
        if (failOnMissingAccessPointId && accessPointId == 0) {
            throw new InitializationException("No access point ID specified");
        }
    }

    /**
     * The revision is read the same way as the ID, but a failure resets it to 0 without logging,
     * and a missing file leaves the field unchanged.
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

    @Override
    public synchronized int getId() {
        return accessPointId;
    }

    @Override
    public synchronized int getRevision() {
        return revision;
    }

    @Override
    public synchronized String getSerial() {
        return serial;
    }

    @Override
    public synchronized Password getDefaultPassword() {
        return defaultPassword;
    }

    @Override
    public synchronized Password getPassword() {
        return password;
    }

    @Override
    public synchronized void setId(int accessPointId) throws IOException, IllegalArgumentException {
        // Zero is accepted here even though a loader constructed with the fail flag treats 0 as
        // missing.
        if (accessPointId < 0) throw new IllegalArgumentException();
        File accessPointIdFile = ACCESSPOINT_ID_FILE;
        // The attribute is only cleared if the file already exists, because a newly created file
        // has no attribute to clear.
        if (accessPointIdFile.exists()) {
            setFileImmutable(accessPointIdFile, false);
        }

        Writer outWriter = new OutputStreamWriter(new FileOutputStream(accessPointIdFile));
        try {
            outWriter.write(Integer.toString(accessPointId));
        } finally {
            outWriter.close();
        }

        // The cached field is assigned only after the write and close succeed, so an IOException
        // leaves the in-memory ID unchanged.
        setFileImmutable(accessPointIdFile, true);
        this.accessPointId = accessPointId;
    }

    @Override
    public synchronized void setSerial(String serial) throws IOException, IllegalArgumentException {
        if (serial == null) throw new IllegalArgumentException();
        File serialFile = SERIAL_FILE;
        if (serialFile.exists()) {
            setFileImmutable(serialFile, false);
        }

        Writer outWriter = new OutputStreamWriter(new FileOutputStream(serialFile));
        try {
            outWriter.write(serial);
        } finally {
            outWriter.close();
        }

        setFileImmutable(serialFile, true);
        this.serial = serial;
    }

    @Override
    public synchronized void setRevision(int revision) throws IOException, IllegalArgumentException {
        if (revision < 0) throw new IllegalArgumentException();
        File revisionFile = REVISION_FILE;
        if (revisionFile.exists()) {
            setFileImmutable(revisionFile, false);
        }

        Writer outWriter = new OutputStreamWriter(new FileOutputStream(revisionFile));
        try {
            outWriter.write(Integer.toString(revision));
        } finally {
            outWriter.close();
        }

        setFileImmutable(revisionFile, true);
        this.revision = revision;
    }

    @Override
    public synchronized void setPassword(Password password) throws Exception {
        if (password == null) throw new IllegalArgumentException();
        File passwordFile = PASSWORD_FILE;
        if (passwordFile.exists()) {
            setFileImmutable(passwordFile, false);
        }

        Writer outWriter = new OutputStreamWriter(new FileOutputStream(passwordFile));
        try {
            // The salted hash is stored, not the plain text, and loadPassword reads it back with
            // new Password(hash).
            outWriter.write(password.getSaltedHash());
        } finally {
            outWriter.close();
        }

        setFileImmutable(passwordFile, true);
        this.password = password;
    }

    public synchronized void setDefaultPassword(Password password) throws Exception {
        if (password == null) throw new IllegalArgumentException();
        File passwordFile = DEFAULT_PASSWORD_FILE;
        if (passwordFile.exists()) {
            setFileImmutable(passwordFile, false);
        }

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
     * Attempts to set the immutable attribute of the specified file by calling <code>chattr</code>.
     */
    public static void setFileImmutable(File file, boolean immutable) throws IOException {
        // Failures of chattr are only logged and never reach the caller. If clearing the flag
        // fails, the following write fails on the still immutable file.
        String immutableFlag = (immutable ? "+" : "-");
        try {
            // Builds a command such as "chattr +i /etc/esl/id". The path is appended unquoted to a
            // single string, so it must not contain spaces.
            Process process = Runtime.getRuntime().exec("chattr " + immutableFlag + "i " + file.getPath());
            if (process.waitFor() != 0)
                logger.warn("Failed to set immutable attribute on file %s", file.getPath());
        } catch (IOException exc) {
            logger.warn("Failed to set immutable attribute on file %s", file.getPath());
        } catch (InterruptedException exc) {
            // Restores the interrupt flag for the caller. The attribute may then be left in its
            // old state without any warning being logged.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public boolean isForbidJoin() {
        return false;
    }

    @Override
    public String getDeviceTypeName() {
        return getDeviceType().getDeviceName();
    }

    @Override
    public String getDefaultHostname() {
        // An ID of 42 gives "ap-42". An ID of 0 or below gives the fixed fallback name.
        if (getId() > 0) {
            return String.format("ap-%d", getId());
        } else {
            return "vendor-ap";
        }
    }

    @Override
    public DeviceMode getDeviceMode() {
        return DeviceMode.ACCESSPOINT;
    }

    /**
     * The mode is fixed to ACCESSPOINT by getDeviceMode, so this setter ignores the requested
     * mode.
     */
    @Override
    public void setDeviceMode(DeviceMode mode) throws Exception {
        // no-op
    }

    @Override
    public synchronized void reload() throws SerializeException, InitializationException {
        // The ID is loaded first, so a missing ID aborts the reload before any other attribute is
        // read again.
        loadAccessPointId(failOnMissingAccessPointId);
        loadRevision();
        loadSerial();
        loadPassword();
        loadDefaultPassword();
    }

    @Override
    public void setClaimId(String claimId) throws Exception {

    }

    @Override
    public AccessPointModel getDeviceModel() {
        // Callers must not ask this implementation for a model or a claim ID; both getters throw.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public ClaimId getClaimId() {
        throw new UnsupportedOperationException("Not supported");
    }
    
}
