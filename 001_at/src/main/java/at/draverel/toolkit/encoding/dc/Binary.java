package at.draverel.toolkit.encoding.dc;

import java.io.Serializable;
import java.util.Arrays;

/**
 * This class is a representation of binary data that allows direct bit manipulation.
 */
public class Binary implements Serializable {
	private static final int MAX_BIT_POSITION_IN_BYTE = 7;
	private static final int BIT_COUNT_IN_BYTE = 8;
	private final int bitCount;
	private byte[] data;
	/**
	 * Default constructor, initialise bitCount with numberOfBits and data with a copy of data.
	 * @param numberOfBits bit count 
	 * @param data data's content
	 */
	public Binary(int numberOfBits, byte[] data) {
		super();
		// bitCount may be smaller than data.length * 8. writeAt rejects positions at or beyond it.
		this.bitCount = numberOfBits;
		// The array is copied here and in getData/setData, so no caller shares it.
		this.data = data.clone();
	}
	/**
	 * This constructor store buffer has byte data 
	 * and store the byte count multiply by byte size (8 bits) as bit count.
	 * @param buffer
	 */
	public Binary(byte[] buffer){
		this(buffer.length * BIT_COUNT_IN_BYTE,buffer);
	}
	/**
	 * retrieve content's data
	 * @return data
	 */
	public byte[] getData() {
		return data.clone();
	}
	/**
	 * set data's content
	 * @param data
	 */
	protected void setData(byte[] data) {
		this.data = data.clone();
	}
	/**
	 * Retrieve the bit length of this binary data
	 * @return bit length
	 */
	public int getBitCount() {
		return bitCount;
	}
	/**
	 * Write the "value" at "bitPosition" with a length of "pBitCount" in this binary data. 
	 * @param bitPosition not negative value associate with this "value" in the binary stream
	 * @param value positive value to be write in this binary data
	 * @param pBitCount positive value to specify a length of this "value" 
	 */
	public void writeAt(int bitPosition, int value, int pBitCount)
	{
		if(MathUtil.bitCount(value) >pBitCount)
			throw new IllegalArgumentException("value needed more than " + pBitCount + " to be writen");
		for (int i = 0; i < pBitCount; i++) {
			// Writes most significant bit first. Value 5 with pBitCount 3 puts 1, 0, 1 at
			// bitPosition, +1 and +2.
			writeAt(bitPosition+i,(value & (1 << pBitCount - i - 1)) >> (pBitCount - i - 1));
		}
	}
	/**
	 * Calculate the "byteIndex" = "bitPosition" / "BIT_COUNT_IN_BYTE" and "bitIndex" = "MAX_BIT_POSITION_IN_BYTE" - "bitPosition" % "BIT_COUNT_IN_BYTE"
	 * and modify the content of the associate byte with the "value" bit.<br>
	 * If "value" is not equal to the current bit, the bit is modified, else the data is not modified.
	 * @param bitPosition
	 * @param value
	 * @see #readAt(int)
	 */
	public void writeAt(int bitPosition, int value)
	{
		if(value != 0 && value != 1)
			throw new IllegalArgumentException("value must be 0 or 1");
		if(bitPosition>=bitCount)
			throw new IllegalArgumentException("Out of range position : "+bitPosition+ " bitCount : " + bitCount);
		int byteIndex = bitPosition / BIT_COUNT_IN_BYTE;
		// Bit 0 is the most significant bit of byte 0. Position 10 maps to byte 1, bitIndex 7 - 2
		// = 5.
		int bitIndex = MAX_BIT_POSITION_IN_BYTE - bitPosition % BIT_COUNT_IN_BYTE;
		byte newValue = data[byteIndex];
		int valueBit = (newValue >> bitIndex) & 1;
		// XOR clears the bit here because it is known to be 1. If the bits are already equal, the
		// byte is written back unchanged.
		if(valueBit == 1 && value == 0)
			newValue = (byte)(newValue ^ (1<<bitIndex));
		else if(valueBit == 0 && value == 1)
			newValue = (byte)(newValue | (1<<bitIndex));
		data[byteIndex] = newValue;
	}
	/**
	 * Calculate the "byteIndex" = "bitPosition" / "BIT_COUNT_IN_BYTE" and "bitIndex" = "MAX_BIT_POSITION_IN_BYTE" - "bitPosition" % "BIT_COUNT_IN_BYTE"
	 * and return the bit at "bitIndex" of the associate byte.
	 * @param bitPosition
	 * @return the bit value (0 or 1) at "bitPosition"
	 * @see #writeAt(int, int)
	 */
	public int readAt(int bitPosition)
	{
		// Only the array bounds limit this, not bitCount. Positions past bitCount read the padding
		// bits of the last byte.
		int byteIndex = bitPosition / BIT_COUNT_IN_BYTE;
		int bitIndex = MAX_BIT_POSITION_IN_BYTE - bitPosition % BIT_COUNT_IN_BYTE;
		byte newValue = data[byteIndex];
		return (newValue >> bitIndex) & 1;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// hashCode and equals both use data and bitCount, so they stay consistent.
		result = prime * result + Arrays.hashCode(data);
		result = prime * result + bitCount;
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Binary other = (Binary) obj;
		if (!Arrays.equals(data, other.data))
			return false;
		if (bitCount != other.bitCount)
			return false;
		return true;
	}
	@Override
	public String toString() {
		// Decodes the raw bytes with the platform default charset.
		return new String(data);
	}
}
