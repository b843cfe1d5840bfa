package at.draverel.toolkit.image;

import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.codec.Charsets;

/**
 * Converts images to and from PNG bytes and Base64. IO and runtime failures are wrapped in
 * ImageSerializationException.
 */
@SuppressWarnings("unused")
public class ImageSerializer {

  static ESLLogger logger = ESLLogger.getLogger(ImageSerializer.class);

  /**
   * Reads an image from an image file.
   *
   * @param imageFile
   *          the file with the image
   * @return the image
   * @throws SerializeException
   *           if the image file could not be read
   */
  public static BufferedImage readImage(File imageFile) throws SerializeException {
    try {
      final BufferedImage image = ImageIO.read(imageFile);
      // ImageIO.read returns null instead of throwing when no reader fits the data; checkImage
      // turns that into an exception.
      checkImage(image);
      return image;
    } catch (final IOException exc) {
      throw new ImageSerializationException(exc, "Failed to read image from '%s'", imageFile.getPath());
    } catch (final RuntimeException exc) {
      throw new ImageSerializationException(exc, "Failed to read image from '%s'", imageFile.getPath());
    }
  }

  /**
   * Reads an image from an image input stream.
   *
   * @param inputStream
   *          the stream to read the image file from
   * @return the image
   * @throws SerializeException
   *           if the image file could not be read
   */
  public static BufferedImage readImage(InputStream inputStream) throws SerializeException {
    try {
      // ImageIO.read does not close a plain InputStream; the caller keeps ownership of it.
      final BufferedImage image = ImageIO.read(inputStream);
      checkImage(image);
      return image;
    } catch (final IOException exc) {
      throw new ImageSerializationException(exc, "Failed to read image from stream");
    } catch (final RuntimeException exc) {
      throw new ImageSerializationException(exc, "Failed to read image from stream");
    }
  }

  /**
   * Reads an image from an image input stream.
   *
   * @param inputStream
   *          the stream to read the image file from
   * @return the image
   * @throws SerializeException
   *           if the image file could not be read
   */
  public static BufferedImage readImage(ImageInputStream inputStream) throws SerializeException {
    try {
      final BufferedImage image = ImageIO.read(inputStream);
      checkImage(image);
      return image;
    } catch (final IOException exc) {
      throw new ImageSerializationException(exc, "Failed to read image from stream");
    } catch (final RuntimeException exc) {
      throw new ImageSerializationException(exc, "Failed to read image from stream");
    }
  }

  /**
   * Encodes an image to a Base64 string.
   *
   * @param bufferedImage
   *          the image to encode
   * @return the encoded image
   * @throws SerializeException
   *           if the image file could not be written
   */
  public static String toBase64String(BufferedImage bufferedImage) throws SerializeException {
    try {
      // The image is always written as PNG before encoding, whatever format it was read from.
      return DatatypeConverter.printBase64Binary(toBinary(bufferedImage));
    } catch (final IOException exc) {
      throw new ImageSerializationException(exc);
    } catch (final RuntimeException exc) {
      throw new ImageSerializationException(exc);
    }
  }

  /**
   * Converts a Base64 binary representation of an image to a buffered image.
   *
   * @param encodedImage
   *          the encoded image
   * @return the image
   * @throws SerializeException
   *           if the image could not be decoded
   */
  public static BufferedImage fromBase64(byte[] encodedImage) throws SerializeException {
    // The bytes are taken as UTF-8 text holding Base64 characters, not as raw image data.
    return fromBase64String(toString(encodedImage));
  }

  /**
   * Converts a Base64 String representation of an image to a buffered image.
   *
   * @param encodedImage
   *          the encoded image
   * @return the image
   * @throws SerializeException
   *           if the image could not be decoded
   */
  public static BufferedImage fromBase64String(String encodedImage) throws SerializeException {
    // Decoding goes through fromBytes, so it takes the cached path.
    return fromBytes(DatatypeConverter.parseBase64Binary(encodedImage));
  }

  /**
   * Converts an encoded Base64 string to decoded and encoded binary.
   *
   * @param encodedImage
   *          the encoded image
   * @return the decoded and encoded image
   * @throws SerializeException
   *           if the image could not be decoded
   */
  public static byte[] fromBase64StringToBytes(String encodedImage) throws SerializeException {
    // This round-trips through a decoded image, so the result is freshly written PNG bytes. These
    // can differ from the bytes inside the Base64 text.
    return toBytes(fromBase64String(encodedImage));
  }

  /**
   * Encodes an image to Base64 binary.
   *
   * @param bufferedImage
   *          the image to encode
   * @return the encoded image
   * @throws SerializeException
   *           if the image file could not be written
   */
  public static byte[] toBase64(BufferedImage bufferedImage) throws SerializeException {
    try {
      // The result is the Base64 text of the PNG as UTF-8 bytes; fromBase64 reverses it.
      return toBinary(DatatypeConverter.printBase64Binary(toBinary(bufferedImage)));
    } catch (final IOException exc) {
      throw new ImageSerializationException(exc);
    } catch (final RuntimeException exc) {
      throw new ImageSerializationException(exc);
    }
  }

  /**
   * Encodes an image to byte[].
   *
   * @param bufferedImage
   *          the image to encode
   * @return the encoded image
   * @throws SerializeException
   *           if the image could not be encode
   */
  public static byte[] toBytes(BufferedImage bufferedImage) throws SerializeException {
    // Unlike the Base64 methods, this one does not wrap runtime exceptions from the writer.
    try {
      return toBinary(bufferedImage);
    } catch (final IOException exc) {
      throw new ImageSerializationException(exc);
    }
  }

  /**
   * Converts a byte[] representation of an image to a buffered image.
   *
   * @param data
   *          the image
   * @return the decoded image
   * @throws SerializeException
   *           if the image could not be decoded
   */
  public static BufferedImage fromBytes(byte[] data) throws SerializeException {
    return fromBytesCached(data);
  }

  /**
   * Converts a byte[] representation of an image to a buffered image.
   *
   * @param data
   *          the image
   * @param cached
   *          whether to use a caching strategy
   * @return the decoded image
   * @throws SerializeException
   *           if the image could not be decoded
   */
  public static BufferedImage fromBytes(byte[] data, boolean cached) throws SerializeException {
    // The cached path lets ImageIO choose its own stream wrapper according to its cache settings.
    // The uncached path always buffers in memory.
    if (cached) {
      return fromBytesCached(data);
    }
    return fromBytesUncached(data);
  }

  /**
   * Converts a byte[] representation of an image to a buffered image.
   *
   * @param data
   *          the image
   * @return the image
   * @throws SerializeException
   *           if the image could not be decoded
   */
  public static BufferedImage fromBytesCached(byte[] data) throws SerializeException {
    // Declared outside the try so the finally block can close it. If the constructor fails on null
    // data, it is still null there.
    ByteArrayInputStream input = null;
    try {
      input = new ByteArrayInputStream(data);
      return ImageSerializer.readImage(input);
    } catch (final ArrayIndexOutOfBoundsException exc) {
      throw new ImageSerializationException(exc);
    } catch (final RuntimeException exc) {
      throw new ImageSerializationException(exc);
    } finally {
      StreamUtils.close(input);
    }
  }

  public static BufferedImage fromBytesUncached(byte[] data) throws SerializeException {
    MemoryCacheImageInputStream input = null;
    try {
      final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
      input = new MemoryCacheImageInputStream(byteArrayInputStream);
      return ImageSerializer.readImage(input);
    } catch (final ArrayIndexOutOfBoundsException exc) {
      throw new ImageSerializationException(exc);
    } catch (final RuntimeException exc) {
      throw new ImageSerializationException(exc);
    } finally {
      // Close failures are ignored so they cannot replace the returned image or the original
      // exception.
      if (input != null) {
        try {
          input.close();
        } catch (IOException ignore) {}
      }
    }
  }

  /**
   * Checks a loaded image.
   *
   * @param image
   *          the image to check
   * @throws SerializeException
   *           if the image is not valid
   */
  private static void checkImage(BufferedImage image) throws SerializeException {
    if (image == null) {
      throw new ImageSerializationException("Unknown image file format");
    }
  }

  /**
   * Compares two images by comparing every byte.
   *
   * @param firstImage
   *          the first image
   * @param secondImage
   *          the second image
   * @return whether the images are equal
   */
  public static boolean compareEncodedImages(byte[] firstImage, byte[] secondImage) {
    // A null on either side, even on both, counts as unequal; two empty arrays are equal.
    if ((firstImage == null) || (secondImage == null) || (firstImage.length != secondImage.length))
      return false;
    for (int i = 0; i < firstImage.length; i++) {
      if (firstImage[i] != secondImage[i])
        return false;
    }
    return true;
  }

  /**
   * Always PNG. If ImageIO finds no writer, write returns false and this returns an empty array.
   */
  private static byte[] toBinary(BufferedImage bufferedImage) throws IOException {
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    ImageIO.write(bufferedImage, "png", output);
    return output.toByteArray();
  }

  private static String toString(byte[] data) {
    // Base64 text is ASCII, so the UTF-8 conversions here and below map each character to exactly
    // one byte.
    return new String(data, Charsets.UTF_8);
  }

  private static byte[] toBinary(String data) {
    return data.getBytes(Charsets.UTF_8);
  }

  /**
   * Creates a hash from image binary data. The data
   * source is often a byte[] created from an image
   * encoded by ImageSerializer.
   * By using this method a hash of the binary content
   * of an image is returned.
   *
   * @param image
   *          the image input
   * @return the hash of the image data
   * @throws SerializeException
   *           if the hashing is not possible
   */
  public static byte[] calculateHash(byte[] image) throws SerializeException {
    try {
      // The algorithm is SHA-256, so every result is 32 bytes. Every Java platform must provide
      // it, so the catch branch is not expected to run.
      final MessageDigest md5 = MessageDigest.getInstance("SHA-256");
      return md5.digest(image);
    } catch (final NoSuchAlgorithmException exc) {
      throw new SerializeException(exc);
    }
  }

  /**
   * Compares to image hashes. Delegates the comparison to
   * Arrays.equals.
   *
   * @param firstHash
   *          the first hash
   * @param secondHash
   *          the second hash
   * @return whether the hashes are equal
   */
  public static boolean compareHashes(byte[] firstHash, byte[] secondHash) {
    // Unlike compareEncodedImages, two null hashes compare equal here.
    return Arrays.equals(firstHash, secondHash);
  }

}
