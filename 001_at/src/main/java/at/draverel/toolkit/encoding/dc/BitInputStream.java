package at.draverel.toolkit.encoding.dc;

/**
 * This class is a representation of a way to read binary data from a stored byte or 
 * a byte array in a stream. The input stream data are read by bit and not by {@link Byte#SIZE} bits count. 
 */
public class BitInputStream {

	private static final int MAX_BIT_POSITION_IN_BYTE = 7;
	private static final int BIT_COUNT_IN_BYTE = 8;
	private final byte[] data;
	private int byteIndex;
	private int bitIndex;
	private final int bitCount;
	private int bitReadedCount;
	/**
	 * Default constructor for BitInputStream. 
	 * Initialize the data field by the specified byte array
	 * and initialize the {@link BitInputStream#bitCount} by ({@link Byte#SIZE} data.length).  
	 * The read position starts at the first bit.
	 * @param data byte array to read 
	 * @see BitInputStream#reset()
	 */
	public BitInputStream(byte[] data) {
		super();
		this.data = data.clone();
		// Every byte counts fully. A Binary source can instead carry fewer bits than its bytes
		// hold.
		bitCount = Byte.SIZE * data.length;
		byteIndex = 0;
		bitIndex = MAX_BIT_POSITION_IN_BYTE;
		bitReadedCount = 0;
	}
	/**
	 * This constructor is similar to {@link BitInputStream#BitInputStream(byte[])} method 
	 * but use a {@link Binary} data instead of a simple byte array.
	 * @param binary
	 * @see #BitInputStream(byte[])
	 */
	public BitInputStream(Binary binary){
		super();
		// getData() already returns a copy.
		data = binary.getData();
		bitCount = binary.getBitCount();
		byteIndex = 0;
		bitIndex = MAX_BIT_POSITION_IN_BYTE;
		bitReadedCount = 0;
	}
	/**
	 * Read the next bit of the data.
	 * @return -1 if the end of data is reached, otherwise return the next bit.
	 */
	public int read(){
		int value;
		// Stops at whichever comes first: bitCount reached or array exhausted.
		if(bitReadedCount == bitCount || byteIndex == data.length)
			value = -1;
		else{
			// Bits are read most significant first within each byte.
			value = (data[byteIndex] >> bitIndex) & 1;
			--bitIndex;
			if(bitIndex < 0){
				bitIndex = MAX_BIT_POSITION_IN_BYTE;
				byteIndex++;
			}
			++bitReadedCount;
		}
		return value;
	}
	/**
	 * This is a utility method to read the next <code>bitToReadCount</code> bits and return them as an int.
	 * @param bitToReadCount bit count to be read
	 * @return the next <code>bitToReadCount</code> bits, first read bit as most significant
	 * @throws IllegalArgumentException if there is no more bit to read
	 */
	public int read(int bitToReadCount){
		int result = 0;
		for (int count = bitToReadCount-1; count >= 0; count--) {
			// Checked before each bit, so a -1 end marker is never ORed into the result.
			if(bitReadedCount == bitCount || byteIndex == data.length){
				throw new IllegalArgumentException("no more bit available");
			} 
			int value = read();
			// The first bit read lands highest. Reading bits 1, 0, 1 with read(3) gives 5.
			result |= value<<count;
		}
		return result;
	}
	/**
	 * Reset this input stream to the position 0.
	 */
	public void reset(){
		byteIndex = 0;
		bitIndex = MAX_BIT_POSITION_IN_BYTE;
		bitReadedCount = 0;
	}
	/**
	 * Retrieve the total bit count in this reader
	 * @return bitCount
	 */
	public int getBitCount() {
		return bitCount;
	}
	/**
	 * Returns the current bit index in this reader.
	 * @return bitReadedCount
	 */
	public int getBitReadedCount() {
		return bitReadedCount;
	}
	/**
	 * Return the count of available bit in this reader
	 * @return bitCount - bitReadedCount
	 */
	public int available(){
		// Counts against bitCount only, not the array length.
		return bitCount - bitReadedCount;
	}	
	/**
	 * returns true if this reader isn't at the end position
	 * @return true if "bitReadedCount != bitCount && byteIndex != data.length"
	 */
	public boolean hasBit(){
		return bitReadedCount != bitCount && byteIndex != data.length;
	}
}
