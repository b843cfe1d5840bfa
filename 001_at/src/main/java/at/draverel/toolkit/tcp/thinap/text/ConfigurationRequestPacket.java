/*
 * Handles the configuration request exchange: it parses incoming Feature headers into a feature
 * set and builds outgoing request text. Feature may repeat; each value is parsed by Feature.from
 * and collected, and the set drops duplicates. toBytes sends the request without features, while
 * create also announces empty-sync optimization and join-allowed data transmission.
 */
package at.draverel.toolkit.tcp.thinap.text;

import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.thinap.TextConstants;
import at.draverel.toolkit.tcp.thinap.TextHelper;
import at.draverel.toolkit.tcp.thinap.ThinAPPacketIdentifier;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConfigurationRequestPacket extends ThinAPTextPacket {

    private static ESLLogger logger = ESLLogger.getLogger(ConfigurationRequestPacket.class);
	 
	 private final Set<Feature> featureSet = new HashSet<>();
	 
	 /**
	  * Its index is 0, since KEYS is empty when it is built.
	  */
	 private static final Key FEATURE = new Key("Feature", true);
	 
	 private static class Key extends AbstractKey {
        private static final List<AbstractKey> KEYS = new ArrayList<AbstractKey>(2);

        protected Key(String key, boolean optional) {
            super(key, optional);
            KEYS.add(this);
        }

        @Override
		public int getNextIdx() {
            return KEYS.size();
        }
    }

    public ConfigurationRequestPacket() {
        super(ThinAPPacketIdentifier.CONFIGURATION_REQUEST, Key.KEYS);
    }

    @Override
    public void fillWithDataFrom(ByteBuffer inputBuffer) {
    }

	 @Override
	 public void setTextHeader(String key, String value) {
		 
		 Key currentKey = null;
		 
		 if (FEATURE.getKey().equals(key)) {
			 Feature feature = Feature.from(value);
			 currentKey = FEATURE;
			 // An unknown feature is reported via headerLineFailed, yet the Feature key is still
			 // marked as present below.
			 if (feature == null) {
				 headerLineFailed();
			 } else {
				 this.featureSet.add(feature);
			 }
		 } else {
			 logger.info("Configuration packet contained header '%s' with value '%s' which was not parsed.", key, value);
		 }
		 if (currentKey != null) {
			 fieldSet.set(currentKey.idx, true);
		 }
	 }
	 
	 public byte[] toBytes() {
		 
		 StringBuffer stb = new StringBuffer(2048);
		 
		 stb.append(ThinAPTextPacketKind.REQUEST).append("\r\n");
		 TextHelper.addHeader(stb, "Message-Type", "Configuration");
		 
		 stb.append("\r\n");
		 byte[] messageData = stb.toString().getBytes(TextConstants.ENCODING);	
		 return messageData;
	 }
	 
	 public static byte[] create() {
		 
		 StringBuffer stb = new StringBuffer(128);
		 
		 stb.append(ThinAPTextPacketKind.REQUEST).append("\r\n");
		 TextHelper.addHeader(stb, "Message-Type", "Configuration");
		 TextHelper.addHeader(stb, "Feature", "Empty-Sync-Optimization");
		 TextHelper.addHeader(stb, "Feature", "Data-Transmission-Allow-Join");
		 
		 stb.append("\r\n");
		 byte[] messageData = stb.toString().getBytes(TextConstants.ENCODING);	
		 return messageData;
	 }
	 
	 public Set<Feature> getFeatureSet() {
		  // Callers get a read-only view that reflects later additions.
		  return Collections.unmodifiableSet(this.featureSet);
	 }
}
