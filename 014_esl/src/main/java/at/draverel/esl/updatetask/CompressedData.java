/*
 * Runs the data through the given encoding and keeps the encoded bytes only when they are clearly
 * smaller than the input. Otherwise it keeps the raw bytes, and isCompressed() reports which form
 * getData() returns.
 */
package at.draverel.esl.updatetask;

import at.draverel.toolkit.encoding.DataEncoding;

public class CompressedData {

	private static final double MAXIMUM_RATIO_FOR_SENDING_COMPRESSED_DATA = 0.9;

	private final byte[] data;
	private final boolean compressed;

	public CompressedData(final byte[] data, final DataEncoding encoding) {
		final byte[] compressedData = encoding.encode(data);
		// The encoded form must be strictly under 90% of the input. For 1000 bytes the limit is
		// 900, so 899 encoded bytes are kept but 900 are not. Empty input gives 0 < 0, so the raw
		// array is kept.
		if (compressedData.length < (data.length * MAXIMUM_RATIO_FOR_SENDING_COMPRESSED_DATA)) {
			this.data = compressedData;
			this.compressed = true;
		} else {
			this.data = data;
			this.compressed = false;
		}
	}

	public byte[] getData() {
		return this.data;
	}

	public boolean isCompressed() {
		return this.compressed;
	}
}
