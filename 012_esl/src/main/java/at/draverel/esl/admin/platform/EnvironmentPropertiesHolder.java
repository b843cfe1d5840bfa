/*
 * Process-wide slot for one shared EnvironmentProperties snapshot, swapped atomically;
 * getProperties returns null until setProperties has been called.
 */
package at.draverel.esl.admin.platform;

import java.util.concurrent.atomic.AtomicReference;

public class EnvironmentPropertiesHolder {

	private static AtomicReference<EnvironmentProperties> propertiesRef = new AtomicReference<EnvironmentProperties>(null);

	public static EnvironmentProperties getProperties() {
		return propertiesRef.get();
	}

	public static void setProperties(EnvironmentProperties newProperties) {
		propertiesRef.set(newProperties);
	}
}
