/*
 * Holds what the server knows about one access point: its addresses, connection status, firmware
 * version, radio channel and the runtime flags used while its service is brought up. A record
 * comes either from one of the two factories, which stamp the update time and set the status to
 * OFFLINE or DISCOVERED, or from the no-argument constructor followed by setters. When a service
 * status arrives, setServiceStatus copies the device's reported hostname, serial, channel, server,
 * auto-config flag and version onto the record. Getters marked @Serialize and @Displayable feed
 * the persistence and display layers. The service flags, isNew and the discovery time carry
 * neither annotation.
 */
package at.draverel.esl.persistence.record;

import at.draverel.esl.accesspoint.AccessPointServiceStatus;
import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.authentication.FullPermissions;
import at.draverel.esl.authentication.NoPermissions;
import at.draverel.esl.authentication.QueryPermissions;
import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.persistence.annotation.Displayable;
import at.draverel.esl.persistence.annotation.Serialize;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.authentication.Role;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

public class AccessPointInfo extends BaseRecord {

  private String name;
  /**
   * Boxed, so it is null on a record built by the no-argument constructor until setId or
   * setAccessPointId runs, and getId then throws NullPointerException on unboxing.
   */
  private Integer accessPointId;
  private String serial;
  private String address;
  private WirelessChannel channel;
  private ConnectionStatus connectionStatus;
  private Version version;
  private DateTime updateTime;
  private Boolean autoConfig;
  private String server;
  private String apAddress;
  private String managementAddress;
  private String protocol;
  private String typeIdentifier;
  private Integer localPort;
  private boolean serviceToBeInitialized;
  private boolean serviceInitialized;
  /**
   * Starts true for every new instance, and only setNotNew clears it.
   */
  private boolean isNew = true;
  /**
   * Taken when either constructor runs, so it records when this object was created, not when the
   * device was last seen. There is no setter.
   */
  private long discoveryTime = System.currentTimeMillis();

  private AccessPointServiceStatus serviceStatus;

  /**
   * Builds a fresh map on each call. Only SYSTEM may change access point records; ADMIN, USER and
   * READONLY may only query, and NONE gets nothing. Any role other than these five gets null from
   * the map's get.
   */
  public static Map<Role, DatasetPermissions> getDatasetPermissions() {
    Map<Role, DatasetPermissions> datasetPermissions = new HashMap<Role, DatasetPermissions>();
    datasetPermissions.put(Role.SYSTEM, FullPermissions.INSTANCE);
    datasetPermissions.put(Role.ADMIN, QueryPermissions.INSTANCE);
    datasetPermissions.put(Role.USER, QueryPermissions.INSTANCE);
    datasetPermissions.put(Role.READONLY, QueryPermissions.INSTANCE);
    datasetPermissions.put(Role.NONE, NoPermissions.INSTANCE);
    return datasetPermissions;
  }

  /**
   * An offline record has no version, and is stamped with the current time. The address is the
   * one the server talks to, the access point address the device's own.
   */
  public static AccessPointInfo createOffline(int id, ServiceAddress address, ServiceAddress apAddress, ServiceAddress managementAddress, boolean autoConfig) {
    // Version is null because nothing has been read from the device yet. apAddress must not be
    // null, since toString is called on it, while a null managementAddress stays null.
    AccessPointInfo info = new AccessPointInfo(id, address, ConnectionStatus.OFFLINE, null, DateTime.now(), autoConfig);
    info.apAddress = apAddress.toString();
    info.managementAddress = (managementAddress != null) ? managementAddress.toString() : null;
    return info;
  }

  public static AccessPointInfo createDiscovered(int id, ServiceAddress address, ServiceAddress managementAddress, Version version, Boolean autoConfig) {
    AccessPointInfo info = new AccessPointInfo(id, address, ConnectionStatus.DISCOVERED, version, DateTime.now(), autoConfig);
    // A discovered device is reached at the address it was found on, so the server address and the
    // access point address hold the same string.
    info.apAddress = address.toString();
    info.managementAddress = (managementAddress != null) ? managementAddress.toString() : null;
    return info;
  }

  public AccessPointInfo() {

  }

  /**
   * Reached only from the two factories. The name stays null until setName or setServiceStatus
   * fills it, and the service address is kept only as its string form.
   */
  private AccessPointInfo(int accessPointId, ServiceAddress serviceAddress, ConnectionStatus connectionStatus, Version version, DateTime updateTime, Boolean autoConfig) {
    this.accessPointId = accessPointId;
    this.name = null;
    this.address = serviceAddress.toString();
    this.connectionStatus = connectionStatus;
    this.version = version;
    this.updateTime = updateTime;
    this.autoConfig = autoConfig;
  }

  @Serialize
  public Long getId() {
    // Widens the Integer id to Long and throws NullPointerException if no id was ever set.
    return accessPointId.longValue();
  }

  public void setId(Long id) {
    // intValue keeps only the low 32 bits, so a Long of 2147483648 becomes -2147483648. A null
    // argument throws NullPointerException.
    this.accessPointId = id.intValue();
  }

  public String getIdentifier() {
    // The hostname serves as identifier, so this is null until a name or a non-null service status
    // has been set.
    return name;
  }

  @Displayable(name = "AP ID", width = 2, order = 1)
  @Serialize
  public Integer getAccessPointId() {
    return accessPointId;
  }

  public void setAccessPointId(Integer accessPointId) {
    this.accessPointId = accessPointId;
  }

  @Displayable(name = "Hostname", width = 4, order = 2)
  @Serialize
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Displayable(name = "Serial", width = 4, order = 3)
  @Serialize
  public String getSerial() {
    return serial;
  }

  public void setSerial(String serial) {
    this.serial = serial;
  }

  @Serialize
  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  @Displayable(name = "Server", width = 4, order = 4)
  @Serialize
  public String getServer() {
    return server;
  }

  public void setServer(String server) {
    this.server = server;
  }

  @Displayable(name = "Channel", width = 2, filter = false, order = 5)
  @Serialize
  public WirelessChannel getChannel() {
    return channel;
  }

  public void setChannel(WirelessChannel channel) {
    this.channel = channel;
  }

  @Displayable(name = "Status", width = 4, order = 90)
  @Serialize
  public ConnectionStatus getConnectionStatus() {
    return connectionStatus;
  }

  public void setConnectionStatus(ConnectionStatus connectionStatus) {
    this.connectionStatus = connectionStatus;
  }

  /**
   * All three checks delegate to connectionStatus, which is null on a record from the no-argument
   * constructor until setConnectionStatus runs; until then they throw NullPointerException.
   */
  public boolean isOnline() {
    return connectionStatus.isOnline();
  }

  public boolean isOffline() {
    return connectionStatus.isOffline();
  }

  public boolean isDiscovered() {
    return connectionStatus.isDiscovered();
  }

  @Displayable(name = "Auto Config", width = 2, filter = false, order = 10)
  @Serialize
  public Boolean getAutoConfig() {
    return autoConfig;
  }

  public void setAutoConfig(Boolean autoConfig) {
    this.autoConfig = autoConfig;
  }

  @Displayable(name = "Version", width = 2, filter = false, order = 11)
  @Serialize
  public Version getVersion() {
    return version;
  }

  public void setVersion(Version version) {
    this.version = version;
  }

  @Displayable(name = "Last Update", width = 4, filter = false, order = 12)
  @Serialize
  public DateTime getUpdateTime() {
    return updateTime;
  }

  public void setUpdateTime(DateTime updateTime) {
    this.updateTime = updateTime;
  }

  /**
   * The access point's own address; getAddress is the one the server uses, which differs for a
   * thin access point served locally.
   */
  public String getApAddress() {
    return apAddress;
  }

  public void setApAddress(String apAddress) {
    this.apAddress = apAddress;
  }

  @Serialize
  public String getManagementAddress() {
    return managementAddress;
  }

  public void setManagementAddress(String managementAddress) {
    this.managementAddress = managementAddress;
  }

  @Displayable(name = "Protocol", width = 2, filter = false, order = 13)
  @Serialize
  public String getProtocol() {
    return protocol;
  }

  public void setProtocol(String protocol) {
    this.protocol = protocol;
  }

  /**
   * The device type the access point reports, e.g. a LANCOM model name; null when unknown.
   */
  @Serialize
  public String getTypeIdentifier() {
    return typeIdentifier;
  }

  public void setTypeIdentifier(String typeIdentifier) {
    this.typeIdentifier = typeIdentifier;
  }

  public Integer getLocalPort() {
    return localPort;
  }

  public void setLocalPort(Integer localPort) {
    this.localPort = localPort;
  }

  public boolean isServiceToBeInitialized() {
    return serviceToBeInitialized;
  }

  public void setServiceToBeInitialized(boolean serviceToBeInitialized) {
    this.serviceToBeInitialized = serviceToBeInitialized;
  }

  public boolean isServiceInitialized() {
    return serviceInitialized;
  }

  public void setServiceInitialized(boolean serviceInitialized) {
    this.serviceInitialized = serviceInitialized;
  }

  /**
   * True until a discovery module has reported this record once.
   */
  public boolean isNew() {
    return isNew;
  }

  /**
   * One-way switch: once it is called, isNew stays false for the life of this object.
   */
  public void setNotNew() {
    this.isNew = false;
  }

  /**
   * When this record was created, in milliseconds since the epoch.
   */
  public long getDiscoveryTime() {
    return discoveryTime;
  }

  public AccessPointServiceStatus getServiceStatus() {
    return serviceStatus;
  }

  /**
   * A non-null status overwrites the six reported fields and stamps updateTime with the current
   * time, replacing values set earlier by setters or factories. Passing null only clears
   * serviceStatus and leaves the values copied earlier in place.
   */
  public void setServiceStatus(AccessPointServiceStatus serviceStatus) {
    this.serviceStatus = serviceStatus;
    if (serviceStatus != null) {
      name = serviceStatus.getHostname();
      serial = serviceStatus.getSerial();
      channel = serviceStatus.getChannel();
      server = serviceStatus.getServer();
      autoConfig = serviceStatus.isAutoConfig();
      version = serviceStatus.getVersion();
      updateTime = DateTime.now();
    }
  }

}
