/*
 * Registry of the two boolean config fields shared by the USB settings. Each constant registers
 * itself in FIELDS through create, so FIELDS lists them in declaration order and
 * CommonConfigHolder is built over that list.
 */
package at.draverel.esl.server.provisioning.usb;

import at.draverel.esl.server.provisioning.field.ConfigField;
import at.draverel.esl.server.provisioning.field.ConfigFieldCreator;
import at.draverel.esl.server.provisioning.field.ConfigFieldType;

import java.util.LinkedList;
import java.util.List;

public class CommonFields {
    final static List<ConfigField> FIELDS = new LinkedList<>();

    /**
     * FIELDS and CREATOR must stay declared above the constants: static initializers run in
     * textual order, and create would otherwise see null.
     */
    private final static ConfigFieldCreator CREATOR = new ConfigFieldCreator();

    private static ConfigField create(String name, ConfigFieldType type) {
        ConfigField cf = CREATOR.createField(name, type);
        FIELDS.add(cf);
        return cf;
    }

    final static ConfigField USE_THIN_MODE = create("USE_THIN_MODE", ConfigFieldType.BOOL);
    final static ConfigField USE_OUTBOUND_MODE = create("USE_OUTBOUND_MODE", ConfigFieldType.BOOL);
}
