/*
 * Declares this module's configuration fields as typed constants and, while building each one,
 * appends it to a shared list, so callers can use one field directly or iterate over all eight in
 * declaration order.
 */
package at.draverel.esl.server.provisioning.lancom;

import at.draverel.esl.server.provisioning.field.ConfigField;
import at.draverel.esl.server.provisioning.field.ConfigFieldCreator;
import at.draverel.esl.server.provisioning.field.ConfigFieldType;

import java.util.LinkedList;
import java.util.List;

public class LancomFields {

	/**
	 * Must stay declared above the constants: static initializers run top to bottom, so create()
	 * would otherwise add to a null list.
	 */
	public static final List<ConfigField> FIELDS = new LinkedList<ConfigField>();

	private static final ConfigFieldCreator CREATOR = new ConfigFieldCreator();

	/**
	 * Builds one field and registers it in FIELDS as a side effect.
	 */
	private static ConfigField create(String name, ConfigFieldType type) {
		ConfigField cf = CREATOR.createField(name, type);
		FIELDS.add(cf);
		return cf;
	}

	/**
	 * Reordering these lines reorders FIELDS.
	 */
	public static final ConfigField DEVICE_NAME = create("DEVICE_NAME", ConfigFieldType.STRING);
	public static final ConfigField SERIAL_NUMBER = create("SERIAL_NUMBER", ConfigFieldType.STRING);
	public static final ConfigField CONTROLLER_IP = create("CONTROLLER_IP", ConfigFieldType.STRING);
	public static final ConfigField SSH_PORT = create("SSH_PORT", ConfigFieldType.INTEGER);
	public static final ConfigField HTTP_PORT = create("HTTP_PORT", ConfigFieldType.INTEGER);
	public static final ConfigField HTTPS_PORT = create("HTTPS_PORT", ConfigFieldType.INTEGER);
	public static final ConfigField WE_PAPER_MODULE_OPERATING = create("WE_PAPER_MODULE_OPERATING",
			ConfigFieldType.BOOL);
	public static final ConfigField AUTHENTICATION_SUCCESSFUL = create("AUTHENTICATION_SUCCESSFUL",
			ConfigFieldType.BOOL);

}
