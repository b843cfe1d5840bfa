/*
 * Maps each Wireless ePaper channel's frequency text, for example "2442MHz", to a constant with a
 * numeric id. "Auto" has id -1 and the fixed channels have ids 0 to 10.
 */
package at.draverel.toolkit.lancom;

import java.util.HashMap;
import java.util.Map;

public enum LancomWePaperChannel {

	CHANNEL_AUTO(-1, "Auto"),
	CHANNEL_0(0, "2404MHz"),
	CHANNEL_1(1, "2410MHz"),
	CHANNEL_2(2, "2422MHz"),
	CHANNEL_3(3, "2425MHz"),
	CHANNEL_4(4, "2442MHz"),
	CHANNEL_5(5, "2450MHz"),
	CHANNEL_6(6, "2462MHz"),
	CHANNEL_7(7, "2470MHz"),
	CHANNEL_8(8, "2474MHz"),
	CHANNEL_9(9, "2477MHz"),
	CHANNEL_10(10, "2480MHz");

	/**
	 * Keyed by the identifier text, not by the constant name, so "2404MHz" finds CHANNEL_0 but
	 * "CHANNEL_0" finds nothing.
	 */
	static final Map<String, LancomWePaperChannel> lookup = createLookup();

	private final int id;
	private final String identifier;

	/**
	 * All enum constants are built before this static field's initializer runs, so values()
	 * already returns every channel here.
	 */
	static final Map<String, LancomWePaperChannel> createLookup() {
		Map<String, LancomWePaperChannel> lut = new HashMap<String, LancomWePaperChannel>();
		for (LancomWePaperChannel ch : LancomWePaperChannel.values()) {
			lut.put(ch.identifier, ch);
		}
		return lut;
	}

	private LancomWePaperChannel(int id, String identifier) {
		this.id = id;
		this.identifier = identifier;
	}

	/**
	 * Exact, case-sensitive match. Unknown text such as "2404mhz" returns null.
	 */
	public static LancomWePaperChannel getFromString(String identifier) {
		return lookup.get(identifier);
	}

	public int getId() {
		return id;
	}

}
