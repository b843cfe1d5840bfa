package at.draverel.toolkit.barcodescanner;

import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Collections;

public abstract class AbstractBarcodeScanner implements BarcodeScanner {

	/**
	 * Checks if the specified scan is the one, we are looking for.
	 * 
	 * @param scan
	 *            Scan.
	 * @param content
	 *            the content of the scan you're looking for
	 * @return true, if the specified scan is the one
	 */
	protected boolean checkScan(final Scan scan, final String content) {
		// Exact match, or either string contains the other: content "12" matches data "A123". The
		// "no scan" placeholder and scans without an image never match.
		return scan != null && scan.getImage() != null && !scan.getData().equals("no scan")
				&& ( content.equals(scan.getData()) || scan.getData().contains(content)
				|| content.contains(scan.getData()));
	}

	@Override
	public Scan scanSpecificBarcode(final String content) throws Exception {
		Collection<Scan> barcodes = scanBarcodes();
		if (barcodes == null) {
			barcodes = Collections.emptyList();
		}
		for (Scan scan : barcodes) {
			if (checkScan(scan, content)) {
				return scan;
			}
		}
		// No scan was found. Just use the image of the first scan
		BufferedImage image = barcodes.size() > 0 ? barcodes.iterator().next().getImage() : Scan.getNoScan().getImage();
		// On a miss, returns a fresh placeholder that carries the first scan's image, if there is
		// one.
		Scan scan = new Scan(Scan.getNoScan().getTime(), Scan.getNoScan().getData(), Scan.getNoScan().getType(), image);
		return scan;
	}

}
