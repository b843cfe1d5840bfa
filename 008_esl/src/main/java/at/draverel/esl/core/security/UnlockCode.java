/*
 * Encodes and decodes an unlock code: a label's PUK and address placed behind a fixed padding byte
 * and written as a 30-character Base58 string that ends in one checksum character. fromBase58
 * checks the length, checksum, alphabet and padding in that order and then splits the bytes.
 * toBase58 builds the same byte layout from a PUK and a label id.
 */
package at.draverel.esl.core.security;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.Base58;
import at.draverel.toolkit.xml.SerializeException;

import java.util.Arrays;

import org.apache.commons.lang.ArrayUtils;

public class UnlockCode {

  public static final int LENGTH = 30;
  public static final int LENGTH_WITHOUT_CHECKSUM = LENGTH - 1;

  /**
   * Every unlock code starts with this single padding byte; fromBase58 rejects any other first
   * byte.
   */
  private static final byte[] PADDING = {0x7F};

  private final LabelId labelId;
  private final Puk puk;

  public static UnlockCode fromBase58(String encodedWithChecksum) throws SerializeException {
    if (encodedWithChecksum.length() != LENGTH) throw new SerializeException("Invalid unlock code length");

    String encoded = encodedWithChecksum.substring(0, LENGTH_WITHOUT_CHECKSUM);
    char checksum = encodedWithChecksum.charAt(LENGTH_WITHOUT_CHECKSUM);

    // The checksum covers only the first 29 characters.
    if (Base58.calculateCheckSum(encoded) != checksum)
        throw new SerializeException("Invalid checksum");

    byte[] decoded = Base58.decode(encoded);

    if (decoded == null)
      throw new SerializeException("Unlock code contains illegal characters");

    byte padding = decoded[0];
    if (padding != PADDING[0])
      throw new SerializeException("Not a valid unlock code (wrong padding)");

    // Bytes 1 to 16 hold the 16-byte PUK and bytes 17 to 20 the four-byte label address; the end
    // indices are exclusive.
    Puk puk = Puk.fromBytes(Arrays.copyOfRange(decoded, 1, 17));
    LabelId labelId = new LabelId(Address.fromByteArray(Arrays.copyOfRange(decoded, 17, 21)));
    labelId.validate();

    return new UnlockCode(labelId, puk);
  }

  public UnlockCode(LabelId labelId, Puk puk) {
    this.labelId = labelId;
    this.puk = puk;
  }

  public LabelId getLabelId() {
    return labelId;
  }

  public Puk getPuk() {
    return puk;
  }

  public String toBase58() {
    // PUK bytes come before the address and the padding byte is put in front, matching the offsets
    // used in fromBase58.
    byte[] input = ArrayUtils.addAll(puk.toBytes(), labelId.toAddress().toByteArray());
    byte[] paddedInput = ArrayUtils.addAll(PADDING, input);
    return Base58.encodeWithChecksum(paddedInput);
  }

  @Override
  public String toString() {
    return toBase58();
  }
}
