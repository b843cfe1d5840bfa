/*
 * Registers the config fields whose change requires Lancom access points to be reinitialized. Each
 * field made through create is also appended to FIELDS, which ReinitConfigHolder passes to its
 * base class.
 */
package at.draverel.esl.server.provisioning.lancom;

import at.draverel.esl.server.provisioning.field.ConfigField;
import at.draverel.esl.server.provisioning.field.ConfigFieldCreator;
import at.draverel.esl.server.provisioning.field.ConfigFieldType;

import java.util.LinkedList;
import java.util.List;

public class ReinitFields {

    static final List<ConfigField> FIELDS = new LinkedList<>();
    private static final ConfigFieldCreator CREATOR = new ConfigFieldCreator();

    private static ConfigField create(final String name, final ConfigFieldType type) {
        ConfigField cf = CREATOR.createField(name, type);
        FIELDS.add(cf);
        return cf;
    }

    /**
     * FIELDS and CREATOR are declared above, so static initialization has created them before this
     * call to create.
     */
    public static final ConfigField USE_TCP_THIN_MODE = create("USE_TCP_THIN_MODE", ConfigFieldType.BOOL);

}
