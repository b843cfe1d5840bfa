/*
 * Base for device attributes that persist as string key-value pairs in a PlatformStorage: ID,
 * serial, revision and device mode. The constructor records its settings and calls reload(), which
 * subclasses extend to load their own keys. Missing keys fall back to 0, an empty serial or the
 * given default mode. Setters validate, write through save() and then update the field; load()
 * turns the stored string back into the requested type and wraps parse failures in
 * SerializeException.
 */
package at.draverel.esl.admin.platform;

import at.draverel.esl.admin.platform.config.DeviceMode;
import at.draverel.esl.admin.platform.config.storage.PlatformStorage;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.security.Password;
import at.draverel.toolkit.xml.SerializeException;

public abstract class DefaultSystemAttributes implements SystemAttributes {

	private static final String SYSTEM_ID = "system.id";
	private static final String SYSTEM_SERIAL = "system.serial";
	private static final String SYSTEM_REVISION = "system.revision";
	private static final String SYSTEM_MODE = "system.mode";

	private final PlatformStorage storage;

	// values
	private int id;
	private String serial;
	private int revision;
	private DeviceMode mode;

	private final boolean failOnMissingId;
	private final DeviceMode defaultDeviceMode;

	public DefaultSystemAttributes(PlatformStorage storage, boolean failOnMissingId, DeviceMode defaultDeviceMode) throws SerializeException, InitializationException {
		this.storage = storage;
		this.failOnMissingId = failOnMissingId;
		this.defaultDeviceMode = defaultDeviceMode;
		// The three assignments above must come before this call, because reload() reads them and,
		// through subclass overrides, runs before any subclass constructor body.
		reload();
	}

	public void reload() throws SerializeException, InitializationException {
		loadId(failOnMissingId);
		loadSerial();
		loadRevision();
		loadDeviceMode(defaultDeviceMode);
	}

	@Override
	public synchronized int getId() {
		return id;
	}

	@Override
	public synchronized String getSerial() {
		return serial;
	}

	@Override
	public synchronized int getRevision() {
		return revision;
	}

	@Override
	public synchronized DeviceMode getDeviceMode() {
		return mode;
	}

	public synchronized void setId(int id) throws SerializeException {
		if (id < 0) {
			throw new IllegalArgumentException();
		}

		save(SYSTEM_ID, id);
		this.id = id;
	}

	public synchronized void setSerial(String serial) throws SerializeException {
		if (serial == null) {
			throw new IllegalArgumentException();
		}

		save(SYSTEM_SERIAL, serial);
		this.serial = serial;
	}

	public synchronized void setRevision(int revision) throws SerializeException {
		if (revision < 0) {
			throw new IllegalArgumentException();
		}

		save(SYSTEM_REVISION, revision);
		this.revision = revision;
	}

	public synchronized void setDeviceMode(DeviceMode mode) throws Exception {
		if (mode == null) {
			throw new IllegalArgumentException();
		}

		save(SYSTEM_MODE, mode);
		this.mode = mode;
	}

	/**
	 * This is a no-op here; DefaultApplianceSystemAttributes overrides it to parse and persist a
	 * claim ID.
	 */
	@Override
	public void setClaimId(String claimId) throws Exception {
	}

	/**
	 * With failOnMissingId set, an absent key aborts construction; otherwise the ID defaults to 0,
	 * which subclasses treat as having no ID when choosing a hostname. A stored non-number raises
	 * SerializeException from load().
	 */
	private void loadId(boolean failOnMissingId) throws SerializeException, InitializationException {
		Integer id = load(SYSTEM_ID, Integer.class);
		if (id == null && failOnMissingId) {
			throw new InitializationException("No device ID specified");
		}
		this.id = id != null ? id : 0;
	}

	private void loadSerial() throws SerializeException {
		String serial = load(SYSTEM_SERIAL, String.class);
		this.serial = serial != null ? serial : "";
	}

	private void loadRevision() throws SerializeException {
		Integer revision = load(SYSTEM_REVISION, Integer.class);
		this.revision = revision != null ? revision : 0;
	}

	private void loadDeviceMode(DeviceMode defaultDeviceMode) throws SerializeException {
		DeviceMode mode = load(SYSTEM_MODE, DeviceMode.class);
		if (mode == null) {
			mode = defaultDeviceMode;
		}
		this.mode = mode;
	}

	/**
	 * Values are stored in their toString() form, so a round trip through load() works only where
	 * that text is what the matching parser in load() accepts.
	 */
	protected void save(String key, Object value) throws SerializeException {
		storage.storeKey(key, value != null ? value.toString() : null);
	}

	/**
	 * Returns null for a missing key, which each loadX method maps to its default. The supported
	 * types are String, Integer, Password, Boolean, DeviceMode and Long. For example, the text
	 * "abc" read as Integer fails in parseInt and surfaces as a SerializeException naming the key;
	 * any other type reaches the final throw.
	 */
	protected <T> T load(String key, Class<T> type) throws SerializeException {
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
			} else if (type == Boolean.class) {
				return type.cast(Boolean.valueOf(value));
			} else if (type == DeviceMode.class) {
				// valueOf needs an exact enum constant name; any other text fails and is wrapped
				// below.
				return type.cast(DeviceMode.valueOf(value));
			} else if (type == Long.class) {
				return type.cast(Long.valueOf(value));
			}
		} catch (Exception exc) {
			throw new SerializeException(exc, "Failed to parse storage key %s", key);
		}
		throw new SerializeException("Unsupported storage type %s for key %s", type.getName(), key);
	}

}
