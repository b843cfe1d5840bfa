/*
 * Checks that seven DataEncodings each restore images byte for byte. For every image in the
 * data/ImageCompressionTest resource directory, the image is converted to a RawImage, encoded,
 * decoded and compared with the original bytes. Each encoding is tried with TYPE_BINARY using a
 * black-white mapping and with LINED_UP_IMAGES using black-white and red-white mappings. The first
 * mismatch stops the test.
 */
package at.draverel.toolkit.image.compression;

import at.draverel.toolkit.encoding.DC2Encoding;
import at.draverel.toolkit.encoding.DC3Encoding;
import at.draverel.toolkit.encoding.DataEncoding;
import at.draverel.toolkit.encoding.NoEncoding;
import at.draverel.toolkit.encoding.SimpleBitRunLengthEncoding;
import at.draverel.toolkit.encoding.SimpleByteRunLengthEncoding;
import at.draverel.toolkit.encoding.SimpleByteRunLengthWithBWTEncoding;
import at.draverel.toolkit.encoding.SimpleThreeByteRunLengthEncoding;
import at.draverel.toolkit.image.BlackWhiteColorMapping;
import at.draverel.toolkit.image.ColorMapping;
import at.draverel.toolkit.image.EncodedImage;
import at.draverel.toolkit.image.RawImage;
import at.draverel.toolkit.image.RawImageFactory;
import at.draverel.toolkit.image.RawImageType;
import at.draverel.toolkit.image.RedWhiteColorMapping;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImageCompressionTest {

	private static final String IMAGE_DIRECTORY = "data/ImageCompressionTest";
	private static final ColorMapping BLACK_WHITE = new BlackWhiteColorMapping();
	private static final ColorMapping RED_WHITE = new RedWhiteColorMapping();
	
	@Test
	public void testEncodings() throws IOException {
		// Seven encoders are listed, so with two image types each image is round-tripped fourteen
		// times.
		List<DataEncoding> encodings = Arrays.<DataEncoding>asList(
				new DC2Encoding(),
				new DC3Encoding(),
				new NoEncoding(),
				new SimpleBitRunLengthEncoding(),
				new SimpleByteRunLengthEncoding(),
				new SimpleByteRunLengthWithBWTEncoding(),
				new SimpleThreeByteRunLengthEncoding());
		for (DataEncoding encoding : encodings) {
			testEncodingAndDecoding(encoding, RawImageType.TYPE_BINARY, BLACK_WHITE);
			testEncodingAndDecoding(encoding, RawImageType.LINED_UP_IMAGES, BLACK_WHITE, RED_WHITE);
		}
	}
	
	/**
	 * The colour mappings are passed straight to RawImageFactory.newImage in the given order. The
	 * directory must be a plain folder on the classpath, since getResource returns null otherwise.
	 * Each file must be an image ImageIO can read, because it returns null for unknown formats.
	 */
	private void testEncodingAndDecoding(DataEncoding encoding, RawImageType rawImageType, ColorMapping... colorMappings) throws IOException {
		URL resource = getClass().getClassLoader().getResource(IMAGE_DIRECTORY);
		File file = new File(resource.getFile());
		for (File image : file.listFiles()) {
			BufferedImage input = ImageIO.read(image);
			RawImage rawImage = RawImageFactory.newImage(input, rawImageType, colorMappings);
			EncodedImage encodedImage = encoding.encode(rawImage);
			RawImage decodedImage = encoding.decode(encodedImage);
			assertImageEquals(rawImage, decodedImage);
		}
	}
	
	/**
	 * Only the byte arrays are compared, so images with the same bytes but other metadata count as
	 * equal. A mismatch throws a bare AssertionError with no message showing where the images
	 * differ.
	 */
	private static void assertImageEquals(RawImage expected, RawImage actual) {
		if (!Arrays.equals(expected.getBytes(), actual.getBytes())) {
			// TODO: proper display of differences between pictures in junit test/assert error!
			throw new AssertionError();
		}
	}
	
}
