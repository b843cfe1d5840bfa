/*
 * Keeps an access point's persistent settings in platform storage on top of the shared system
 * attributes. These are the current password, the default password and a forbid-join flag; they
 * are loaded whenever reload() runs and written back by the setters. Each setter rejects bad
 * input, saves to storage first and only then updates the in-memory value, so a failing save
 * leaves the old value in place. Getters and setters synchronize on the instance. The device type
 * and the default hostname are derived from the stored device ID.
 */
package at.draverel.esl.admin.platform;

import at.draverel.esl.admin.platform.config.DeviceMode;
import at.draverel.esl.admin.platform.config.storage.PlatformStorage;
import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.core.accesspoint.AccessPointTypeMapping;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.security.Password;
import at.draverel.toolkit.xml.SerializeException;

public class DefaultAccessPointSystemAttributes extends DefaultSystemAttributes implements AccessPointSystemAttributes {

	// keys
	private static final String SYSTEM_PASSWORD = "system.password";
	private static final String SYSTEM_DEFAULT_PASSWORD = "system.default.password";
	private static final String SYSTEM_FORBID_JOIN = "system.forbid-join";

	// values
	private Password password;
	/**
	 * Both passwords are Password objects rebuilt from stored salted-hash strings, or built from a
	 * fixed plain string when the key is absent.
	 */
	private Password defaultPassword;
	private boolean forbidJoin;

	public DefaultAccessPointSystemAttributes(PlatformStorage storage, boolean failOnMissingAccessPointId) throws SerializeException, InitializationException {
		super(storage, failOnMissingAccessPointId, DeviceMode.ACCESSPOINT);
	}

	/**
	 * The base constructor calls reload(), so this override first runs before this class's
	 * constructor body; the fields above have no initializers, so the values loaded then are not
	 * reset afterwards.
	 */
	public void reload() throws SerializeException, InitializationException {
		super.reload();

		loadPassword();
		loadDefaultPassword();
		loadForbidJoin();
	}

	@Override
	public synchronized AccessPointType getDeviceType() {
		// The type is looked up from the numeric device ID, so it follows any new ID stored
		// through setId.
		return AccessPointTypeMapping.getType(getId());
	}

	@Override
	public synchronized Password getPassword() {
		return password;
	}

	@Override
	public synchronized Password getDefaultPassword() {
		return defaultPassword;
	}

	public synchronized void setDefaultPassword(Password password) throws Exception {
		if (password == null) {
			throw new IllegalArgumentException();
		}

		// Only the salted hash is stored; loadDefaultPassword later rebuilds the Password from
		// that string.
		save(SYSTEM_DEFAULT_PASSWORD, password.getSaltedHash());
		defaultPassword = password;
	}

	public synchronized void setPassword(Password password) throws Exception {
		if (password == null) {
			throw new IllegalArgumentException();
		}

		save(SYSTEM_PASSWORD, password.getSaltedHash());
		this.password = password;
	}

	/**
	 * A missing key yields a password built from a fixed plain string instead of leaving the field
	 * null; a failure creating it aborts loading as an InitializationException.
	 */
	private void loadPassword() throws SerializeException, InitializationException {
		Password password = load(SYSTEM_PASSWORD, Password.class);
		if (password == null) {
			try {
				password = Password.createFromPlainPassword("admin");
			} catch (Exception exc) {
				throw new InitializationException(exc, "Could not create default password");
			}
		}
		this.password = password;
	}

	/**
	 * Uses the same fallback as loadPassword, for the default-password key; because it is exposed
	 * through the interface, it can be rerun alone without a full reload.
	 */
	public void loadDefaultPassword() throws SerializeException, InitializationException {
		Password password = load(SYSTEM_DEFAULT_PASSWORD, Password.class);
		if (password == null) {
			try {
				password = Password.createFromPlainPassword("admin");
			} catch (Exception exc) {
				throw new InitializationException(exc, "Could not create default password");
			}
		}
		this.defaultPassword = password;
	}

	@Override
	public synchronized boolean isForbidJoin() {
		return forbidJoin;
	}

	public synchronized void setForbidJoin(boolean forbidJoin) throws SerializeException {
		save(SYSTEM_FORBID_JOIN, forbidJoin);
		this.forbidJoin = forbidJoin;
	}

	/**
	 * Unlike the password loads, a storage failure here falls back to false instead of
	 * propagating. Any stored text other than "true" (case-insensitive) also reads as false; for
	 * example, "yes" gives false.
	 */
	private void loadForbidJoin() {
		try {
			Boolean forbidJoinObject = load(SYSTEM_FORBID_JOIN, Boolean.class);
			forbidJoin = forbidJoinObject != null ? forbidJoinObject : false;
		} catch (SerializeException exc) {
			this.forbidJoin = false;
		}
	}

	@Override
	public String getDeviceTypeName() {
		return getDeviceType().getDeviceName();
	}

	@Override
	public String getDefaultHostname() {
		// For example, ID 7 gives "ap-7"; ID 0, which loadId uses when no ID is stored, gives the
		// fixed name.
		if (getId() > 0) {
			return String.format("ap-%d", getId());
		} else {
			return "welrilix-ap";
		}
	}
}
