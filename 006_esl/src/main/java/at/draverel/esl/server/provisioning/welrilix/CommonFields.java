/*
 * Registers the named, typed fields of the common access point configuration and collects them in
 * FIELDS in declaration order. Each constant is built through create, which both makes the field
 * and appends it to the list. So declaring a constant is enough to include it in the list
 * CommonConfigHolder passes to its base class.
 */
package at.draverel.esl.server.provisioning.welrilix;

import at.draverel.esl.server.provisioning.field.ConfigField;
import at.draverel.esl.server.provisioning.field.ConfigFieldCreator;
import at.draverel.esl.server.provisioning.field.ConfigFieldType;

import java.util.LinkedList;
import java.util.List;

public class CommonFields {
	/**
	 * This must stay above every create call. Static initializers run in textual order, so a later
	 * declaration would leave the list null when the first constant is built.
	 */
	static final List<ConfigField> FIELDS = new LinkedList<>();
        
        /**
         * The same ordering rule applies here: a creator declared later would still be null at the
         * first create call.
         */
        private static final ConfigFieldCreator CREATOR = new ConfigFieldCreator();
        /**
         * Every field it creates is appended, so any call beyond the constant declarations would
         * add extra entries to FIELDS.
         */
        private static ConfigField create(final String name, final ConfigFieldType type) {
            final ConfigField cf =  CREATOR.createField(name, type);
            FIELDS.add(cf);
            return cf;
        }
        
	static final ConfigField TIME_SYNC_ENABLED = create("TIME_SYNC_ENABLED", ConfigFieldType.BOOL);
	static final ConfigField TIME_SERVER = create("TIME_SERVER", ConfigFieldType.STRING);
	/**
	 * The string name need not equal the constant name; this one drops the _IN_MINUTES suffix.
	 */
	static final ConfigField TIME_SYNC_UPDATE_INTERVAL_IN_MINUTES = create("TIME_SYNC_UPDATE_INTERVAL", ConfigFieldType.INTEGER);

	static final ConfigField BROADCAST_ENABLED = create("BROADCAST_ENABLED", ConfigFieldType.BOOL);
	static final ConfigField BROADCAST_INTERVAL_IN_MIUTES = create("BROADCAST_INTERVAL", ConfigFieldType.INTEGER);
	static final ConfigField BROADCAST_PORT = create("BROADCAST_PORT", ConfigFieldType.INTEGER);

	static final ConfigField LOG_LEVEL = create("LOG_LEVEL", ConfigFieldType.STRING);
	static final ConfigField LOG_REMOTE_ENABLED = create("LOG_REMOTE_ENABLED", ConfigFieldType.BOOL);
	static final ConfigField LOG_REMOTE_PORT = create("LOG_REMOTE_PORT", ConfigFieldType.INTEGER);
	static final ConfigField LOG_REMOTE_ADDRESS = create("LOG_REMOTE_ADDRESS", ConfigFieldType.STRING);

	static final ConfigField MSP_RELAY_HOST = create("MSP_RELAY_HOST", ConfigFieldType.STRING);
	static final ConfigField MSP_RELAY_PORT = create("MSP_RELAY_PORT", ConfigFieldType.INTEGER);
	static final ConfigField MSP_USER = create("MSP_USER", ConfigFieldType.STRING);
	static final ConfigField MSP_PASSWORD = create("MSP_PASSWORD", ConfigFieldType.STRING);
	static final ConfigField MSP_DISCOVERY_PATH = create("MSP_DISCOVERY_PATH", ConfigFieldType.STRING);
	static final ConfigField MSP_UPLOAD_INTERVAL_IN_MINUTES = create("MSP_UPLOAD_INTERVAL", ConfigFieldType.INTEGER);

	static final ConfigField MSP_ENABLED = create("MSP_ENABLED", ConfigFieldType.BOOL);
	
	static final ConfigField USE_THIN_MODE = create("USE_THIN_MODE", ConfigFieldType.BOOL);
	static final ConfigField USE_THIN_SSL = create("USE_THIN_SSL", ConfigFieldType.BOOL);
	
	static final ConfigField USE_OUTBOUND_MODE = create("USE_OUTBOUND_MODE", ConfigFieldType.BOOL);
	
	/**
	 * These two names start with an underscore, unlike the others.
	 */
	static final ConfigField APC_ADDRESS = create("_APC_ADDRESS", ConfigFieldType.STRING);
	static final ConfigField APC_PORT = create("_APC_PORT", ConfigFieldType.INTEGER);

}
