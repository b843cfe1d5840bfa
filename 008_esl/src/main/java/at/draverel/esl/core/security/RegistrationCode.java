/*
 * Encodes and decodes a registration code that packs a label's PIN and address into an
 * 11-character Base58 string with a trailing checksum character. The decoded bytes are one padding
 * byte (2 normally, 3 for the alternate form), three PIN bytes and four address bytes. toBase58
 * writes that layout and fromBase58 reads it back, recording which padding byte was seen so that
 * re-encoding keeps the same padding.
 */
package at.draverel.esl.core.security;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.Base58;
import at.draverel.toolkit.xml.SerializeException;

import java.util.Arrays;

import org.apache.commons.lang.ArrayUtils;

public class RegistrationCode {

  public static final int LENGTH = 11;
  /**
   * Ten data characters come before the single checksum character.
   */
  public static final int LENGHT_WITHOUT_CHECKSUM = LENGTH - 1;

  /**
   * The padding byte marks the bytes as a registration code; fromBase58 accepts only this value or
   * the alternate one and rejects any other.
   */
  private static final byte[] PADDING = {2};
  private static final byte[] PADDING_ALTERNATE = {3};

  private final LabelId labelId;
  private final Pin pin;
  private final boolean alternatePadding;

  public static RegistrationCode fromBase58(String encodedWithChecksum) throws SerializeException {
    if (encodedWithChecksum.length() != LENGTH) throw new SerializeException("Invalid registration code length");

    String encoded = encodedWithChecksum.substring(0, LENGHT_WITHOUT_CHECKSUM);
    char checksum = encodedWithChecksum.charAt(LENGHT_WITHOUT_CHECKSUM);

    // The checksum is checked on the ten data characters before decoding, so a mistyped character
    // is reported as a checksum error.
    if (Base58.calculateCheckSum(encoded) != checksum)
      throw new SerializeException("Invalid checksum");

    byte[] decoded = Base58.decode(encoded);

    // A null decode result is reported as illegal characters.
    if (decoded == null)
      throw new SerializeException("Registration code contains illegal characters");

    byte padding = decoded[0];
    if (padding != PADDING[0] && padding != PADDING_ALTERNATE[0])
      throw new SerializeException("Not a valid registration code (wrong padding)");

    // Bytes 1 to 3 hold the PIN and bytes 4 to 7 the label address; the end index of copyOfRange
    // is exclusive.
    Pin pin = Pin.fromBytes(Arrays.copyOfRange(decoded, 1, 4));
    LabelId labelId = new LabelId(Address.fromByteArray(Arrays.copyOfRange(decoded, 4, 8)));
    labelId.validate();

    return new RegistrationCode(labelId, pin, padding == PADDING_ALTERNATE[0]);
  }

  /**
   * Codes built with this constructor use the normal padding byte.
   */
  public RegistrationCode(LabelId labelId, Pin pin) {
    this(labelId, pin, false);
  }

  public RegistrationCode(LabelId labelId, Pin pin, boolean alternatePadding) {
    this.labelId = labelId;
    this.pin = pin;
    this.alternatePadding = alternatePadding;
  }

  public LabelId getLabelId() {
    return labelId;
  }

  public Pin getPin() {
    return pin;
  }

  public boolean hasAlternatePadding() {
    return alternatePadding;
  }

  public String toBase58() {
    // The order is PIN and then address, with the padding byte put in front, which matches the
    // offsets fromBase58 reads.
    byte[] input = ArrayUtils.addAll(pin.toBytes(), labelId.toAddress().toByteArray());
    byte[] paddedInput = ArrayUtils.addAll(alternatePadding ? PADDING_ALTERNATE : PADDING, input);
    return Base58.encodeWithChecksum(paddedInput);
  }

  @Override
  public String toString() {
    return toBase58();
  }
}
