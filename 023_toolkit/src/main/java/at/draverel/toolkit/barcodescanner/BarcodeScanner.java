package at.draverel.toolkit.barcodescanner;

import java.util.Collection;

/**
 * AbstractBarcodeScanner implements scanSpecificBarcode on top of scanBarcodes.
 */
public interface BarcodeScanner {

	/**
	 * Scans a specific barcode.
	 * 
	 * @param barcodeData
	 *            the data of the barcode you're looking for
	 * @return a Scan of the code
	 * @throws Exception
	 */
	public Scan scanSpecificBarcode(String barcodeData) throws Exception;

	/**
	 * Scans barcodes.
	 * 
	 * @return a collection of scans
	 * @throws Exception
	 */
	public Collection<Scan> scanBarcodes() throws Exception;

}
