/*
 * Keeps the device's identity attributes in memory: access point id, revision, serial, login
 * password and default password. They are read once from AccessPointStorage in the constructor.
 * Getters return the cached values under the object lock. Setters reject invalid input, persist
 * the value first and only then update the cache, so a failing save leaves the cached value
 * unchanged. Missing stored values fall back to 0, 0, an empty serial, and passwords created from
 * a fixed plain text. Passwords are persisted as their salted hash and rebuilt with the Password
 * string constructor.
 */
package at.draverel.esl.admin.platform;

import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.core.accesspoint.AccessPointTypeMapping;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.security.Password;
import at.draverel.toolkit.xml.SerializeException;

public class DefaultSystemAttributes implements SystemAttributes {

    private static final String SYSTEM_ID = "system.id";
    private static final String SYSTEM_REVISION = "system.revision";
    private static final String SYSTEM_SERIAL = "system.serial";
    private static final String SYSTEM_PASSWORD = "system.password";
    private static final String SYSTEM_DEFAULT_PASSWORD = "system.default.password";

    private final AccessPointStorage storage;

    private int accessPointId;
    private int revision;
    private String serial;
    private Password password;
    private Password defaultPassword;

    /**
     * When failOnMissingAccessPointId is true, construction fails if system.id is absent;
     * otherwise the id falls back to 0. Loading order has no dependencies between steps.
     */
    public DefaultSystemAttributes(AccessPointStorage storage, boolean failOnMissingAccessPointId)
            throws SerializeException, InitializationException {
        this.storage = storage;
        loadAccessPointId(failOnMissingAccessPointId);
        loadRevision();
        loadSerial();
        loadPassword();
        loadDefaultPassword();
    }

    @Override
    public synchronized AccessPointType getDeviceType() {
        // Derived from the cached id on every call, so it follows setAccessPointId immediately.
        return AccessPointTypeMapping.getType(accessPointId);
    }

    @Override
    public synchronized int getAccessPointId() {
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
    public synchronized Password getPassword() {
        return password;
    }

    @Override
    public synchronized Password getDefaultPassword() {
        return defaultPassword;
    }

    /**
     * Not part of the SystemAttributes contract, so callers need this concrete type to use it.
     */
    public synchronized void setDefaultPassword(Password password) throws Exception {
        if (password == null) {
            throw new IllegalArgumentException();
        }
        // Persisting before updating the field keeps memory and storage consistent when storeKey
        // throws.
        save(SYSTEM_DEFAULT_PASSWORD, password.getSaltedHash());
        defaultPassword = password;
    }

    @Override
    public synchronized void setPassword(Password password) throws Exception {
        if (password == null) {
            throw new IllegalArgumentException();
        }
        save(SYSTEM_PASSWORD, password.getSaltedHash());
        this.password = password;
    }

    public synchronized void setAccessPointId(int accessPointId) throws SerializeException {
        // Zero is accepted, and it is also the value used when no id is stored, so the two cases
        // cannot be told apart afterwards.
        if (accessPointId < 0) {
            throw new IllegalArgumentException();
        }
        save(SYSTEM_ID, accessPointId);
        this.accessPointId = accessPointId;
    }

    public synchronized void setRevision(int revision) throws SerializeException {
        if (revision < 0) {
            throw new IllegalArgumentException();
        }
        save(SYSTEM_REVISION, revision);
        this.revision = revision;
    }

    public synchronized void setSerial(String serial) throws SerializeException {
        if (serial == null) {
            throw new IllegalArgumentException();
        }
        save(SYSTEM_SERIAL, serial);
        this.serial = serial;
    }

    private void loadAccessPointId(boolean failOnMissingAccessPointId)
            throws SerializeException, InitializationException {
        Integer accessPointId = load(SYSTEM_ID, Integer.class);
        if (accessPointId == null && failOnMissingAccessPointId) {
            throw new InitializationException("No access point ID specified");
        }
        // Reached with a null id only when failing was not requested; the missing id then becomes
        // 0.
        this.accessPointId = accessPointId != null ? accessPointId : 0;
    }

    private void loadRevision() throws SerializeException {
        Integer revision = load(SYSTEM_REVISION, Integer.class);
        this.revision = revision != null ? revision : 0;
    }

    private void loadSerial() throws SerializeException {
        String serial = load(SYSTEM_SERIAL, String.class);
        this.serial = serial != null ? serial : "";
    }

    private void loadPassword() throws SerializeException, InitializationException {
        // The stored text is the salted hash written by setPassword, handed to the Password string
        // constructor.
        Password password = load(SYSTEM_PASSWORD, Password.class);
        if (password == null) {
            try {
                // default password
                password = Password.createFromPlainPassword("admin");
            } catch (Exception exc) {
                throw new InitializationException(exc, "Could not create default password");
            }
        }
        this.password = password;
    }

    @Override
    public void loadDefaultPassword() throws SerializeException, InitializationException {
        Password password = load(SYSTEM_DEFAULT_PASSWORD, Password.class);
        if (password == null) {
            try {
                // default password
                password = Password.createFromPlainPassword("admin");
            } catch (Exception exc) {
                throw new InitializationException(exc, "Could not create default password");
            }
        }
        this.defaultPassword = password;
    }

    private void save(String key, Object value) throws SerializeException {
        storage.storeKey(key, value != null ? value.toString() : null);
    }

    /**
     * Supports only String, Integer and Password; any parse failure is wrapped in a
     * SerializeException that names the key, and a missing key returns null without parsing.
     */
    private <T> T load(String key, Class<T> type) throws SerializeException {
        String value = storage.queryKey(key);
        if (value == null) {
            return null;
        }
        try {
            if (type == String.class) {
                return type.cast(value);
            } else if (type == Integer.class) {
                return type.cast(Integer.parseInt(value));
            } else if (type == Password.class) {
                return type.cast(new Password(value));
            }
        } catch (Exception exc) {
            throw new SerializeException(exc, "Failed to parse storage key %s", key);
        }
        throw new SerializeException("Unsupported storage type %s for key %s", type.getName(), key);
    }

}
