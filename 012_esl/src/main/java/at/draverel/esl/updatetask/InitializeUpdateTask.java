/*
 * Initialize data task holding label keys with string values in parallel lists, and packing the
 * PIN, PUK and PSK values into a fixed 144-byte frame. getKeysAsString joins the PIN four times,
 * then the PUK and then the PSK, putting a 32-digit filler in place of any missing key.
 * getDataFrame then turns that hex string into bytes.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class InitializeUpdateTask extends ExternalDataUpdateTask {
	private final ArrayList<LabelKeys> keys;
	private final ArrayList<String> values;

	public InitializeUpdateTask(UUID taskId, Address address, TaskPriority priority, Map<LabelKeys, String> keys) {
		super(taskId, address, priority);

		this.keys = new ArrayList<LabelKeys>();
		this.values = new ArrayList<String>();

		for (Map.Entry<LabelKeys, String> key : keys.entrySet()) {
			addKey(key.getKey(), key.getValue());
		}
	}

	public InitializeUpdateTask(UUID taskId, Address address, TaskPriority priority) {
		super(taskId, address, priority);

		this.keys = new ArrayList<LabelKeys>();
		this.values = new ArrayList<String>();
	}

	@Override
	public boolean isCompressionAllowed() {
		return false;
	}

	public List<LabelKeys> getKeys() {
		return Collections.unmodifiableList(keys);
	}

	public void addKey(LabelKeys key, String value) {
		int index = keys.size();
		keys.add(index, key);
		values.add(index, value);
	}

	public String getKeyValue(LabelKeys key) {
		int index = keys.indexOf(key);
		// A missing key gives an empty string, which getKeysAsString treats as absent.
		if (index == -1)
			return "";

		return values.get(index);
	}

	public byte[] getDataFrame() {
		String dataString = new String();
		dataString += getKeysAsString();
		byte[] dataByteArray = new byte[144];

		if (dataString.length() > 128)
			;

		// Byte 0 holds the hex digit count truncated to a byte: four PIN copies plus PUK and PSK
		// at 32 digits each give 192.
		dataByteArray[0] = (byte) dataString.length();
		dataByteArray[1] = (byte) 0xE0;

		for (int i = 0; i < dataString.length(); i += 2) {
			// Each pair of hex digits packs into one byte starting at index 16, high nibble first:
			// "A5" gives 0xA*16+0x5 = 0xA5. An odd digit count or a non-hex character makes this
			// throw.
			dataByteArray[16 + i / 2] = (byte) (Integer.parseInt(dataString.substring(i, i + 1), 16) * 16);
			dataByteArray[16 + i / 2] += (byte) Integer.parseInt(dataString.substring(i + 1, i + 2), 16);
		}

		return dataByteArray;
	}

	private String getKeysAsString() {
		String dataString = new String();
		String tmpKeyValue = getKeyValue(LabelKeys.PIN);
		if (tmpKeyValue.isEmpty())
			tmpKeyValue = "00000000000000000000000000000000";
		dataString += tmpKeyValue + tmpKeyValue + tmpKeyValue + tmpKeyValue;
		tmpKeyValue = getKeyValue(LabelKeys.PUK);
		if (tmpKeyValue.isEmpty())
			tmpKeyValue = "00000000000000000000000000000000";
		dataString += tmpKeyValue;
		tmpKeyValue = getKeyValue(LabelKeys.PSK);
		if (tmpKeyValue.isEmpty())
			tmpKeyValue = "00000000000000000000000000000000";
		dataString += tmpKeyValue;

		return dataString;
	}
}
