/*
 * Declares the access-point view of system attributes: its device type, a current and a default
 * password, a flag that forbids joining, a password setter, and a way to reread the default
 * password from storage.
 */
package at.draverel.esl.admin.platform;

import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.security.Password;
import at.draverel.toolkit.xml.SerializeException;

public interface AccessPointSystemAttributes extends SystemAttributes {

	public AccessPointType getDeviceType();

	public Password getDefaultPassword();

	public Password getPassword();

	public boolean isForbidJoin();

	public void setPassword(Password password) throws Exception;

	public void loadDefaultPassword() throws SerializeException, InitializationException;
}
