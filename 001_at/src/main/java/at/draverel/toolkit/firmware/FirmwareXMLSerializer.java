/*
 * Turns a Firmware into a "firmware" XML element and back. The element carries the device type and
 * version string as attributes, and the encrypted image as Base64 text. Encryption takes one of
 * two paths: RSA applied to fixed-size chunks, or a single AES-CBC pass whose text starts with the
 * Base64 IV. Reading back only handles the RSA form: the text is decrypted chunk by chunk and
 * rebuilt into a FirmwareImage, and the Firmware constructor then checks its size and info block.
 * One XMLToolkit per instance is used both to create documents and to parse input streams.
 */
package at.draverel.toolkit.firmware;

import at.draverel.toolkit.FirmwareImage;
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

/**
 * A XMLSerializer for the firmware.xml that encrypts the firmware image
 * either block wise with RSA or with AES.
 */
public class FirmwareXMLSerializer implements XMLSerializer<Firmware> {

    private final XMLToolkit xmlToolkit;

    private static final int MAX_ENCRYPTION_BLOCK_SIZE = 117;
    private static final int ENCRYPTED_BLOCK_SIZE = 128;

    public FirmwareXMLSerializer() throws InitializationException {

        this.xmlToolkit = new XMLToolkit();
    }

    /**
     * Builds a new document whose root is the RSA-encrypted firmware element.
     */
    public Document toXML(Firmware firmware, Key encryptionKey) throws SerializeException {

        Document document = xmlToolkit.newDocument();
        document.appendChild(toXML(document, firmware, encryptionKey));

        return document;
    }

    /**
     * Builds a new document whose root is the AES-encrypted firmware element; the caller supplies
     * the IV, and the same bytes are written into the output.
     */
    public Document toXML(Firmware firmware, Key aesKey, byte[] iv) throws SerializeException {

        Document document = xmlToolkit.newDocument();
        document.appendChild(toXML(document, firmware, aesKey, iv));

        return document;
    }

    /**
     * Returns the element without attaching it, so the caller must append it to doc. Any failure,
     * including a cipher error, is rethrown wrapped in SerializeException.
     */
    public Element toXML(Document doc, Firmware firmware, Key encryptionKey) throws SerializeException {

        try {
            Element firmwareElement = doc.createElement("firmware");
            firmwareElement.setAttribute("device", Integer.toString(firmware.getDeviceType()));
            firmwareElement.setAttribute("version", firmware.getVersion().getVersionString());
            // The leading newline puts the Base64 payload on its own line after the opening tag.
            firmwareElement.setTextContent("\n" + encryptFirmwareImage(firmware.getFirmwareImage(), encryptionKey));

            return firmwareElement;
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    private Element toXML(Document doc, Firmware firmware, Key aesKey, byte[] iv) throws SerializeException {

        try {
            Element firmwareElement = doc.createElement("firmware");
            firmwareElement.setAttribute("device", Integer.toString(firmware.getDeviceType()));
            firmwareElement.setAttribute("version", firmware.getVersion().getVersionString());

            Base64 base64 = new Base64();

            String ivString = base64.encodeToString(iv);

            // IV and ciphertext are joined with no separator, so a reader must split them by the
            // IV's encoded length.
            firmwareElement.setTextContent("\n" + ivString + aesEncryptFirmwareImage(firmware.getFirmwareImage(), aesKey, iv, base64));

            return firmwareElement;
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    /**
     * Decrypts the element's text with key and builds a Firmware from it. A wrong image size or
     * unknown info block surfaces here as a wrapped SerializeException.
     */
    public Firmware parseXML(Element rootElement, Key key) throws SerializeException {

        try {
            final FirmwareImage firmwareImage = getFirmwareImageFromString(rootElement.getTextContent(), key);

            return new Firmware(firmwareImage);
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    public Firmware parseXML(InputStream inputStream, Key key) throws SerializeException {

        try {
            Element rootElement = xmlToolkit.getDocumentRootFromInputStream(inputStream);
            return parseXML(rootElement, key);
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    /**
     * Only checks the root tag, case-insensitively, and returns the still-encrypted text; no key
     * is used.
     */
    public String parseXML(InputStream inputStream) throws SerializeException {

        Element rootElement = xmlToolkit.getDocumentRootFromInputStream(inputStream);

        if (rootElement.getTagName().equalsIgnoreCase("firmware")) {
            return rootElement.getTextContent();
        } else {
            throw new SerializeException("Not a firmware.xml. There is no firmware tag present!");
        }
    }

    /**
     * Each chunk of at most 117 bytes is encrypted with its own doFinal call. Example: a 0x7400
     * (29696) byte image splits into 253 full chunks plus one of 95 bytes. With 128-byte outputs
     * that gives 254 × 128 = 32512 encrypted bytes before Base64.
     */
    private String encryptFirmwareImage(FirmwareImage firmwareImage, final Key encryptionKey) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {

        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.ENCRYPT_MODE, encryptionKey);

        byte[] firmwareImageBytes = firmwareImage.getBytes();

        //The FirmwareImage is decrypted in e.g. 128 byte blocks.
        //However you can only encrypt 117 bytes data in 128 byte blocks.
        //So we split up the FirmwareImage in 117 (max) byte blocks.
        List<byte[]> byteBlocks = splitIntoBlocks(firmwareImageBytes, MAX_ENCRYPTION_BLOCK_SIZE);

        //Finally, encrypt all 117 byte blocks with the given key
        List<byte[]> encryptedBlocks = new ArrayList<byte[]>();
        // Counts the total output length so the final array can be allocated once.
        int encryptedBlockSize = 0;

        for (byte[] block : byteBlocks) {
            byte[] enc = cipher.doFinal(block);
            encryptedBlocks.add(enc);
            encryptedBlockSize += enc.length;
        }

        //Combine all the encrypted blocks again.
        byte[] encrypt = new byte[encryptedBlockSize];
        int pos = 0;

        for (byte[] encryptedBlock : encryptedBlocks) {
            System.arraycopy(encryptedBlock, 0, encrypt, pos, encryptedBlock.length);
            pos += encryptedBlock.length;
        }

        return new Base64().encodeToString(encrypt);
    }

    private String aesEncryptFirmwareImage(FirmwareImage firmwareImage, final Key aesKey, byte[] iv, Base64 base64) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

        // Requests the "BC" provider by name, so a provider registered under that name must be
        // present or getInstance throws NoSuchProviderException.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        cipher.init(Cipher.ENCRYPT_MODE, aesKey, ivParameterSpec);

        byte[] firmwareImageBytes = firmwareImage.getBytes();
        // Reserves 4 extra bytes for the length prefix. Example: 29696 image bytes become 29700,
        // and PKCS5 padding rounds that up to 29712 ciphertext bytes.
        byte[] firmwareImageBytesWithSize = new byte[4 + firmwareImageBytes.length];

        System.out.println("FirmwareDataLength: " + firmwareImageBytes.length);

        //Firmware image length is prepended as a 4 byte integer in little endian format
        ByteBuffer bb = ByteBuffer.wrap(firmwareImageBytesWithSize);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        // 29696 is 0x7400, so it is written as the bytes 00 74 00 00.
        bb.putInt(firmwareImageBytes.length);
        bb.put(firmwareImageBytes);

        byte[] encryptedFirmware = cipher.doFinal(firmwareImageBytesWithSize);

        return base64.encodeToString(encryptedFirmware);
    }

    /**
     * Undoes encryptFirmwareImage. The decoded bytes are cut into 128-byte chunks, so every
     * encrypted chunk must be exactly 128 bytes long. A shorter last chunk reaches doFinal on its
     * own.
     */
    private FirmwareImage getFirmwareImageFromString(String encodedFirmwareImage, Key key) throws IllegalBlockSizeException, BadPaddingException, InitializationException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {

        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, key);

        byte[] encryptedFirmwareImageBytes = new Base64().decode(encodedFirmwareImage);

        //Decrypt the firmware image block wise.
        List<byte[]> encryptedBlocks = splitIntoBlocks(encryptedFirmwareImageBytes, ENCRYPTED_BLOCK_SIZE);
        List<byte[]> decryptedBlocks = new ArrayList<byte[]>();
        int decryptedBlockSize = 0;

        for (byte[] encryptedBlock : encryptedBlocks) {
            byte[] decryptedBlock = cipher.doFinal(encryptedBlock);
            decryptedBlocks.add(decryptedBlock);
            decryptedBlockSize += decryptedBlock.length;
        }

        //Combine all decrypted blocks
        byte[] decrypt = new byte[decryptedBlockSize];
        int pos = 0;

        for (byte[] decryptedBlock : decryptedBlocks) {
            System.arraycopy(decryptedBlock, 0, decrypt, pos, decryptedBlock.length);
            pos += decryptedBlock.length;
        }

        //We have a base64 decoded firmware binary image.
        //Convert it to base64 (again).
        String base64Binary = new Base64().encodeToString(decrypt);
        // FirmwareImage.decode takes Base64 text, which is why the decrypted bytes are re-encoded
        // just above.
        FirmwareImage firmwareImage = FirmwareImage.decode(base64Binary);

        return firmwareImage;
    }

    /**
     * Returns consecutive slices of blockSize bytes, with the shorter tail as the last slice.
     * Example: 250 bytes with blockSize 117 give [0,117), [117,234) and [234,250). An empty array
     * gives an empty list.
     */
    private List<byte[]> splitIntoBlocks(byte[] bytes, int blockSize) {

        List<byte[]> byteBlocks = new ArrayList<byte[]>();

        for (int blockIndex = 0; blockIndex + blockSize <= bytes.length; blockIndex += blockSize) {
            byteBlocks.add(ArrayUtils.subarray(bytes, blockIndex, blockIndex + blockSize));
        }

        //Might be there are some bytes left - so we won't lose them, add them too
        int remainingBytes = bytes.length % blockSize;
        if (remainingBytes > 0) {
            byteBlocks.add(ArrayUtils.subarray(bytes, bytes.length - remainingBytes, bytes.length));
        }

        return byteBlocks;
    }

}
