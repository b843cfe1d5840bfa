/*
 * Holds a bilevel image as a Binary bit sequence plus a width and height, mapping pixel (x, y) to
 * bit y * width + x in row-major order. The codecs read neighbours through getPixel, which answers
 * 0 outside the image, and write through setPixel, which rejects such positions. It can also
 * render itself as rows of digits or as a black-and-white BufferedImage, and equality includes the
 * dimensions.
 */
package at.draverel.toolkit.encoding.dc;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class ImageBinary extends Binary {

	private static final int MAX_BYTE_VALUE = 0xff;
	private static final int BIT_COUNT_IN_BYTE = 8;
	private static final long serialVersionUID = 1L;

	private final int width;
	private final int height;


	
	public ImageBinary(int bitCount, byte[] data, int width, int height) {
		super(bitCount, data);
		this.height = height;
		this.width = width;
	}



	/**
	 * @param defaultValueBit
	 *            (if 0 create a binary with only 0-bit,if 1 create a binary
	 *            with only 1-bit else throw exception)
	 * @param width
	 *            width in pixel of the matrix.
	 * @param height
	 *            height in pixel of the matrix.
	 */
	public ImageBinary(int defaultValueBit, int width, int height) {
		// The one-byte array only satisfies the delegated constructor; the validated, full-size
		// buffer replaces it below.
		this(width * height, new byte[1], width, height);
		if ((defaultValueBit != 0) && (defaultValueBit != 1)) {
			throw new IllegalArgumentException("the default value bit must be 0 or 1 and not " + defaultValueBit);
		}
		// Rounds up to whole bytes, so 10 x 3 = 30 bits need 4 bytes.
		int numberofByte = (width * height) % BIT_COUNT_IN_BYTE > 0 ? (width * height) / BIT_COUNT_IN_BYTE + 1 : (width * height) / BIT_COUNT_IN_BYTE;
		byte[] dataDefault = new byte[numberofByte];
		for (int i = 0; i < dataDefault.length; ++i) {
			dataDefault[i] = defaultValueBit == 1 ? (byte) MAX_BYTE_VALUE : 0;
		}
		setData(dataDefault);
	}

	/**
	 * The data depends on width and height, not in bit count.
	 * 
	 * @param buffer
	 * @param width
	 * @param height
	 */
	public ImageBinary(byte[] buffer, int width, int height) {
		// The bit count is width * height whatever the buffer length.
		super(width * height, buffer);
		this.height = height;
		this.width = width;
	}

	public ImageBinary(Binary binaryFlow, int width, int height) {
		// Here the bit count comes from binaryFlow rather than from width * height.
		super(binaryFlow.getBitCount(), binaryFlow.getData());
		this.height = height;
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getPixel(int postionX, int postionY) {

		int position = getWidth() * (postionY) + postionX;

		// Coordinates outside the image read as 0, which gives predictors a 0 above the first row
		// or before the first pixel.
		if (postionX < 0 || postionY < 0 || postionX >= getWidth() || postionY >= getHeight()) {
			return 0;
		}
		return readAt(position);
	}

	public void setPixel(int value, int positionX, int positionY) {

		int position = getWidth() * (positionY) + positionX;

		// Unlike getPixel, a write outside the image throws instead of being ignored.
		if (positionX < 0 || positionY < 0 || positionX >= getWidth() || positionY >= getHeight()) {
			throw new CompressionRuntimeException(
					"Out of range  : " + position + " position bits, " + getBitCount() + " content bits ");
		}

		writeAt(position, value);
	}

	public String toHumanReadable() {
		StringBuilder stringBuilder = new StringBuilder();

		int line = 0;

		int position = 0;

		for (int i = 0; i < getHeight(); ++i) {
			// Each row starts with its zero-padded row number, e.g. "0003 : " for the fourth row,
			// then one digit per pixel.
			stringBuilder.append(String.format("%04d : ", line));
			for (int j = 0; j < getWidth(); ++j) {
				stringBuilder.append(String.format("%1d", readAt(position++)));
			}
			++line;
			stringBuilder.append('\n');
		}

		stringBuilder.append(String.format("nb_bit : %d H: %d L: %d", getBitCount(), getHeight(), getWidth()));
		stringBuilder.append('\n');

		return stringBuilder.toString();
	}

	public BufferedImage makeBufferedImage() {
		// Bit 1 is painted white and bit 0 black.
		Color colorPix1 = Color.WHITE;

		Color colorPix0 = Color.BLACK;

		BufferedImage returnImage = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_BYTE_INDEXED);

		Graphics2D graphics2D = (Graphics2D) returnImage.getGraphics();
		graphics2D.setColor(Color.WHITE);
		graphics2D.fillRect(0, 0, getWidth(), getHeight());

		for (int y = 0; y < getHeight(); ++y) {
			for (int x = 0; x < getWidth(); ++x) {

				if (getPixel(x, y) == 1) {
					graphics2D.setColor(colorPix1);
				} else {
					graphics2D.setColor(colorPix0);
				}
				graphics2D.fillRect(x, y, 1, 1);
			}

		}

		graphics2D.dispose();
		return returnImage;

	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Width and height join the Binary hash, matching equals.
		result = prime * result + height;
		result = prime * result + width;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		ImageBinary other = (ImageBinary) obj;
		if (height != other.height)
			return false;
		if (width != other.width)
			return false;
		return true;
	}

}
