package at.draverel.toolkit.encoding.dc2;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Class image binary
 */
public class ImageBinary extends Binary {

	private static final int MAX_BYTE_VALUE = 255;

	private static final int BIT_COUNT_IN_BYTE = 8;

	private static final long serialVersionUID = 1L;

	private final int width, height;

	/**
	 * Create a new binary image.
	 */
	public ImageBinary(int bitCount, byte[] data, int width, int height) {
		super(bitCount, data);
		this.height = height;
		this.width = width;
	}

	/**
	 * Create a new binary image filled with a default value init.
	 * @param defaultValueBit default value for init of image (same value)
	 */
	public ImageBinary(int defaultValueBit, int width, int height) {
		// bitCount is width * height. The one-byte array is replaced by setData once the default
		// value is checked.
		this(width * height, new byte[1], width, height);
		if (defaultValueBit != 0 && defaultValueBit != 1) {
			throw new IllegalArgumentException("the default value bit must be 0 or 1 and not " + defaultValueBit);
		}

		int numberofByte;
		// Rounds up: 10 x 3 = 30 pixels need 4 bytes.
		if (((width * height) % BIT_COUNT_IN_BYTE) > 0) {
			numberofByte = (width * height) / BIT_COUNT_IN_BYTE + 1;
		} else {
			numberofByte = (width * height) / BIT_COUNT_IN_BYTE;
		}

		byte[] dataDefault = new byte[numberofByte];

		for (int i = 0; i < dataDefault.length; i++) {
			// 0xFF also sets the padding bits past the last pixel.
			dataDefault[i] = (defaultValueBit == 1) ? (byte) 0xFF : 0;
		}

		setData(dataDefault);
	}

	/**
	 * Create a new binary with image data.
	 * @param buffer
	 */
	public ImageBinary(byte[] buffer, int width, int height) {
		// The bit count comes from the dimensions, not from the buffer length.
		super(width * height, buffer);
		this.height = height;
		this.width = width;
	}

	public ImageBinary(Binary binaryFlow, int width, int height) {
		// Keeps the flow's own bit count, which need not equal width * height.
		super(binaryFlow.getBitCount(), binaryFlow.getData());
		this.height = height;
		this.width = width;
	}

	/**
	 * @return the withd
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * @return the hight
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Get a pixel, 0 outside of the image
	 *
	 * @param postionX
	 * @param postionY
	 * @return bit pixel
	 */
	public int getPixel(int postionX, int postionY) {
		// Row-major index. Reads out of range give 0, which the predictors rely on for the first
		// row and for the negative x that Java's % yields on negative indices.
		int position = getWidth() * postionY + postionX;

		if (postionX < 0 || postionY < 0 || postionX >= getWidth() || postionY >= getHeight()) {
			return 0;
		}

		return readAt(position);
	}

	/**
	 * Set a pixel
	 *
	 * @param value
	 * @param positionX
	 * @param positionY
	 */
	public void setPixel(int value, int positionX, int positionY) {
		int position = getWidth() * positionY + positionX;

		// Unlike getPixel, a write outside the image throws.
		if (positionX < 0 || positionY < 0 || positionX >= getWidth() || positionY >= getHeight()) {
			// position outside of the image is not allowed
			throw new CompressionRuntimeException("Out of range " + " : " + position + " position bits, " + getBitCount() + " content bits ");
		}
		writeAt(position, value);
	}

	/**
	 * @return new human readable string with current image data
	 */
	public String toHumanReadable() {
		StringBuilder stringBuilder = new StringBuilder();

		int i, j, position;
		int line = 0;

		position = 0;
		for (i = 0; i < getHeight(); i++) {
			stringBuilder.append(String.format("%04d : ", line));
			for (j = 0; j < getWidth(); j++) {
				stringBuilder.append(String.format("%1d", readAt(position++)));
			}
			line++;
			stringBuilder.append('\n');
		}
		stringBuilder.append(String.format("nb_bit : %d H: %d L: %d", getBitCount(), getHeight(), getWidth())).append('\n');
		return stringBuilder.toString();
	}

	public BufferedImage makeBufferedImage() {
		BufferedImage returnImage;
		Graphics2D g;
		Color colorPix1 = Color.WHITE;
		Color colorPix0 = Color.BLACK;
		// Pixels with value 1 are white and 0 black.
		returnImage = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_BYTE_INDEXED);
		g = (Graphics2D) returnImage.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, getWidth(), getHeight());

		for (int y = 0; y < getHeight(); y++) {
			for (int x = 0; x < getWidth(); x++) {
				if (getPixel(x, y) == 1) {
					g.setColor(colorPix1);
				} else {
					g.setColor(colorPix0);
				}
				g.fillRect(x, y, 1, 1);
			}
		}
		g.dispose();
		return returnImage;
	}

	@Override
	public int hashCode() {
		int prime = 31;
		int result = super.hashCode();
		// Dimensions join the hash, matching equals, so the same bits in another shape hash
		// differently.
		result = prime * result + height;
		result = prime * result + width;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ImageBinary other = (ImageBinary) obj;
		if (height != other.height) {
			return false;
		}
		if (width != other.width) {
			return false;
		}
		return true;
	}

}
