/*
 * Parses the headers of a configuration response into a response code, an initial slot and a set
 * of features. It also builds the bytes of outgoing success and error configuration responses.
 * Each header line is handed to setTextHeader, which matches the key, converts the value, calls
 * headerLineFailed on a bad value and sets the key's bit in the inherited fieldSet. The static
 * builders use no instance state and write a response line, headers and a closing blank line in
 * the text encoding.
 */
package at.draverel.toolkit.tcp.thinap.text;

import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.thinap.ResponseCode;
import at.draverel.toolkit.tcp.thinap.TextConstants;
import at.draverel.toolkit.tcp.thinap.TextHelper;
import at.draverel.toolkit.tcp.thinap.ThinAPPacketIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConfigurationResponsePacket extends ThinAPTextPacket {

    private static ESLLogger logger = ESLLogger.getLogger(ConfigurationResponsePacket.class);

    private ConfigResponseCode responseCode;

    private Integer initialSlot;

    /**
     * Built with the optional flag, so a response may carry no Feature line at all; it may also
     * carry several, each adding one feature.
     */
    private static final Key FEATURE = new Key(Keys.FEATURE, true);

    private final Set<Feature> featureSet = new HashSet<Feature>();

    /**
     * Each constructor appends the new instance to KEYS, so KEYS ends up holding every key this
     * packet recognises, in creation order.
     */
    private static class Key extends AbstractKey {

        private static final List<AbstractKey> KEYS = new ArrayList<AbstractKey>(2);
        static final Key RESPONSE_CODE = new Key(Keys.RESPONSE_CODE);
        static final Key INITIAL_SLOT = new Key(Keys.INITIAL_SLOT);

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

    public ConfigurationResponsePacket() {
        super(ThinAPPacketIdentifier.CONFIGURATION_RESPONSE, Key.KEYS);
    }

    @Override
    public void setTextHeader(final String key, final String value) {
        // A recognised key is marked present even when its value fails to convert; unknown keys
        // are only logged and leave fieldSet untouched.
        Key currentKey = null;
        if (Key.RESPONSE_CODE.getKey().equals(key)) {
            this.responseCode = ConfigResponseCode.from(value);
            currentKey = Key.RESPONSE_CODE;
            if (this.responseCode == null) {
                headerLineFailed();
            }
        } else if (Key.INITIAL_SLOT.getKey().equals(key)) {
            // The slot arrives in hexadecimal, the same form createSuccess writes.
            this.initialSlot = TextHelper.convertToIntFromHex(value);
            currentKey = Key.INITIAL_SLOT;
            if (this.initialSlot == null) {
                headerLineFailed();
            }
        } else if (FEATURE.getKey().equals(key)) {
            Feature feature = Feature.from(value);
            currentKey = FEATURE;
            if (feature == null) {
                headerLineFailed();
            } else {
                // Repeated Feature lines accumulate, and the same feature sent twice is kept once
                // by the set.
                this.featureSet.add(feature);
            }
        } else {
            logger.info("Configuration packet contained header '%s' with value '%s' which was not parsed.", key, value);
        }
        if (currentKey != null) {
            this.fieldSet.set(currentKey.idx, true);
        }
    }

    public ConfigResponseCode getResponseCode() {
        return this.responseCode;
    }

    public Integer getInitialSlot() {
        return this.initialSlot;
    }

    public static byte[] createSuccess(final int initialSlot, final Set<Feature> useableFeatures) {
        StringBuffer stb = new StringBuffer(128);
        stb.append(ThinAPTextPacketKind.RESPONSE).append("\r\n");
        TextHelper.addHeader(stb, Keys.MESSAGE_TYPE, "Configuration");
        TextHelper.addHeader(stb, Keys.RESPONSE_CODE, ResponseCode.SUCCESS.getText());
        // At least two uppercase hex digits: 10 is written as "0A" and 300 as "12C".
        TextHelper.addHeader(stb, Keys.INITIAL_SLOT, String.format("%02X", initialSlot));
        // One Feature header per feature, in the iteration order of the given set; an empty set
        // writes none.
        for (Feature feature : useableFeatures) {
            TextHelper.addHeader(stb, Keys.FEATURE, feature.getText());
        }
        stb.append("\r\n");
        byte[] messageData = stb.toString().getBytes(TextConstants.ENCODING);
        return messageData;
    }

    public static byte[] createError() {
        // Carries only the message type and the error code, with no slot and no features.
        StringBuffer stb = new StringBuffer(128);
        stb.append(ThinAPTextPacketKind.RESPONSE).append("\r\n");
        TextHelper.addHeader(stb, Keys.MESSAGE_TYPE, "Configuration");
        TextHelper.addHeader(stb, Keys.RESPONSE_CODE, ResponseCode.ERROR.getText());
        stb.append("\r\n");
        byte[] messageData = stb.toString().getBytes(TextConstants.ENCODING);
        return messageData;
    }

    public Set<Feature> getFeatureSet() {
        // Read-only view over the live set, so it also shows features parsed after the call.
        return Collections.unmodifiableSet(featureSet);
    }
}
