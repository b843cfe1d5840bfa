/*
 * Checks that DC3 encoding makes each image in the data/BadImageCompressionTest resource directory
 * larger. Each file is loaded, converted to a LINED_UP_IMAGES raw image using black-white and
 * red-white mappings, and encoded. The test passes only if every encoded byte array is longer than
 * its raw bytes.
 */
package at.draverel.toolkit.image.compression;

import at.draverel.toolkit.encoding.DC3Encoding;
import at.draverel.toolkit.encoding.DataEncoding;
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

import javax.imageio.ImageIO;

import org.junit.Assert;
import org.junit.Test;

public class BadImageCompressionTest {

	private static final String IMAGE_DIRECTORY = "data/BadImageCompressionTest";
	private static final ColorMapping BLACK_WHITE = new BlackWhiteColorMapping();
	private static final ColorMapping RED_WHITE = new RedWhiteColorMapping();
	
	@Test
	public void testDC3Encoding() throws IOException {
		testEncodingAndDecoding(new DC3Encoding());
	}
	
	/**
	 * The directory must exist as a plain folder on the classpath. getResource returns null
	 * otherwise, and resource.getFile then fails. Each file in it is handed to ImageIO.read, which
	 * returns null for a format it cannot read.
	 */
	private void testEncodingAndDecoding(DataEncoding encoding) throws IOException {
		URL resource = getClass().getClassLoader().getResource(IMAGE_DIRECTORY);
		File file = new File(resource.getFile());
		for (File image : file.listFiles()) {
			BufferedImage input = ImageIO.read(image);
			RawImage rawImage = RawImageFactory.newImage(input, RawImageType.LINED_UP_IMAGES, BLACK_WHITE, RED_WHITE);
			EncodedImage encodedImage = encoding.encode(rawImage);
			// Strictly greater is required, so an encoding that comes out the same size also
			// fails.
			Assert.assertTrue(encodedImage.getEncodedBytes().length > rawImage.getBytes().length);
		}
	}
}
