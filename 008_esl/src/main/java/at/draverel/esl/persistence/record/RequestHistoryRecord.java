/*
 * Holds the details of one handled request: its time, method, URI, remote address, user agent,
 * elapsed time, status, principal, auth scheme and error message. Each getter marked @Serialize is
 * a property to serialize, and those also marked @Displayable get a column name and width, all
 * with width 5. The static getDatasetPermissions maps each of five roles to the permission object
 * that applies to these records.
 */
package at.draverel.esl.persistence.record;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.authentication.NoPermissions;
import at.draverel.esl.authentication.QueryPermissions;
import at.draverel.esl.persistence.annotation.Displayable;
import at.draverel.esl.persistence.annotation.Serialize;
import at.draverel.toolkit.authentication.Role;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

public class RequestHistoryRecord extends BaseRecord {
  
  /**
   * Builds a new HashMap on every call, so a caller can change the returned map without affecting
   * other callers. SYSTEM, ADMIN, USER and READONLY all get QueryPermissions.INSTANCE, while NONE
   * gets NoPermissions.INSTANCE. A role not listed here returns null from get.
   */
  public static Map<Role, DatasetPermissions> getDatasetPermissions() {
    Map<Role, DatasetPermissions> datasetPermissions = new HashMap<Role, DatasetPermissions>();
    datasetPermissions.put(Role.SYSTEM, QueryPermissions.INSTANCE);
    datasetPermissions.put(Role.ADMIN, QueryPermissions.INSTANCE);
    datasetPermissions.put(Role.USER, QueryPermissions.INSTANCE);
    datasetPermissions.put(Role.READONLY, QueryPermissions.INSTANCE);
    datasetPermissions.put(Role.NONE, NoPermissions.INSTANCE);
    return datasetPermissions;
  }
  
  /**
   * Boxed Long, so the id can be null, for example before it is assigned through setId.
   */
  private Long id;
  private DateTime timestamp;
  private String method;
  private String uri;
  private String remoteAddress;
  private long elapsedTime;
  private int status;
  private String principal;
  private String authScheme;
  private String userAgent;
  private String errorMessage;
  
  /**
   * The parameter order differs from the field order: userAgent comes right after remoteAddress
   * and before elapsedTime. Callers passing arguments by position must follow this order.
   */
  public RequestHistoryRecord(Long id, DateTime timestamp, String method, String uri,
      String remoteAddress, String userAgent, long elapsedTime, int status, String principal, String authScheme, String errorMessage) {
    this.id = id;
    this.timestamp = timestamp;
    this.method = method;
    this.uri = uri;
    this.remoteAddress = remoteAddress;
    this.userAgent = userAgent;
    this.elapsedTime = elapsedTime;
    this.status = status;
    this.principal = principal;
    this.authScheme = authScheme;
    this.errorMessage = errorMessage;
  }
  
  @Serialize
  public Long getId() {
    return this.id;
  }

  public void setId(Long id) {
    this.id = id;
  }
  
  /**
   * Getter for the unique identifier of the data record.
   */
  public String getIdentifier() {
    // Throws NullPointerException while id is still null, so call this only after an id has been
    // set.
    return id.toString();
  }

  /**
   * Getter for the description of the data record.
   */
  public String getName() {
    // The URI doubles as the record's description, so this returns the same value as getUri.
    return this.uri;
  }
  
  @Serialize
  @Displayable(name = "Timestamp", width = 5)
  public DateTime getTimestamp() {
    return this.timestamp;
  }

  public void setTimestamp(DateTime timestamp) {
    this.timestamp = timestamp;
  }

  @Serialize
  @Displayable(name = "Method", width = 5)
  public String getMethod() {
    return this.method;
  }

  public void setMethod(String method) {
    this.method = method;
  }

  @Serialize
  @Displayable(name = "URI", width = 5)
  public String getUri() {
    return this.uri;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  @Serialize
  @Displayable(name = "Remote Address", width = 5)
  public String getRemoteAddress() {
    return this.remoteAddress;
  }

  public void setRemoteAddress(String remoteAddress) {
    this.remoteAddress = remoteAddress;
  }
  
  @Serialize
  @Displayable(name = "User-Agent", width = 5)
  public String getUserAgent() {
    return userAgent;
  }

  public void setUserAgent(String userAgent) {
    this.userAgent = userAgent;
  }
  
  /**
   * Stored as a primitive long, so a missing value cannot be null and shows as a number.
   */
  @Serialize
  @Displayable(name = "Elapsed Time", width = 5)
  public long getElapsedTime() {
    return this.elapsedTime;
  }

  public void setElapsedTime(long elapsedTime) {
    this.elapsedTime = elapsedTime;
  }

  /**
   * Stored as a primitive int, so the status defaults to a number rather than null.
   */
  @Serialize
  @Displayable(name = "HTTP Status", width = 5)
  public int getStatus() {
    return this.status;
  }

  public void setStatus(int status) {
    this.status = status;
  }
  
  @Serialize
  @Displayable(name = "Principal", width = 5)
  public String getPrincipal() {
    return principal;
  }
  
  public void setPrincipal(String principal) {
    this.principal = principal;
  }
  
  @Serialize
  @Displayable(name = "Auth Scheme", width = 5)
  public String getAuthScheme() {
    return this.authScheme;
  }

  public void setAuthScheme(String authScheme) {
    this.authScheme = authScheme;
  }
  
  @Serialize
  @Displayable(name = "Error Message", width = 5)
  public String getErrorMessage() {
    return errorMessage;
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }
  
}
