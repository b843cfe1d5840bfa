package at.draverel.esl.admin.platform;

import at.draverel.esl.admin.platform.config.DeviceMode;
import at.draverel.esl.admin.platform.config.storage.PlatformStorage;
import at.draverel.esl.core.accesspoint.AccessPointModel;
import at.draverel.esl.provisioning.ClaimId;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.security.Password;
import at.draverel.toolkit.xml.SerializeException;

/**
 * Default implementation of the {@link SystemAttributes}.
 */
public abstract class DefaultSystemAttributes implements SystemAttributes {

  private static final String SYSTEM_ID = "system.id";
  private static final String SYSTEM_SERIAL = "system.serial";
  private static final String SYSTEM_REVISION = "system.revision";
  private static final String SYSTEM_MODE = "system.mode";
  private static final String PROVISIONING_CLAIM_ID = "system.provisioning.claimid";

  private final PlatformStorage storage;
  private int id;
  private String serial;
  private int revision;
  private DeviceMode mode;
  private ClaimId claimId;
  private final boolean failOnMissingId;
  private final DeviceMode defaultDeviceMode;


  /**
   * Loads all system properties from persistent storage.
   *
   * @param platformStorage     The platform storage to use for lookup of the system properties.
   * @param failOnMissingId     If true a {@link InitializationException} will be thrown, if the loading of
   *                            the system attribute {@link SystemAttributes#getId()} failed.
   * @param initialDeviceMode   The device mode to initialize for.
   */
  public DefaultSystemAttributes(final PlatformStorage platformStorage,
                                 boolean failOnMissingId,
                                 DeviceMode initialDeviceMode) throws SerializeException, InitializationException {
    // These must be assigned before reload(), which reads them. Subclasses override reload() and
    // run their loaders here, before their own constructors.
    this.storage = platformStorage;
    this.failOnMissingId=failOnMissingId;
    this.defaultDeviceMode=initialDeviceMode;
    // The claim ID is loaded once, outside reload(), so a reload never regenerates it.
    this.claimId=loadOrCreateClaimId();
    reload();

  }

  private ClaimId loadOrCreateClaimId() throws SerializeException {
    String claimIdStr = load(PROVISIONING_CLAIM_ID, String.class);
    ClaimId claimId=null;
    // On first start a random claim ID is generated and persisted immediately, so later starts
    // reuse the same ID.
    if (claimIdStr == null) {
      claimId = ClaimId.generateRandomClaimId();
      save(PROVISIONING_CLAIM_ID, claimId.getClaimIdString());
    } else {
      claimId = ClaimId.fromString(claimIdStr);
    }
    return claimId;
  }

  /**
   * Forces a reload of the system attributes from the storage.
   */
  @Override
  public void reload() throws SerializeException, InitializationException {
    loadId(failOnMissingId);
    loadSerial();
    loadRevision();
    loadDeviceMode(defaultDeviceMode);
  }

  /**
   * The ID of the system.
   *
   * @return The ID.
   */
  @Override
  public synchronized int getId() {
    return this.id;
  }

  /**
   * The serial number of the system
   *
   * @return The serial number.
   */
  @Override
  public synchronized String getSerial() {
    return this.serial;
  }

  /**
   * The revision of the system
   *
   * @return The revision.
   */
  @Override
  public synchronized int getRevision() {
    return this.revision;
  }

  @Override
  public synchronized DeviceMode getDeviceMode() {
    return this.mode;
  }

  /**
   * Saves the system ID.
   *
   * @param id The new ID.
   * @see SystemAttributes#getId()
   */
  @Override
  public synchronized void setId(int id) throws SerializeException {
    if (id < 0) {
      throw new IllegalArgumentException();
    }
    // Saved before assigning, so a failed save leaves the in-memory value unchanged. The same
    // order is used by the other setters.
    save(SYSTEM_ID, id);
    this.id = id;
  }

  /**
   * Saves the system serial number.
   *
   * @param serial The new serial number.
   * @see SystemAttributes#getSerial()
   */
  @Override
  public synchronized void setSerial(String serial) throws SerializeException {
    if (serial == null) {
      throw new IllegalArgumentException();
    }
    save(SYSTEM_SERIAL, serial);
    this.serial = serial;
  }

  /**
   * Saves the system revision.
   *
   * @param revision The new revision.
   * @see SystemAttributes#getRevision()
   */
  @Override
  public synchronized void setRevision(int revision) throws SerializeException {
    if (revision < 0) {
      throw new IllegalArgumentException();
    }
    save(SYSTEM_REVISION, revision);
    this.revision = revision;
  }

  @Override
  public synchronized void setDeviceMode(DeviceMode mode) throws Exception {
    if (mode == null) {
      throw new IllegalArgumentException();
    }
    save(SYSTEM_MODE, mode);
    this.mode = mode;
  }

  /**
   * Loads the system ID from the storage.
   */
  private void loadId( boolean failOnMissingId) throws SerializeException, InitializationException {
    Integer idInt = load(SYSTEM_ID, Integer.class);
    // A missing ID is only fatal when requested. Otherwise it becomes 0, which the hostname
    // builders treat as "no ID".
    if ( idInt==null && failOnMissingId){
      throw new InitializationException("No device ID specified");
    }
    this.id = (idInt != null) ? idInt.intValue() : 0;
  }

  /**
   * Loads the system serial number from the storage.
   */
  private void loadSerial() throws SerializeException {
    String serialString = load(SYSTEM_SERIAL, String.class);
    // A missing serial becomes the empty string, so getSerial() does not return null after a load.
    this.serial = (serialString != null) ? serialString : "";
  }

  /**
   * Loads the system revision from the storage.
   */
  private void loadRevision() throws SerializeException {
    Integer revisionInt = load(SYSTEM_REVISION, Integer.class);
    this.revision = (revisionInt != null) ? revisionInt.intValue() : 0;
  }

  private void loadDeviceMode(DeviceMode defaultDeviceMode) throws SerializeException {
    DeviceMode deviceMode = load(SYSTEM_MODE, DeviceMode.class);
    if ( deviceMode==null ){
      deviceMode = defaultDeviceMode;
    }
    this.mode = deviceMode;
  }

  /**
   * Stores a key value pair inside the local storage.
   *
   * @param key   The key to store the value under.
   * @param value The value to store.
   * @throws SerializeException
   */
  protected void save(String key, Object value) throws SerializeException {
    // Every value is stored as its toString() form, so each type read by load() must parse back
    // from that form. Passwords are passed in as their salted hash.
    storage.storeKey(key, (value != null) ? value.toString() : null);
  }

  /**
   * Loads an object from persistent storage.
   *
   * @param key  The key to load the object for.
   * @param type The object type in which the object value should be parsed.
   * @return The object or null, if not found.
   * @throws SerializeException If the value could not be parsed or the type is not supported.
   */
  protected <T> T load(String key, Class<T> type) throws SerializeException {
    final String value = storage.queryKey(key);
    // A missing key yields null for every type. Callers supply their own defaults.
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
        // This never fails: any text other than "true", ignoring case, reads as false.
        return type.cast(Boolean.valueOf(value));
      } else if (type == DeviceMode.class) {
        return type.cast(DeviceMode.valueOf(value));
      } else if (type == Long.class) {
        return type.cast(Long.valueOf(value));
      } else if (type == AccessPointModel.class) {
        return type.cast(AccessPointModel.getFrom(value));
      }
    } catch (Exception e) {
      // Any parse error, such as a non-numeric integer or an unknown enum name, is wrapped
      // together with the key.
      throw new SerializeException(e, "Failed to parse storage key %s", key);
    }
    throw new SerializeException("Unsupported storage type %s for key %s", type.getName(), key);
  }

  @Override
  public ClaimId getClaimId() {
    return claimId;
  }

  @Override
  public void setClaimId(String claimId) throws Exception {
    // The string is parsed before saving, so a value ClaimId rejects is neither stored nor kept.
    // The field is set only after the save, so a failed save keeps the old id in memory too.
    ClaimId parsed = ClaimId.fromString(claimId);
    save(PROVISIONING_CLAIM_ID, parsed.getClaimIdString());
    this.claimId = parsed;
  }
}
