/*
 * Defines the Welrilix access point configuration fields. Each call to create builds a typed field
 * through CREATOR and appends it to FIELDS, so FIELDS lists the fields in declaration order.
 */
package at.draverel.esl.server.provisioning.welrilix;

import at.draverel.esl.server.provisioning.field.ConfigField;
import at.draverel.esl.server.provisioning.field.ConfigFieldCreator;
import at.draverel.esl.server.provisioning.field.ConfigFieldType;

import java.util.LinkedList;
import java.util.List;

/**
 * access point field definitions
 */
public class WelrilixFields {
    /**
     * This list is filled as the static initializers below run, so it and CREATOR must stay above
     * them, since initialization follows textual order.
     */
    static final List<ConfigField> FIELDS = new LinkedList<ConfigField>();
    private static final ConfigFieldCreator CREATOR = new ConfigFieldCreator();

    private static ConfigField create(String name, ConfigFieldType type) {
        ConfigField cf = CREATOR.createField(name, type);
        FIELDS.add(cf);
        return cf;
    }

    public static final ConfigField AUTO_CONFIG_ENABLED				= create("AUTO_CONFIG_ENABLED",     ConfigFieldType.BOOL);
    public static final ConfigField THINAP_MODE_ENABLED				= create("THINAP_MODE_ENABLED",     ConfigFieldType.BOOL);

    /**
     * Discovery fills the outbound field only for thin-mode access points, and fills the APC
     * address and port only when outbound mode is also on.
     */
    public static final ConfigField OUTBOUND_MODE_ENABLED			= create("OUTBOUND_MODE_ENABLED",   ConfigFieldType.BOOL);
    public static final ConfigField APC_ADDRESS	                 	= create("APC_ADDRESS",             ConfigFieldType.STRING);
    public static final ConfigField APC_PORT			            = create("APC_PORT",            	ConfigFieldType.INTEGER);

    /**
     * These fields are package-private, unlike the ones above, so only classes in this package can
     * refer to them.
     */
    static final ConfigField IS_SSL_ENABLED                         = create("IS_SSL_ENABLED",          ConfigFieldType.BOOL);
    static final ConfigField IS_TLS_ENABLED                         = create("IS_TLS_ENABLED",          ConfigFieldType.BOOL);

    static final ConfigField WEB_USERNAME                           = create("WEB_USERNAME",            ConfigFieldType.STRING);
    static final ConfigField WEB_PASSWORD                           = create("WEB_PASSWORD",            ConfigFieldType.STRING);
}
