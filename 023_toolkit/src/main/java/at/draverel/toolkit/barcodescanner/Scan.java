package at.draverel.toolkit.barcodescanner;

import at.draverel.toolkit.image.ImageUtils;

import java.awt.image.BufferedImage;

import org.joda.time.DateTime;

/**
 * Immutable record of one decode. The time is in epoch milliseconds, as from DateTime.now() or
 * System.currentTimeMillis().
 */
public class Scan {

	/**
	 * Image used for no scan data objects. Note, that we always get an image,
	 * even if we don't get scan data.
	 */
	static private BufferedImage noScanImage = ImageUtils.createImage(50, 50, 2);

	/**
	 * Time, the barcode was scanned.
	 */
	private final long time;

	/**
	 * Data, the barcode contains.
	 */
	private final String data;

	/**
	 * Type of barcode.
	 */
	private final String type;

	private final BufferedImage image;

	/**
	 * Creates a scan.
	 * 
	 * @param time
	 * @param data
	 * @param type
	 * @param image
	 */
	public Scan(final long time, final String data, final String type, final BufferedImage image) {
		this.image = image;
		this.time = time;
		this.data = data;
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public long getTime() {
		return time;
	}

	public String getData() {
		return data;
	}

	public BufferedImage getImage() {
		return image;
	}

	/**
	 * Each call builds a new placeholder stamped with the current time. Recognise it by its data
	 * "no scan", not by identity.
	 */
	public static Scan getNoScan() {
		return new Scan(DateTime.now().getMillis(), "no scan", "no type", noScanImage);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(getClass().getSimpleName());
		builder.append(String.format(": time %d, data %s, type %s, image: %s", time, data, type,
				image != null ? image.toString() : "null"));
		return builder.toString();
	}
}
