/*
 * Parses a config-update response from its text headers: a required response code and optional
 * lists of fields that failed to parse or update. Each recognized header is stored, then its key's
 * bit is set in fieldSet by index, even when its value was rejected; unknown headers are only
 * logged.
 */
package at.draverel.toolkit.tcp.thinap.text;

import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.thinap.TextHelper;
import at.draverel.toolkit.tcp.thinap.ThinAPPacketIdentifier;

import java.util.ArrayList;
import java.util.List;

public class ConfigUpdateResponsePacket extends ThinAPTextPacket {

	 private static ESLLogger logger = ESLLogger.getLogger(ConfigUpdateResponsePacket.class);
    private ConfigResponseCode responseCode;
    private String[] parseErrorFields;
    private String[] updateErrorFields;



    /**
     * Each key's idx is the KEYS size before it is added, so RESPONSE_CODE gets 0,
     * PARSE_ERROR_FIELDS 1 and UPDATE_ERROR_FIELDS 2; KEYS is declared first, so it exists when
     * the constants are built.
     */
    private static class Key extends AbstractKey {
        private static final List<AbstractKey> KEYS = new ArrayList<>(3);

        static final Key RESPONSE_CODE = new Key("Response-Code");
        static final Key PARSE_ERROR_FIELDS = new Key("Parse-Error-Fields", true);
        static final Key UPDATE_ERROR_FIELDS = new Key("Update-Error-Fields", true);

        protected Key(String key) {
            super(key);
            KEYS.add(this);
        }

        protected Key(String key, boolean optional) {
            super(key, optional);
            KEYS.add(this);
        }

        @Override
		public int getNextIdx() {
            return KEYS.size();
        }
    }

    public ConfigUpdateResponsePacket() {
        super(ThinAPPacketIdentifier.CONFIG_UPDATE_RESPONSE, Key.KEYS);
    }

    @Override
    public void setTextHeader(String key, String value) {

			Key currentKey = null; 

			if (Key.RESPONSE_CODE.getKey().equals(key)) {

				this.responseCode = ConfigResponseCode.from(value);
				currentKey = Key.RESPONSE_CODE;
				// An unknown code leaves responseCode null and reports the line through
				// headerLineFailed.
				if (responseCode == null) {
					headerLineFailed();
				}
			} else if (Key.PARSE_ERROR_FIELDS.getKey().equals(key)) {

				this.parseErrorFields = TextHelper.splitUp(value);
				currentKey = Key.PARSE_ERROR_FIELDS;
				if (parseErrorFields == null) {
					headerLineFailed();
				}
			} else if (Key.UPDATE_ERROR_FIELDS.getKey().equals(key)) {

				this.updateErrorFields = TextHelper.splitUp(value);
				currentKey = Key.UPDATE_ERROR_FIELDS;
				if (updateErrorFields == null) {
					headerLineFailed();
				}
			} else {
				logger.info("Configuration packet contained header '%s' with value '%s' which was not parsed.", key, value);
			}
			if (currentKey != null) {
				fieldSet.set(currentKey.idx, true);
			}
		}
		

    public ConfigResponseCode getResponseCode() {
        return responseCode;
    }

	 public String[] getParseErrorFields() {
		 // An absent list reads as a one-element array holding none, so callers never get null.
		 return parseErrorFields != null ? parseErrorFields : new String[] {"none"};
    }

    public String[] getUpdateErrorFields() {
        return updateErrorFields != null ? updateErrorFields : new String[] {"none"};

    }
}
