/*
 * Converts Firmware to and from a firmware XML element whose attributes carry the device type and
 * version and whose text is the image encrypted with RSA and encoded in Base64. Serialising splits
 * the raw bytes into chunks of at most MAX_ENCRYPTION_BLOCK_SIZE, encrypts each chunk and joins
 * the results. Parsing reverses this with ENCRYPTED_BLOCK_SIZE chunks and rebuilds the Firmware
 * from the image alone, so the attributes are never read back. The three-argument toXML and both
 * parseXML methods catch any exception and rethrow it as SerializeException.
 */
package at.draverel.toolkit.firmware;

import at.draverel.toolkit.FirmwareImage;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.ArrayUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FirmwareXMLSerializer implements XMLSerializer<Firmware>
{

	private static final int MAX_ENCRYPTION_BLOCK_SIZE = 117;
	/**
	 * Parsing only realigns with encryption if every encrypted chunk comes out at exactly this
	 * many bytes, which depends on the key used.
	 */
	private static final int ENCRYPTED_BLOCK_SIZE = 128;

	private final XMLToolkit xmlToolkit;

	public FirmwareXMLSerializer() throws InitializationException
	{
		xmlToolkit = new XMLToolkit();
	}

	public Document toXML(Firmware firmware, Key privateKey) throws SerializeException
	{
		final Document sourceDocument = xmlToolkit.newDocument();
		sourceDocument.appendChild(toXML(sourceDocument, firmware, privateKey));
		return sourceDocument;
	}

	public Element toXML(Document sourceDocument, Firmware firmware, Key privateKey) throws SerializeException
	{
		try
		{
			final Element firmwareElement = sourceDocument.createElement("firmware");
			firmwareElement.setAttribute("device", Integer.toString(firmware.getDeviceType()));
			firmwareElement.setAttribute("version", firmware.getVersion().getVersionString());
			// Commons-codec Base64 decoding skips characters outside its alphabet, so this leading
			// newline does not disturb parsing.
			firmwareElement.setTextContent("\n" + encryptFirmwareImage(firmware.getFirmwareImage(), privateKey));
			return firmwareElement;
		}
		catch (Exception exc)
		{
			throw new SerializeException(exc);
		}
	}

	public Firmware parseXML(Element source, Key publicKey) throws SerializeException
	{
		try
		{
			final FirmwareImage firmwareImage = getFirmwareImageFromString(source.getTextContent(), publicKey);
			return new Firmware(firmwareImage);
		}
		catch (Exception exc)
		{
			throw new SerializeException(exc);
		}
	}

	public Firmware parseXML(InputStream source, Key publicKey) throws SerializeException
	{
		try
		{
			// parse XML document
			final Element firmware = xmlToolkit.getDocumentRootFromInputStream(source);
			// A SerializeException from the element overload is caught below and wrapped again, so
			// callers may see it nested one level deeper.
			return parseXML(firmware, publicKey);
		}
		catch (Exception exc)
		{
			throw new SerializeException(exc);
		}
	}

	// encrypt firmware image (raw data) and return as string encoded in base64
	private String encryptFirmwareImage(FirmwareImage firmwareImage, Key privateKey)
		throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException
	{
		Cipher cipher = Cipher.getInstance("RSA");
		// Each doFinal call finishes one chunk on its own, so the same cipher is reused for every
		// chunk without being initialised again.
		cipher.init(Cipher.ENCRYPT_MODE, privateKey);
		final byte[] data = firmwareImage.getBytes();
		final List<byte[]> blocks = splitIntoBlocks(data, MAX_ENCRYPTION_BLOCK_SIZE);

		final List<byte[]> encryptedBlocks = new ArrayList<>();
		int totalSize = 0;
		for (final byte[] block : blocks)
		{
			final byte[] encryptedData = cipher.doFinal(block);
			encryptedBlocks.add(encryptedData);
			totalSize += encryptedData.length;
		}
		// Chunks are joined in order with no separators or length prefixes; the fixed encrypted
		// chunk size is the only framing.
		final byte[] encryptedData = new byte[totalSize];
		int destPosition = 0;
		for (final byte[] block : encryptedBlocks)
		{
			System.arraycopy(block, 0, encryptedData, destPosition, block.length);
			destPosition += block.length;
		}
		return new Base64().encodeToString(encryptedData);
	}

	// Decrypt encoded string to firmware image (raw data), assuming that string is encoded using base64
	private FirmwareImage getFirmwareImageFromString(String encryptedBase64String, Key key)
		throws IllegalBlockSizeException, BadPaddingException, InitializationException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException
	{
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.DECRYPT_MODE, key);
		final byte[] data = new Base64().decode(encryptedBase64String);
		final List<byte[]> encryptedBlocks = splitIntoBlocks(data, ENCRYPTED_BLOCK_SIZE);
		final List<byte[]> decryptedBlocks = new ArrayList<>();
		int totalBlockSize = 0;
		for (final byte[] block : encryptedBlocks)
		{
			final byte[] decryptedBlock = cipher.doFinal(block);
			decryptedBlocks.add(decryptedBlock);
			totalBlockSize += decryptedBlock.length;
		}
		final byte[] decrypt = new byte[totalBlockSize];
		int destPosition = 0;
		for (final byte[] block : decryptedBlocks)
		{
			System.arraycopy(block, 0, decrypt, destPosition, block.length);
			destPosition += block.length;
		}
		// FirmwareImage.decode is given a string, so the decrypted bytes are re-encoded as Base64
		// first.
		return FirmwareImage.decode(new Base64().encodeToString(decrypt));
	}

	private List<byte[]> splitIntoBlocks(byte[] data, int blockSize)
	{
		final List<byte[]> blocks = new ArrayList<>();
		int blockPosition;
		// For 250 bytes and a size of 117, the loop takes offsets 0 and 117 and stops because 351
		// > 250. The remainder 250 % 117 = 16 then adds bytes 234 to 249, giving chunks of 117,
		// 117 and 16. An exact multiple adds no short chunk, and empty input yields an empty list.
		for (blockPosition = 0; blockPosition + blockSize <= data.length; blockPosition += blockSize)
		{
			blocks.add(ArrayUtils.subarray(data, blockPosition, blockPosition + blockSize));
		}
		final int remainingBytes = data.length % blockSize;
		if (remainingBytes > 0)
		{
			blocks.add(ArrayUtils.subarray(data, data.length - remainingBytes, data.length));
		}
		return blocks;
	}

}
