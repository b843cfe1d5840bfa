package at.draverel.toolkit.encoding.dc2;

/**
 * ByteInputStream with a reading by bit<br>
 * The reading of available byte is from MSB to LSB
 *
 */
public class BitInputStream {
  private static final int MAX_BIT_POSITION_IN_BYTE=7;
  private static final int BIT_COUNT_IN_BYTE=8;
  /**
   * Reading stops at whichever comes first: bitCount bits or the end of data.
   */
  private final byte[] data;
  private int byteIndex;
  private int bitIndex;
  private final int bitCount;
  private int bitReadedCount;


  /**
   * Open a BitInputStream for all bits of data
   *
   * @param data
   */
  public BitInputStream(byte[] data){
    this.data=data.clone();
    this.bitCount=data.length*BIT_COUNT_IN_BYTE;
    this.byteIndex=0;
    this.bitIndex=MAX_BIT_POSITION_IN_BYTE;
    this.bitReadedCount=0;
  }

  /**
   * Open a BitInputStream for data contained in the binary object
   *
   * @param binary
   */
  public BitInputStream(Binary binary){
    // bitCount may be lower than the number of bits in data; the trailing padding is then never
    // returned.
    this.data=binary.getData();
    this.bitCount=binary.getBitCount();
    this.byteIndex=0;
    this.bitIndex=MAX_BIT_POSITION_IN_BYTE;
    this.bitReadedCount=0;
  }

  /**
   * Read 1 bit and returns this byte value (0 or 1)
   *
   * @return -1 on the end of stream, 0 or 1 otherwise
   */
  public int read(){
    int value;
    if(bitReadedCount!=bitCount&&byteIndex!=data.length){
      value=(data[byteIndex]>>bitIndex)&1;

      if(--bitIndex<0){
        bitIndex=MAX_BIT_POSITION_IN_BYTE;
        byteIndex++;
      }
      bitReadedCount++;
    }else{
      value=-1;
    }

    return value;
  }

  /**
   * Read the needed bit and returns this byte value<br>
   * needed bit value is represented by the result
   *
   * @param bitToReadCount the number of bit needed
   * @return the value of the read bits
   * @throws IllegalArgumentException if no more bit is available
   */
  public int read(int bitToReadCount){
    int result=0;
    // Bits are assembled most-significant first, so reading 1, 0, 1 with read(3) gives 5.
    for(int count=bitToReadCount-1;count>=0;count--){
      // This is checked before each bit. If it fails, the bits already read in this call stay
      // consumed.
      if(bitReadedCount==bitCount||byteIndex==data.length){
        throw new IllegalArgumentException("no more bit available");
      }
      int value=read();
      result|=(value<<count);

    }

    return result;
  }



  /**
   * Reset the BitInputStream to start position
   */
  public void reset(){
    // Only the read position is rewound; data and bitCount are unchanged.
    this.byteIndex=0;
    this.bitIndex=MAX_BIT_POSITION_IN_BYTE;
    this.bitReadedCount=0;
  }


  /**
   * @return The total bit capacity for the stream
   */
  public int getBitCount(){
    return bitCount;
  }


  /**
   * @return the number of bit readed
   */
  public int getBitReadedCount(){
    return bitReadedCount;
  }

  /**
   * @return the number of bit available
   */
  public int available(){
    // This uses only bitCount, while hasBit also stops at the end of data.
    return bitCount-bitReadedCount;
  }

  /**
   * @return true if there is more bit to read
   */
  public boolean hasBit(){
    return bitReadedCount!=bitCount&&byteIndex!=data.length;
  }
}
