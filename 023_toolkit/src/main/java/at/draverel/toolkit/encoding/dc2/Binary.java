package at.draverel.toolkit.encoding.dc2;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Binary object used with a {@link BitInputStream} and {@link BitOutputStream}<br>
 *
 */
public class Binary implements Serializable{
  /**
   * Bit position 0 is the most significant bit of data[0], and positions run from MSB to LSB
   * within each byte.
   */
  private static final int MAX_BIT_POSITION_IN_BYTE=7;
  private static final int BIT_COUNT_IN_BYTE=8;
  private final int bitCount;
  private byte[] data;

  /**
   * Create a Binary with a needed number of bit which can be lower than the length of data
   *
   *
   * @param numberOfBits
   * @param data
   */
  public Binary(int numberOfBits,byte[] data){
    this.bitCount=numberOfBits;
    // The array is cloned here and in getData and setData, so callers and this object never share
    // the same array.
    this.data=data.clone();
  }


  /**
   * Create a Binary with the all bits in data<br>
   * can be used by a BitInputStream
   *
   * @param buffer
   */
  public Binary(byte[] buffer) {
    this(buffer.length*BIT_COUNT_IN_BYTE, buffer);
  }

  /**
   * Get data needed by the objet
   *
   * @return a copy of original data with a length good enough to contain the needed number of bit
   */
  public byte[] getData(){
    return data.clone();
  }

  protected void setData(byte[] data){
    this.data=data.clone();
  }

  /**
   * @return the needed number of bit for this objet
   */
  public int getBitCount(){
    return bitCount;
  }


  /**
   * Write a value value on bitCount of bit at bitPosition<br>
   *
   * @param bitPosition
   * @param value
   * @param pBitCount
   * @throws IllegalArgumentException if position >= bitCount
   * @throws IllegalArgumentException if value need more than specified bitCount to be writen
   */
  public void writeAt(int bitPosition, int value, int pBitCount) {
    // Bits are written most-significant first. For example, writeAt(0, 5, 3) sets positions 0, 1
    // and 2 to 1, 0 and 1.
    if (MathUtil.bitCount(value)>pBitCount){
      throw new IllegalArgumentException("value needed more than " + pBitCount + " to be writen");
    }
    for (int i=0; i<pBitCount; i++){
      writeAt(bitPosition+i, (value&1<<pBitCount-i-1)>>pBitCount-i-1);
    }
  }

  /**
   * Write a value (0 or 1) at bitPosition<br>
   *
   * @param bitPosition
   * @param value
   * @throws IllegalArgumentException if position >= bitCount
   */
  public void writeAt(int bitPosition,int value){
    if(value<0 && value>1)throw new IllegalArgumentException("value must be 0 or 1");
    // Positions at or beyond bitCount are rejected, even when data has room for them.
    if(bitPosition>=bitCount)throw new IllegalArgumentException("Out of range position : " + bitPosition + " bitCount : " + bitCount);

    int byteIndex=bitPosition/BIT_COUNT_IN_BYTE;
    int bitIndex=MAX_BIT_POSITION_IN_BYTE-bitPosition%BIT_COUNT_IN_BYTE;

    int valueBit;

    byte newValue=data[byteIndex];
    valueBit=(newValue>>bitIndex)&1;
    if(valueBit==1&&value==0){
      newValue^=1<<bitIndex;
    }else if(valueBit==0&&value==1){
      newValue|=value<<bitIndex;
    }

    data[byteIndex]=newValue;
  }

  /**
   * Read value at bitPosition<br>
   *
   * @param bitPosition
   * @return the bit value (0 or 1)
   */
  public int readAt(int bitPosition){
    // Only the array bounds limit the read; bitCount is not checked, so padding bits past bitCount
    // can still be read.
    int byteIndex=bitPosition/BIT_COUNT_IN_BYTE;
    int bitIndex=MAX_BIT_POSITION_IN_BYTE-bitPosition%BIT_COUNT_IN_BYTE;

    int valueBit;

    byte newValue=data[byteIndex];
    valueBit=(newValue>>bitIndex)&1;
    return valueBit;
  }

  @Override
  public int hashCode(){
    final int prime=31;
    int result=1;
    // Both data and bitCount take part, so equal bytes with different bit counts are unequal, and
    // padding bits also count.
    result=prime*result+Arrays.hashCode(data);
    result=prime*result+bitCount;
    return result;
  }

  @Override
  public boolean equals(Object obj){
    if(this==obj)
      return true;
    if(obj==null)
      return false;
    if(getClass()!=obj.getClass())
      return false;
    Binary other=(Binary)obj;
    if(!Arrays.equals(data,other.data))
      return false;
    if(bitCount!=other.bitCount)
      return false;
    return true;
  }

  @Override
  public String toString(){
    // The raw bytes are decoded with the platform default charset.
    return new String(data);
  }

}
