package at.draverel.esl.admin.platform;

import at.draverel.esl.admin.platform.config.DeviceMode;
import at.draverel.esl.admin.platform.config.storage.PlatformStorage;
import at.draverel.esl.core.accesspoint.AccessPointModel;
import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.core.accesspoint.AccessPointTypeMapping;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.security.Password;
import at.draverel.toolkit.xml.SerializeException;

/**
 * Relies on the superclass constructor calling reload(), which is overridden here, before this
 * class's own constructor body runs. The fields below must therefore stay without initializers, or
 * those initializers would overwrite the values just loaded.
 */
public class DefaultAccessPointSystemAttributes extends DefaultSystemAttributes implements
        AccessPointSystemAttributes {

  private static final String DEVICE_NAME_AP_2020 = "Acme Access Point AP-2020";
  private static final String SYSTEM_PASSWORD = "system.password";
  private static final String SYSTEM_DEFAULT_PASSWORD = "system.default.password";
  private static final String SYSTEM_FORBID_JOIN = "system.forbid-join";
  private static final String SYSTEM_MODEL = "system.model";

  private Password password;
  private Password defaultPassword;
  private boolean forbidJoin;
  private AccessPointModel deviceModel;

  /**
   * Loads all system properties from persistent storage.
   *
   * @param platformStorage      The platform storage to use for lookup of the system properties.
   * @param failOnMissingApId    If true, initialization fails when no device ID is stored.
   * @param initialDeviceMode    The device mode to initialize for.
   * @see DefaultSystemAttributes#DefaultSystemAttributes(PlatformStorage, boolean, DeviceMode)
   */
  public DefaultAccessPointSystemAttributes(final PlatformStorage platformStorage,
                                            boolean failOnMissingApId, DeviceMode initialDeviceMode) throws SerializeException, InitializationException {
    super(platformStorage, failOnMissingApId, initialDeviceMode);
  }

  /**
   * Forces a reload of the system attributes from the storage.
   */
  @Override
  public void reload() throws SerializeException, InitializationException {
    // Must run first: the device model default below depends on the device mode that the
    // superclass loads.
    super.reload();
    loadPassword();
    loadDefaultPassword();
    loadForbidJoin();
    // The stored model wins. Without one, ACCESSPOINT mode defaults to the 2010 model and every
    // other mode to the 2018 model.
    loadDeviceModel( getDeviceMode()==DeviceMode.ACCESSPOINT ? AccessPointModel.ACCESSPOINT_2010 : AccessPointModel.ACCESSPOINT_2018);
  }

  /**
   * The type of device this system describes.
   *
   * @return The device type.
   */
  @Override
  public synchronized AccessPointType getDeviceType() {
    return AccessPointTypeMapping.getType(getId());
  }

  /**
   * The system password.
   *
   * @return The system password.
   */
  @Override
  public synchronized Password getPassword() {
    return password;
  }

  /**
   * The default system password.
   *
   * @return The default system password.
   */
  @Override
  public synchronized Password getDefaultPassword() {
    return defaultPassword;
  }

  public synchronized void setDefaultPassword(Password defaultPassword) throws Exception {
    if (defaultPassword == null) {
      throw new IllegalArgumentException();
    }
    // Persist first and assign after, so a failed save leaves the in-memory password unchanged.
    // Only the salted hash is written to storage.
    save(SYSTEM_DEFAULT_PASSWORD, defaultPassword.getSaltedHash());
    this.defaultPassword = defaultPassword;
  }

  /**
   * Changes the system password.
   *
   * @param password The new system password. Previous password will be lost.
   */
  @Override
  public synchronized void setPassword(Password password) throws Exception {
    if (password == null) {
      throw new IllegalArgumentException();
    }
    // Same order as the default password: the new value is held in memory only after the salted
    // hash was saved.
    save(SYSTEM_PASSWORD, password.getSaltedHash());
    this.password = password;
  }

  /**
   * Loads the system password from the storage.
   */
  private void loadPassword() throws SerializeException, InitializationException {
    Password pw = load(SYSTEM_PASSWORD, Password.class);
    // With no stored password, a password built from a fixed plain value is used. Nothing is
    // written back to storage.
    if (pw == null) {
      try {
        pw = Password.createFromPlainPassword("admin");
      } catch (Exception e) {
        //Should never happen
        throw new InitializationException(e, "Could not create default password");
      }
    }
    password = pw;
  }

  /**
   * Loads the default system password from the storage.
   */
  @Override
  public void loadDefaultPassword() throws SerializeException, InitializationException {
    Password pw = load(SYSTEM_DEFAULT_PASSWORD, Password.class);
    // Same fallback as the system password, kept separate so the two keys can hold different
    // values.
    if (pw == null) {
      try {
        pw = Password.createFromPlainPassword("admin");
      } catch (Exception e) {
        //Should never happen
        throw new InitializationException(e, "Could not create default password");
      }
    }
    defaultPassword = pw;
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
   * Unlike the other loaders, a value that fails to parse is swallowed and treated as "join
   * allowed" (false) rather than failing reload.
   */
  private void loadForbidJoin() {
    try {
      Boolean b = load(SYSTEM_FORBID_JOIN, Boolean.class);
      forbidJoin = (b != null) ? b.booleanValue() : false;
    } catch (SerializeException e) {
      forbidJoin = false;
    }
  }

  private void loadDeviceModel(AccessPointModel defaultDeviceModel) throws SerializeException {
    // A parse failure propagates here, so a corrupt stored model aborts reload.
    AccessPointModel mdl = load(SYSTEM_MODEL, AccessPointModel.class);
    if (mdl == null) {
      mdl = defaultDeviceModel;
    }
    deviceModel = mdl;
  }

  @Override
  public String getDeviceTypeName() {
    // In ACCESSPOINT_2018 mode the name comes from the model, with the model appended in
    // parentheses when it is not the 2018 model. Other modes take the name from the type mapped
    // from the ID.
    if (getDeviceMode() == DeviceMode.ACCESSPOINT_2018) {
      if (getDeviceModel() == AccessPointModel.ACCESSPOINT_2018) {
        return DEVICE_NAME_AP_2020;
      } else {
        return String.format("%s (%s)", DEVICE_NAME_AP_2020, getDeviceModel().toString());
      }
    } else {
      return getDeviceType().getDeviceName();
    }
  }

  @Override
  public String getDefaultHostname() {
    return createDefaultHostname(getId());
  }

  public static String createDefaultHostname(int id) {
    // Maps an ID to a hostname, for example 42 gives "ap-42". Zero (no stored ID) or a negative
    // value gives the fixed name.
    if (id > 0) {
      return String.format("ap-%d", id);
    } else {
      return "acme-ap";
    }
  }

  public synchronized void setDeviceModel(AccessPointModel accessPointModel) throws SerializeException {
    if (accessPointModel == null) {
      throw new IllegalArgumentException();
    }
    save(SYSTEM_MODEL, accessPointModel);
    deviceModel = accessPointModel;
  }

  @Override
  public AccessPointModel getDeviceModel() {
    return deviceModel;
  }
}
