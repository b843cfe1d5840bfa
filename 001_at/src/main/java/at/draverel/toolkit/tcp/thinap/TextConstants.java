/*
 * Shared constants for the text protocol: ASCII encoding, CRLF line ends, the key-value separator,
 * message type names, response codes and feature names.
 */
package at.draverel.toolkit.tcp.thinap;

import java.nio.charset.Charset;

public final class TextConstants {
	public static final Charset ENCODING = Charset.forName("US-ASCII");
	/**
	 * TextHelper.addHeader ends each header line with this and puts the separator below between
	 * key and value.
	 */
	public static final String NEW_LINE = "\r\n";
	public static final String KEY_VALUE_SEPARATOR = ": ";
	public static final String AP_2010 = "Welrilix AP-2010";

	/**
	 * These names match the message types held by the text entries of ThinAPPacketIdentifier.
	 */
	public final class MessageType {
		public static final String INTRODUCTION = "Introduction";
		public static final String CONFIGURATION = "Configuration";
		public static final String CONFIG_UPDATE = "Config-Update";
		public static final String INFO = "Info";
		public static final String EXTENDED_INFO = "Extended-Info";
		public static final String ALIVE_PING = "Alive-Ping";
	}

	public final class ResponseCode {
		public static final String SUCCESS = "SUCCESS";
		public static final String ERROR = "ERROR";
	}

	public final class FeaturesValues {
		public static final String EMPTY_SYNC_OPTIMIZATION = "Empty-Sync-Optimization";
        public static final String JOIN_ALLOWED_FLAG = "Data-Transmission-Allow-Join";
    }
}
