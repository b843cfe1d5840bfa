/*
 * Declares the config fields that every basic provisioning holder uses. All of them are made by
 * one ConfigFieldCreator, so they share one group id. Each create call also appends its field to
 * FIELDS, so FIELDS lists them in declaration order, and BasicConfigHolder builds its field map
 * from that list.
 */
package at.draverel.esl.server.provisioning.field;

import java.util.LinkedList;
import java.util.List;

/**
 * List of {@link ConfigField}s applicable for all provisioning use cases.
 *
 */
public class BasicFields {

    /**
     * FIELDS and CREATOR must stay above the field constants. Static initializers run in textual
     * order, so if they were moved below, create would run while both are still null.
     */
    public static final List<ConfigField> FIELDS = new LinkedList<ConfigField>();
    private static final ConfigFieldCreator CREATOR = new ConfigFieldCreator();

    private static ConfigField create(final String name, final ConfigFieldType type) {
        final ConfigField cf = CREATOR.createField(name, type);
        FIELDS.add(cf);
        return cf;
    }

    public static final ConfigField AP_ID = create("AP_ID", ConfigFieldType.INTEGER);
    public static final ConfigField WIRELESS_CHANNEL = create("WIRELESS_CHANNEL_SET", ConfigFieldType.CHANNEL);
    public static final ConfigField PORT = create("PORT", ConfigFieldType.INTEGER);
    public static final ConfigField HOSTNAME = create("HOSTNAME", ConfigFieldType.STRING);

    public static final ConfigField IP_ADDRESS = create("IP_ADDRESS", ConfigFieldType.STRING);
    public static final ConfigField SUBNET_MASK = create("SUBNET_MASK", ConfigFieldType.STRING);
    public static final ConfigField GATEWAY_ADDRESS = create("GATEWAY_ADDRESS", ConfigFieldType.STRING);
    public static final ConfigField DNS_ADDRESS = create("DNS_ADDRESS", ConfigFieldType.STRING);
}
