/*
 * Defines the fields that the re-init holder uses. Each call to create builds a typed field
 * through CREATOR and appends it to FIELDS, so FIELDS fills up as the static initializers run.
 */
package at.draverel.esl.server.provisioning.welrilix;

import at.draverel.esl.server.provisioning.field.ConfigField;
import at.draverel.esl.server.provisioning.field.ConfigFieldCreator;
import at.draverel.esl.server.provisioning.field.ConfigFieldType;

import java.util.LinkedList;
import java.util.List;

public class ReinitFields {
	
	static final List<ConfigField> FIELDS = new LinkedList<ConfigField>();
	private static final ConfigFieldCreator CREATOR = new ConfigFieldCreator();
	
	private static ConfigField create(final String name, final ConfigFieldType type) {
		final ConfigField cf = CREATOR.createField(name, type);
		FIELDS.add(cf);
		return cf;
	}
	
	/**
	 * This must stay below FIELDS and CREATOR, because static initializers run in textual order
	 * and create needs both to be non-null.
	 */
	public static final ConfigField USE_THIN_MODE = create("USE_THIN_MODE", ConfigFieldType.BOOL);

}
