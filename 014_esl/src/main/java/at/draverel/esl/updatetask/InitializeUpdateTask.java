/*
 * A data task that holds label keys and their string values in parallel lists, then packs them
 * into a fixed 144-byte frame. Byte 0 holds the length of the hex key string, byte 1 is a fixed
 * marker, and from offset 16 the hex digits are packed two per byte. The key string is PIN four
 * times, then PUK, then PSK, and any key that is absent becomes 32 zero digits.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class InitializeUpdateTask extends DataUpdateTask {

	private final ArrayList<LabelKeys> keys = new ArrayList<LabelKeys>();
	private final ArrayList<String> values = new ArrayList<String>();

	/**
	 * The map's iteration order sets the list order. It does not affect the frame, which looks
	 * keys up by name.
	 */
	public InitializeUpdateTask(final UUID id, final Address labelAddress, final TaskPriority priority, final Map<LabelKeys, String> keys) {
		super(id, labelAddress, priority);

		for (final Map.Entry<LabelKeys, String> key : keys.entrySet()) {
			this.addKey(key.getKey(), key.getValue());
		}
	}

	public InitializeUpdateTask(final UUID id, final Address labelAddress, final TaskPriority priority) {
		super(id, labelAddress, priority);
	}

	@Override
	public boolean isCompressionAllowed() {
		return false;
	}

	public List<LabelKeys> getKeys() {
		return Collections.unmodifiableList(this.keys);
	}

	/**
	 * Appends key and value at the same index so the two lists stay paired.
	 */
	public void addKey(final LabelKeys key, final String value) {
		final int index = this.keys.size();
		this.keys.add(index, key);
		this.values.add(index, value);
	}

	/**
	 * An absent key gives "". With duplicates, the first entry wins.
	 */
	public String getKeyValue(final LabelKeys key) {
		final int index = this.keys.indexOf(key);
		if (index == -1) {
			return "";
		}
		return this.values.get(index);
	}

	/**
	 * Values must be hex digits and the string must have even length, or parseInt or substring
	 * throws. At most 128 bytes (256 digits) fit after offset 16. With all three keys at 32 digits
	 * the string is 192 characters, so byte 0 holds (byte)192 = -64 and bytes 16 to 111 are
	 * filled.
	 */
	public byte[] getDataFrame() {
		String dataString = new String();
		dataString += this.getKeysAsString();
		byte[] dataByteArray = new byte[144];
		if (dataString.length() > 128) {
		}
		dataByteArray[0] = (byte) dataString.length();
		dataByteArray[1] = -32;
		// each pair of hex digits becomes one byte, starting at offset 16
		for (int i = 0; i < dataString.length(); i = i + 2) {
			// The high digit is scaled by 16 and the low digit is added. For example, "a5" gives
			// 160, stored as -96; adding 5 makes -91, which is the bit pattern 0xA5.
			int tmpInt = Integer.parseInt(dataString.substring(i, i + 1), 16);
			dataByteArray[16 + (i / 2)] = (byte) (tmpInt * 16);
			tmpInt = Integer.parseInt(dataString.substring(i + 1, i + 2), 16);
			dataByteArray[16 + (i / 2)] += (byte) tmpInt;
		}
		return dataByteArray;
	}

	/**
	 * The order PIN×4, PUK, PSK sets the byte layout of the frame, so changing it moves every
	 * field.
	 */
	private String getKeysAsString() {
		String dataString = new String();
		String tmpKeyValue = this.getKeyValue(LabelKeys.PIN);
		if (tmpKeyValue.isEmpty()) {
			tmpKeyValue = "00000000000000000000000000000000";
		}
		dataString = dataString + tmpKeyValue + tmpKeyValue + tmpKeyValue + tmpKeyValue;
		tmpKeyValue = this.getKeyValue(LabelKeys.PUK);
		if (tmpKeyValue.isEmpty()) {
			tmpKeyValue = "00000000000000000000000000000000";
		}
		dataString = dataString + tmpKeyValue;
		tmpKeyValue = this.getKeyValue(LabelKeys.PSK);
		if (tmpKeyValue.isEmpty()) {
			tmpKeyValue = "00000000000000000000000000000000";
		}
		dataString = dataString + tmpKeyValue;
		return dataString;
	}
}
