/*
 * Converts BufferedImages to and from PNG bytes, Base64 text and Base64 bytes, and hashes or
 * compares encoded images. Every decoding path ends in one of the readImage overloads, which turn
 * a null result from ImageIO into an exception and wrap I/O and runtime failures in
 * ImageSerializationException. Every encoding path goes through the private toBinary, so the
 * output is PNG whatever format the input was decoded from. Base64 text and Base64 bytes are
 * linked by the UTF-8 helpers at the bottom. No state is kept between calls.
 */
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

public class ImageSerializer {

    static ESLLogger logger = ESLLogger.getLogger(ImageSerializer.class);

    /**
     * Read an image from the given image file.
     *
     * @param imageFile The image file containing a valid image.
     * @return The read image.
     * @throws SerializeException If no valid image was found.
     */
    public static BufferedImage readImage(File imageFile) throws SerializeException {
        try {
            // ImageIO.read returns null rather than throwing when no registered reader recognises
            // the data, which is why checkImage must follow every read.
            BufferedImage image = ImageIO.read(imageFile);
            checkImage(image);
            return image;

        } catch(IOException exc) {
            throw new ImageSerializationException(exc,
                                                  "Failed to read image from '%s'",
                                                  imageFile.getPath());
        } catch(RuntimeException exc) {
            throw new ImageSerializationException(exc,
                                                  "Failed to read image from '%s'",
                                                  imageFile.getPath());
        }
    }

    /**
     * Read an image from the given input stream.
     * In contrast to {@link #readImage(ImageInputStream)} the input stream is not closed after reading the image.
     *
     * @param inputStream The input stream from which to read the buffered image.
     * @return The read image.
     * @throws SerializeException If no valid image was found.
     */
    public static BufferedImage readImage(InputStream inputStream) throws SerializeException {
        try {
            // The stream is left open here, so the caller still owns and must close it.
            BufferedImage image = ImageIO.read(inputStream);
            checkImage(image);
            return image;

        } catch(IOException exc) {
            throw new ImageSerializationException(exc,
                                                  "Failed to read image from stream");
        } catch(RuntimeException exc) {
            throw new ImageSerializationException(exc,
                                                  "Failed to read image from stream");
        }
    }

    /**
     * Read an image from the given image file input stream.
     * The image input stream is closed after the image is read.
     *
     * @param inputStream The image input stream from which to read the buffered image.
     * @return The read image.
     * @throws SerializeException If no valid image was found.
     */
    public static BufferedImage readImage(ImageInputStream inputStream) throws SerializeException {
        try {
            // Null or corrupt data ends in the same exception types as the other overloads.
            BufferedImage image = ImageIO.read(inputStream);
            checkImage(image);
            return image;
        } catch(IOException exc) {
            throw new ImageSerializationException(exc,
                                                  "Failed to read image from stream");
        } catch(RuntimeException exc) {
            throw new ImageSerializationException(exc,
                                                  "Failed to read image from stream");
        }
    }

    /**
     * Encodes as PNG first, then as Base64 text, so a JPEG read in comes back out as Base64 of a
     * PNG.
     */
    public static String toBase64String(BufferedImage bufferedImage) throws SerializeException {
        try {
            return DatatypeConverter.printBase64Binary(toBinary(bufferedImage));
        } catch(IOException exc) {
            throw new ImageSerializationException(exc);
        } catch(RuntimeException exc) {
            throw new ImageSerializationException(exc);
        }
    }

    /**
     * The bytes are read as UTF-8 text holding Base64, the reverse of toBase64.
     */
    public static BufferedImage fromBase64(byte[] encodedImage) throws SerializeException {
        return fromBase64String(toString(encodedImage));
    }

    public static BufferedImage fromBase64String(String encodedImage) throws SerializeException {
        // The decoded bytes go through the cached path of fromBytes.
        return fromBytes(DatatypeConverter.parseBase64Binary(encodedImage));
    }

    /**
     * Decodes and re-encodes, so the result is normalised PNG bytes, not the bytes that were
     * Base64-encoded; comparing it with the original input can therefore fail even for the same
     * picture.
     */
    public static byte[] fromBase64StringToBytes(String encodedImage) throws SerializeException {
        return toBytes(fromBase64String(encodedImage));
    }

    /**
     * Same as toBase64String, but the Base64 text is returned as UTF-8 bytes.
     */
    public static byte[] toBase64(BufferedImage bufferedImage) throws SerializeException {
        try {
            return toBinary(DatatypeConverter.printBase64Binary(toBinary(bufferedImage)));
        } catch(IOException exc) {
            throw new ImageSerializationException(exc);
        } catch(RuntimeException exc) {
            throw new ImageSerializationException(exc);
        }
    }

    public static byte[] toBytes(BufferedImage bufferedImage) throws SerializeException {
        try {
            // Only IOException is wrapped here; an unchecked exception from the PNG writer reaches
            // the caller unchanged.
            return toBinary(bufferedImage);
        } catch(IOException exc) {
            throw new ImageSerializationException(exc);
        }
    }

    public static BufferedImage fromBytes(byte[] data) throws SerializeException {
        // Defaults to the cached variant.
        return fromBytesCached(data);
    }

    public static BufferedImage fromBytes(byte[] data, boolean cached) throws SerializeException {
        if(cached) {
            return fromBytesCached(data);
        } else {
            return fromBytesUncached(data);
        }
    }

    public static BufferedImage fromBytesCached(byte[] data) throws SerializeException {
        ByteArrayInputStream input = null;
        try {
            // Goes through ImageIO.read(InputStream), which lets ImageIO choose its own
            // ImageInputStream wrapper and may therefore use a disk cache if ImageIO caching is
            // enabled.
            input = new ByteArrayInputStream(data);
            return readImage(input);
        } catch(ArrayIndexOutOfBoundsException exc) {
            throw new ImageSerializationException(exc);
        } catch(RuntimeException exc) {
            throw new ImageSerializationException(exc);
        } 
        finally {
            StreamUtils.close(input);
        }
    }

    public static BufferedImage fromBytesUncached(byte[] data) throws SerializeException {
        MemoryCacheImageInputStream input = null;
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            // Wrapping the bytes in a MemoryCacheImageInputStream keeps any buffering in memory
            // regardless of the ImageIO cache setting.
            input = new MemoryCacheImageInputStream(byteArrayInputStream);
            return readImage(input);
        } catch(ArrayIndexOutOfBoundsException exc) {
            throw new ImageSerializationException(exc);
        } catch(RuntimeException exc) {
            throw new ImageSerializationException(exc);
        } finally {
            // The stream is closed here as well, since readImage(ImageInputStream) may already
            // have closed it and closing twice is harmless; close failures are ignored.
            if(input != null) {
                try {
                    input.close();
                } catch(IOException e) {}
            }
        }
    }

    private static void checkImage(BufferedImage image) throws SerializeException {
        if(image == null) {
            throw new ImageSerializationException("Unknown image file format");
        }
    }

    /**
     * Byte-by-byte equality; a null on either side gives false, so two nulls are unequal here,
     * whereas compareHashes treats two nulls as equal.
     */
    public static boolean compareEncodedImages(byte[] firstImage, byte[] secondImage) {
        if(firstImage == null || secondImage == null || firstImage.length != secondImage.length) {
            return false;
        }
        for(int i = 0; i < firstImage.length; i++) {
            if(firstImage[i] != secondImage[i]) {
                return false;
            }
        }
        return true;
    }

    private static byte[] toBinary(BufferedImage bufferedImage) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The PNG format is fixed, so every byte form produced by this class is PNG.
        ImageIO.write(bufferedImage, "png", output);
        return output.toByteArray();
    }

    private static String toString(byte[] data) {
        return new String(data, Charsets.UTF_8);
    }

    private static byte[] toBinary(String data) {
        return data.getBytes(Charsets.UTF_8);
    }

    public static byte[] calculateHash(byte[] image) throws SerializeException {
        try {
            // Returns a 32-byte SHA-256 digest; a new MessageDigest is taken per call, so no
            // digest state is shared between threads.
            return MessageDigest.getInstance("SHA-256").digest(image);
        } catch(NoSuchAlgorithmException exc) {
            // Only reached if the runtime offers no SHA-256 provider.
            throw new SerializeException(exc);
        }
    }

    public static boolean compareHashes(byte[] firstHash, byte[] secondHash) {
        return Arrays.equals(firstHash, secondHash);
    }

}
