/*
 * Converts every pixel to one grey byte in a row-major array when the source is built, then serves
 * rows and the whole matrix of a rectangular window into that array. The public constructor covers
 * the full image at offset 0,0. crop builds a new source over the same array and adds its offsets
 * to its own, so nested crops stay measured from the original image. getRow and getMatrix copy
 * bytes out, so callers never write into the shared array.
 */
package at.draverel.toolkit.barcodescanner.image;

import com.google.zxing.LuminanceSource;

import java.awt.image.BufferedImage;

/**
 * Hands the grey values of a BufferedImage to ZXing. The image is converted once; a cropped source
 * shares the grey values of the one it was cropped from.
 */
public class BufferedImageLuminanceSource extends LuminanceSource {

	/**
	 * One byte per pixel of the full image, row after row; pixel x,y of this window sits at (top +
	 * y) * dataWidth + left + x.
	 */
	private final byte[] luminances;
	/**
	 * Row stride of luminances: the original image's width, which a crop keeps even though its own
	 * width is smaller.
	 */
	private final int dataWidth;
	private final int left;
	private final int top;

	public BufferedImageLuminanceSource(BufferedImage image) {
		super(image.getWidth(), image.getHeight());
		this.dataWidth = image.getWidth();
		this.left = 0;
		this.top = 0;
		this.luminances = new byte[image.getWidth() * image.getHeight()];

		int[] row = new int[image.getWidth()];
		for (int y = 0; y < image.getHeight(); y++) {
			// Reads one row of ARGB ints at a time into the reused buffer; the masks below drop
			// the alpha byte.
			image.getRGB(0, y, image.getWidth(), 1, row, 0, image.getWidth());
			for (int x = 0; x < row.length; x++) {
				int red = (row[x] >> 16) & 0xFF;
				int green = (row[x] >> 8) & 0xFF;
				// The weights add up to 1000, so the result stays within 0..255: white gives 255,
				// which the byte cast stores as -1.
				int blue = row[x] & 0xFF;
				// weighted as the eye sees brightness (ITU-R BT.601)
				luminances[y * dataWidth + x] = (byte) ((red * 299 + green * 587 + blue * 114) / 1000);
			}
		}
	}

	private BufferedImageLuminanceSource(byte[] luminances, int dataWidth, int left, int top, int width, int height) {
		super(width, height);
		this.luminances = luminances;
		this.dataWidth = dataWidth;
		this.left = left;
		this.top = top;
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		if (y < 0 || y >= getHeight()) {
			throw new IllegalArgumentException("Requested row is outside the image: " + y);
		}
		// A null or too short buffer is replaced; a longer one is reused, and only its first
		// getWidth() bytes are written.
		if (row == null || row.length < getWidth()) {
			row = new byte[getWidth()];
		}
		// Example: a crop at left 10, top 5 of a 100-pixel-wide image starts its row 2 at (5 + 2)
		// * 100 + 10 = 710.
		System.arraycopy(luminances, (top + y) * dataWidth + left, row, 0, getWidth());
		return row;
	}

	@Override
	public byte[] getMatrix() {
		byte[] matrix = new byte[getWidth() * getHeight()];
		for (int y = 0; y < getHeight(); y++) {
			System.arraycopy(luminances, (top + y) * dataWidth + left, matrix, y * getWidth(), getWidth());
		}
		return matrix;
	}

	@Override
	public boolean isCropSupported() {
		return true;
	}

	@Override
	public LuminanceSource crop(int left, int top, int width, int height) {
		// Cropping at 5,5 a source that was itself cropped at 10,10 reads from 15,15 of the image.
		return new BufferedImageLuminanceSource(luminances, dataWidth, this.left + left, this.top + top, width, height);
	}
}
