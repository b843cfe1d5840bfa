/*
 * Declares the access point view of the stored system attributes: device type and model, a current
 * and a default password, and a join flag, on top of the general SystemAttributes.
 */
package at.draverel.esl.admin.platform;

import at.draverel.esl.core.accesspoint.AccessPointModel;
import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.security.Password;
import at.draverel.toolkit.xml.SerializeException;

public interface AccessPointSystemAttributes extends SystemAttributes {
  public AccessPointType getDeviceType();

  public AccessPointModel getDeviceModel();

  public void loadDefaultPassword() throws SerializeException, InitializationException;

  public Password getDefaultPassword();

  public Password getPassword();

  /**
   * In DefaultAccessPointSystemAttributes, null throws IllegalArgumentException, and the value is
   * saved before the field changes.
   */
  public void setPassword(Password password) throws Exception;

  public boolean isForbidJoin();
}
