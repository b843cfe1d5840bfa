package at.draverel.esl.server.provisioning.field;

import at.draverel.esl.core.WirelessChannel;

/**
 * Types of Config Fields which types must be supported.
 */
public enum ConfigFieldType {
	/**
	 * Each constant names the Java class that values of this type hold.
	 */
	INTEGER(Integer.class), 
	CHANNEL(WirelessChannel.class), 
	STRING(String.class), 
	BOOL(Boolean.class);
	
	private Class<?> actualClass;
	
	ConfigFieldType(Class<?> clazz) {
		this.actualClass = clazz;
	}
	
	public Class<?> getActualClass() {
		return this.actualClass;
	}
}
