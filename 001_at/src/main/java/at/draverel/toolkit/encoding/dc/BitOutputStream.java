/*
 * Packs bits into bytes, most significant bit first, and can continue a bit sequence that was
 * already partly written. Finished bytes go onto the deque, while the byte still being filled
 * stays in byteValue, with bitIndex marking its next free position. toArray and getBinary join the
 * two, so the bytes use the same bit order that BitInputStream reads back.
 */
package at.draverel.toolkit.encoding.dc;

import java.util.Deque;
import java.util.LinkedList;

public class BitOutputStream {

	private static final int BIT_COUNT_IN_BYTE = 8;
	private static final int MAX_BIT_POSITION_IN_BYTE = 7;
	/**
	 * Holds only complete bytes; bitCount counts every written bit, including those still in
	 * byteValue.
	 */
	private final Deque<Byte> list = new LinkedList<Byte>();
	private int bitIndex;
	private byte byteValue;
	private int bitCount;
	public BitOutputStream() {
		super();
		bitIndex = MAX_BIT_POSITION_IN_BYTE;
		byteValue = 0;
		bitCount = 0;
	}
	public BitOutputStream(int bitCount, byte[] content) {
		this();
		// the last byte stays in byteValue when it is only partly filled
		int contentFullByteLength = content.length - (bitCount % BIT_COUNT_IN_BYTE !=0?1:0) ;
		for (int i = 0; i < contentFullByteLength; i++) {
			list.add(content[i]);
		}
		this.bitCount = bitCount;
		if (bitCount % BIT_COUNT_IN_BYTE == 0) {
			bitIndex = MAX_BIT_POSITION_IN_BYTE;
			byteValue = 0;
		} else {
			// For example, bitCount 13 leaves 13 % 8 = 5 bits in the last byte, so bitIndex
			// becomes 2 and the next bit goes right after them.
			bitIndex = MAX_BIT_POSITION_IN_BYTE - bitCount % BIT_COUNT_IN_BYTE;
			byteValue = content[content.length - 1];
		}
	}
	
	public BitOutputStream(Binary binaryValue) {
		this(binaryValue.getBitCount(), binaryValue.getData());
	}

	public void write(int value) {
		if (value != 0 && value != 1)
			throw new IllegalArgumentException("value must be 0 or 1");
		if (value == 1)
			byteValue |= 1 << bitIndex;
		// Once bitIndex drops below zero the byte is full, so it is appended and a fresh zero byte
		// begins.
		--bitIndex;
		if (bitIndex < 0) {
			list.addLast(byteValue);
			bitIndex = MAX_BIT_POSITION_IN_BYTE;
			byteValue = 0;
		}
		++bitCount;
	}
	public void write(long value) {
		if (value != 0l && value != 1l)
			throw new IllegalArgumentException("value must be 0 or 1");
		if (value == 1)
			byteValue |= 1 << bitIndex;
		--bitIndex;
		if (bitIndex < 0) {
			list.addLast(byteValue);
			bitIndex = MAX_BIT_POSITION_IN_BYTE;
			byteValue = 0;
		}
		++bitCount;
	}
	/**
	 * After the size check, bits go out from position pBitCount-1 down to 0, so value 5 with
	 * pBitCount 4 writes 0, 1, 0, 1.
	 */
	public void write(int value, int pBitCount) {
		if(MathUtil.bitCount(value) > pBitCount)
			throw new IllegalArgumentException(value+" is not encodable into "+pBitCount + "bits");
		for (int inValueBitIndex = pBitCount-1; inValueBitIndex >= 0 ; inValueBitIndex--) {
			int bitValue = (value >> inValueBitIndex) & 1;
			this.write(bitValue);
		}
	}
	public void write(long value, int pBitCount) {
		if(MathUtil.bitCount(value) > pBitCount)
			throw new IllegalArgumentException(value+" is not encodable into "+pBitCount + "bits");
		for (int inValueBitIndex = pBitCount-1; inValueBitIndex >= 0 ; inValueBitIndex--) {
			long bitValue = (value >> inValueBitIndex) & 1l;
			this.write(bitValue);
		}
	}
	
	/**
	 * Copies bit by bit so the binary can be appended at any bit offset; reading stops at the
	 * binary's own bit count.
	 */
	public void write(Binary binary) {
		BitInputStream input = new BitInputStream(binary);
		int value;
		while((value=input.read())!=-1)
			this.write(value);
	}

	public int readValueAt(int bitPosition) {
		if (bitPosition >= bitCount)
			throw new IllegalArgumentException("Out of range position : "
					+ bitPosition + " bitCount : " + bitCount);

		int byteIndex = bitPosition / BIT_COUNT_IN_BYTE;
		int aBitIndex = MAX_BIT_POSITION_IN_BYTE - bitPosition
				% BIT_COUNT_IN_BYTE;
		// the partly filled last byte is not yet in the list
		Byte currentByte = byteIndex < list.size() ? ((LinkedList<Byte>) list).get(byteIndex) : byteValue;
		int valueBit = (currentByte.byteValue() >> aBitIndex) & 1;
		return valueBit;
	}

	public byte[] toArray() {
		// For example, with 13 bits the list holds one byte and bitIndex is 2, so the size is 2
		// and the partly filled byteValue is added last.
		int size = list.size()
				+ (bitIndex == MAX_BIT_POSITION_IN_BYTE ? 0 : 1);
		byte[] array = new byte[size];
		int index = 0;
		for (Byte b : list) {
			byte element = b;
			array[index++] = element;
		}
		if (bitIndex != MAX_BIT_POSITION_IN_BYTE) {
			array[index] = byteValue;
		}
		return array;
	}

	public int getBitCount() {
		return bitCount;
	}

	public Binary getBinary() {
		return new Binary(bitCount, toArray());
	}
}
