/*
 * Turns a Firmware into a firmware XML element with device and version attributes and the
 * encrypted image as its text, and reads such elements back. The text is either the image
 * RSA-encrypted block by block, or a Base64 IV followed by the AES-CBC ciphertext of a
 * length-prefixed image. Parsing handles only the RSA form and rebuilds the Firmware through its
 * constructor, so size and info-block rules apply again. Checked failures are wrapped in
 * SerializeException.
 */
package at.draverel.toolkit.firmware;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.ArrayUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FirmwareXMLSerializer implements XMLSerializer<Firmware> {

  /**
   * These are the plaintext and ciphertext block sizes for the RSA path. 117 and 128 match a
   * 1024-bit key under PKCS#1 v1.5 padding, which takes 11 bytes of each block.
   */
  private static final int MAX_ENCRYPTION_BLOCK_SIZE = 117;
  private static final int ENCRYPTED_BLOCK_SIZE = 128;

  private final XMLToolkit xmlToolkit;

  public FirmwareXMLSerializer() throws InitializationException {
    xmlToolkit = new XMLToolkit();
  }

  public Document toXML(Firmware object, Key privateKey) throws SerializeException {
    Document document = xmlToolkit.newDocument();
    document.appendChild(toXML(document, object, privateKey));
    return document;
  }

  /**
   * The AES form needs a 16-byte ivr; otherwise cipher setup fails and surfaces as
   * SerializeException.
   */
  public Document toXML(Firmware object, Key privateKey, byte[] ivr) throws SerializeException{
    Document document = xmlToolkit.newDocument();
    document.appendChild(toXML(document, object, privateKey, ivr));
    return document;
  }

  /**
   * The leading newline puts the Base64 text on its own line. Decoding still works because the
   * Base64 decoder skips characters outside its alphabet.
   */
  public Element toXML(Document document, Firmware object, Key privateKey) throws SerializeException {
    try {
      Element element = document.createElement("firmware");
      element.setAttribute("device", Integer.toString(object.getDeviceType()));
      element.setAttribute("version", object.getVersion().getVersionString());
      element.setTextContent("\n" + encryptFirmwareImage(object.getFirmwareImage(), privateKey));
      return element;
    } catch (Exception e) {
      throw new SerializeException(e);
    }
  }

  /**
   * The IV goes unencrypted in front of the ciphertext with no separator. A 16-byte IV always
   * encodes to 24 Base64 characters, which marks where the ciphertext starts.
   */
  private Element toXML(Document document, Firmware object, Key secretKey,  byte[] ivr) throws SerializeException {
    try {
      Element element = document.createElement("firmware");
      element.setAttribute("device", Integer.toString(object.getDeviceType()));
      element.setAttribute("version", object.getVersion().getVersionString());
      Base64 decoder = new Base64();
      String initVector = decoder.encodeToString(ivr);
      element.setTextContent("\n" + initVector + aesEncryptFirmwareImage(object.getFirmwareImage(), secretKey, ivr, decoder));
      return element;
    } catch (Exception e) {
      throw new SerializeException(e);
    }
  }

  /**
   * The text is RSA-decrypted block by block, after which the Firmware constructor checks the
   * image size and info block.
   */
  public Firmware parseXML(Element element, Key publicKey) throws SerializeException {
    try {
      FirmwareImage firmwareImage = getFirmwareImageFromString(element.getTextContent(),
          publicKey);
      Firmware object = new Firmware(firmwareImage);
      return object;
    } catch (Exception e) {
      throw new SerializeException(e);
    }
  }

  public Firmware parseXML(InputStream inputStream, Key key) throws SerializeException {
    try {
      Element element = xmlToolkit
          .getDocumentRootFromInputStream(inputStream);
      return parseXML(element, key);
    } catch (Exception e) {
      throw new SerializeException(e);
    }
  }

  /**
   * Returns the root's text without decrypting it. The tag check ignores case, so FIRMWARE is
   * accepted too.
   */
  public String parseXML(InputStream inputStream) throws SerializeException {
    Element xml = xmlToolkit.getDocumentRootFromInputStream(inputStream);
    if (xml.getTagName().equalsIgnoreCase("firmware")) {
      return xml.getTextContent();
    }
    throw new SerializeException("Not a firmware.xml. There is no firmware tag present!");
  }

  /**
   * Each block of at most 117 bytes is encrypted separately and the results are joined. For
   * example, a 29696-byte image splits into 253 full blocks and one of 95 bytes, giving 254 × 128
   * = 32512 bytes.
   */
  private String encryptFirmwareImage(FirmwareImage firmwareImage, Key privateKey)
      throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException,
      NoSuchAlgorithmException, NoSuchPaddingException {
    Cipher cipher = Cipher.getInstance("RSA");
    cipher.init(Cipher.ENCRYPT_MODE, privateKey);

    byte[] decrypt = firmwareImage.getBytes();
    List<byte[]> blocks = splitIntoBlocks(decrypt, MAX_ENCRYPTION_BLOCK_SIZE);

    List<byte[]> encryptedBlocks = new ArrayList<byte[]>();
    int size = 0;
    for (byte[] block : blocks) {

      byte[] encryptedBlock = cipher.doFinal(block);
      encryptedBlocks.add(encryptedBlock);
      size += encryptedBlock.length;
    }
    byte[] encryptedBytes = new byte[size];
    int destPos = 0;
    for (byte[] block : encryptedBlocks) {
      System.arraycopy(block, 0, encryptedBytes, destPos, block.length);
      destPos += block.length;
    }
    return new Base64().encodeToString(encryptedBytes);
  }

  private String aesEncryptFirmwareImage(FirmwareImage firmwareImage, Key secretKey, byte[] ivr, Base64 decoder)
      throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException,
      InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

    // Requests the provider registered as BC. If it is absent, NoSuchProviderException is thrown
    // here and wrapped by toXML.
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");

    IvParameterSpec ivr1 = new IvParameterSpec(ivr);
    cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivr1);

    byte[] decrypt = firmwareImage.getBytes();

    // The four extra bytes hold the image length. For example, 29696 bytes become 29700, and PKCS5
    // padding rounds the ciphertext up to 29712, a multiple of the 16-byte AES block.
    byte[] firmwareData = new byte[4 + decrypt.length];
    // Prefix the image with its length as a 4-byte little-endian header
    System.out.println("FirmwareDataLength: " + decrypt.length);
    ByteBuffer bb = ByteBuffer.wrap(firmwareData);
    bb.order(ByteOrder.LITTLE_ENDIAN);
    bb.putInt(decrypt.length);
    bb.put(decrypt);

    byte[] encryptedBytes = cipher.doFinal(firmwareData);

    return decoder.encodeToString(encryptedBytes);
  }

  /**
   * Reverses encryptFirmwareImage by decrypting 128-byte blocks and joining the plaintexts. The
   * joined bytes are re-encoded and passed through FirmwareImage.decode, which builds the image
   * from them.
   */
  private FirmwareImage getFirmwareImageFromString(String string, Key key)
      throws IllegalBlockSizeException, BadPaddingException, InitializationException,
      InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
    Cipher cipher = Cipher.getInstance("RSA");
    cipher.init(Cipher.DECRYPT_MODE, key);

    byte[] encrypted = new Base64().decode(string);
    List<byte[]> blocks = splitIntoBlocks(encrypted, ENCRYPTED_BLOCK_SIZE);

    List<byte[]> unencryptedBlocks = new ArrayList<byte[]>();
    int size = 0;
    for (byte[] block : blocks) {
      byte[] unencryptedBlock = cipher.doFinal(block);
      unencryptedBlocks.add(unencryptedBlock);
      size += unencryptedBlock.length;
    }
    byte[] decrypt = new byte[size];
    int destPos = 0;
    for (byte[] block : unencryptedBlocks) {
      System.arraycopy(block, 0, decrypt, destPos, block.length);
      destPos += block.length;
    }
    return FirmwareImage.decode(new Base64().encodeToString(decrypt));
  }

  /**
   * Cuts data into consecutive blocks of blockSize and adds a shorter last block for any
   * remainder. Empty input gives an empty list, and an exact multiple adds no short block.
   */
  private List<byte[]> splitIntoBlocks(byte[] data, int blockSize) {
    List<byte[]> blocks = new ArrayList<byte[]>();
    int pos = 0;
    while (pos + blockSize <= data.length) {
      byte[] block = ArrayUtils.subarray(data, pos, pos + blockSize);
      blocks.add(block);
      pos += blockSize;
    }
    int remainingBytes = data.length % blockSize;
    if (remainingBytes > 0) {
      byte[] block = ArrayUtils.subarray(data, data.length - remainingBytes, data.length);
      blocks.add(block);
    }
    return blocks;
  }
}
