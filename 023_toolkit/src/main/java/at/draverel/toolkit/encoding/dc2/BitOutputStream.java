package at.draverel.toolkit.encoding.dc2;

import java.util.Deque;
import java.util.LinkedList;

/**
 * ByteOutputStream with writing by bit<br>
 * The writing from byte is from MSB to LSB
 *
 */
public class BitOutputStream {
  private static final int BIT_COUNT_IN_BYTE=8;
  private static final int MAX_BIT_POSITION_IN_BYTE=7;
  /**
   * Full bytes are kept in list. The byte still being filled is held in byteValue, and bitIndex
   * counts down from 7 to the next free bit.
   */
  private final Deque<Byte> list=new LinkedList<Byte>();
  private int bitIndex=MAX_BIT_POSITION_IN_BYTE;
  private byte byteValue=0;
  private int bitCount=0;

  public BitOutputStream(){}

  /**
   * Open a BitOuputSteam<br>
   * The content are copied to the stream<br>
   * Only bitCount bit are copied from the content
   *
   * @param bitCount
   * @param content
   */
  public BitOutputStream(int bitCount,byte[] content){
    this();

    // content is expected to hold exactly the bytes needed for bitCount. For bitCount 11 that is 2
    // bytes: 1 full byte goes to list and the second becomes byteValue.
    int contentFullByteLength=content.length-(bitCount%BIT_COUNT_IN_BYTE==0?0:1);

    for(int i=0;i<contentFullByteLength;i++){
      list.add(content[i]);
    }
    this.bitCount=bitCount;

    if(bitCount%BIT_COUNT_IN_BYTE==0){
      bitIndex=MAX_BIT_POSITION_IN_BYTE;
      byteValue=0;
    }else{
      // Writing continues after the bits already present. With bitCount 11, 3 bits of the last
      // byte are used, so the next write lands on bit 4.
      bitIndex=MAX_BIT_POSITION_IN_BYTE-bitCount%BIT_COUNT_IN_BYTE;
      // write only ever sets bits, so the unused low bits of this byte are expected to be zero.
      byteValue=content[content.length-1];
    }

  }

  /**
   * Open a BitOutputStream with binaryValue as content
   *
   * @param binaryValue
   */
  public BitOutputStream(Binary binaryValue){
    this(binaryValue.getBitCount(),binaryValue.getData());
  }


  /**
   * Write bit to stream<br>
   *
   * @param value the value to write (0 or 1)
   * @throws IllegalArgumentException If value is different of 0 or 1
   */
  public void write(int value){
    if(value==1){
      // Writing 0 leaves the bit untouched and relies on byteValue being zero after each flush.
      byteValue|=1<<bitIndex;
    }else
      if(value!=0){
        throw new IllegalArgumentException("value must be 0 or 1");
      }

    // Once bit 0 is filled, the byte is moved to list and a fresh byte starts at bit 7.
    if(--bitIndex<0){
      list.addLast(byteValue);
      bitIndex=MAX_BIT_POSITION_IN_BYTE;
      byteValue=0;
    }

    bitCount++;
  }

  /**
   * Write bit to stream<br>
   *
   * @param value the value to write (0 or 1)
   * @throws IllegalArgumentException If value is different of 0 or 1
   */
  public void write(long value){
    if(value==1l){
      byteValue|=1<<bitIndex;
    }else
      if(value!=0){
        throw new IllegalArgumentException("value must be 0 or 1");
      }

    if(--bitIndex<0){
      list.addLast(byteValue);
      bitIndex=MAX_BIT_POSITION_IN_BYTE;
      byteValue=0;
    }

    bitCount++;
  }



  /**
   * Write int to bitCount bits
   *
   * @param value int value
   * @param pBitCount the number of bit to write to the stream
   * @throws IllegalArgumentException If bitCount is less than the needed bit count to represents value
   */
  public void write(int value,int pBitCount){
    if(MathUtil.bitCount(value)>pBitCount){
      throw new IllegalArgumentException(value + " is not encodable into " + pBitCount + "bits");
    }

    // Bits are written most-significant first, so write(5, 3) emits 1, 0, 1.
    for(int inValueBitIndex=pBitCount-1;inValueBitIndex>=0;inValueBitIndex--){
      int bitValue=(value>>inValueBitIndex)&1;
      write(bitValue);
    }
  }

  /**
   * Write long to bitCount bits
   *
   * @param value long value
   * @param pBitCount the number of bit to write to the stream
   * @throws IllegalArgumentException If bitCount is less than the needed bit count to represents value
   */
  public void write(long value,int pBitCount){
    if(MathUtil.bitCount(value)>pBitCount){
      throw new IllegalArgumentException(value + " is not encodable into " + pBitCount + "bits");
    }

    for(int inValueBitIndex=pBitCount-1;inValueBitIndex>=0;inValueBitIndex--){
      long bitValue=(value>>inValueBitIndex)&1;
      write(bitValue);
    }
  }

  /**
   * Write binary object to stream
   *
   * @param binary the value to write (data for binary object stil the same)
   */
  public void write(Binary binary){
    // Only the binary's bitCount bits are copied, never its padding.
    BitInputStream input=new BitInputStream(binary);
    int value;

    while((value=input.read())!=-1){
      write(value);
    }
  }

  /**
   * Read value at bitPosition<br>
   *
   * @param bitPosition
   * @throws IllegalArgumentException if position > bitCount
   * @return the bit value (0 or 1)
   */
  public int readValueAt(int bitPosition){
    if(bitPosition>bitCount){
      throw new IllegalArgumentException("Out of range position : " + bitPosition + " bitCount : " + bitCount);
    }
    // Positions follow the same MSB-first numbering as Binary.
    int byteIndex=bitPosition/BIT_COUNT_IN_BYTE;
    int aBitIndex=MAX_BIT_POSITION_IN_BYTE-bitPosition%BIT_COUNT_IN_BYTE;

    int valueBit;

    // bits of the last, not yet complete byte are still held in byteValue
    Byte currentByte=byteIndex<list.size()?((LinkedList<Byte>)list).get(byteIndex):Byte.valueOf(byteValue);
    valueBit=(currentByte>>aBitIndex)&1;
    return valueBit;
  }

  /**
   * Convert stream to array
   *
   * @return a array representing stream bits
   */
  public byte[] toArray(){
    // A partly filled last byte is included, so 11 bits give a 2-byte array.
    int size=list.size()+(bitIndex==MAX_BIT_POSITION_IN_BYTE?0:1);
    byte[] array=new byte[size];

    int index=0;

    for(byte element:list){
      array[index++]=element;
    }
    if(bitIndex!=MAX_BIT_POSITION_IN_BYTE){
      array[index]=byteValue;
    }

    return array;
  }

  /**
   * Get bit count<br>
   *
   * @return total bit length of the stream
   */
  public int getBitCount(){
    return bitCount;
  }

  /**
   * Get data from the stream
   *
   * @return bitcount bit from the stream
   */
  public Binary getBinary(){
    // The exact bitCount is kept so readers ignore the padding bits of the last byte.
    return new Binary(bitCount,toArray());
  }

}
