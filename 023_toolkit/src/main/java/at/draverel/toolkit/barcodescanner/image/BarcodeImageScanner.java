/*
 * Decodes barcodes in images with the ZXing library. Inputs from a URL, a file name or a stream
 * are all turned into a BufferedImage and passed to scan(BufferedImage). That method picks single
 * or multiple decoding according to a flag fixed at construction. The reader used is chosen from
 * the barcode class given at construction, with a multi-format reader for classes that are not
 * matched. Each decoded code becomes a Scan holding the result timestamp, the decoded text, the
 * ZXing format name and the source image.
 */
package at.draverel.toolkit.barcodescanner.image;

import at.draverel.toolkit.barcode.Barcode;
import at.draverel.toolkit.barcode.Barcode1D;
import at.draverel.toolkit.barcode.specific.CodabarCode;
import at.draverel.toolkit.barcode.specific.Code128Code;
import at.draverel.toolkit.barcode.specific.Code39Code;
import at.draverel.toolkit.barcode.specific.DataMatrixCode;
import at.draverel.toolkit.barcode.specific.EAN128Code;
import at.draverel.toolkit.barcode.specific.EAN8Code;
import at.draverel.toolkit.barcode.specific.ITF14Code;
import at.draverel.toolkit.barcode.specific.Intl2of5Code;
import at.draverel.toolkit.barcode.specific.PDF417Code;
import at.draverel.toolkit.barcode.specific.PostnetCode;
import at.draverel.toolkit.barcode.specific.QRCode;
import at.draverel.toolkit.barcode.specific.RoyalMailCBCCode;
import at.draverel.toolkit.barcode.specific.UPCACode;
import at.draverel.toolkit.barcode.specific.UPCECode;
import at.draverel.toolkit.barcode.specific.USPS4CBCode;
import at.draverel.toolkit.barcodescanner.Scan;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixReader;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.google.zxing.multi.MultipleBarcodeReader;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.google.zxing.oned.CodaBarReader;
import com.google.zxing.oned.Code128Reader;
import com.google.zxing.oned.Code39Reader;
import com.google.zxing.oned.EAN8Reader;
import com.google.zxing.oned.ITFReader;
import com.google.zxing.oned.MultiFormatOneDReader;
import com.google.zxing.oned.MultiFormatUPCEANReader;
import com.google.zxing.oned.UPCAReader;
import com.google.zxing.oned.UPCEReader;
import com.google.zxing.pdf417.PDF417Reader;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.imageio.ImageIO;

public class BarcodeImageScanner {

	/**
	 * Used by the one-argument constructor, so createQrCodeScanner also decodes in multiple mode.
	 */
	private static final boolean DEFAULT_SCAN_MULTIPLE = true;

	private final boolean scanMultipleBarcodesAtOnce;
	/**
	 * Compared with equals against exact classes, so a subclass of a listed barcode class falls
	 * through to the multi-format default.
	 */
	private final Class<? extends Barcode> barcodeClass;


	/**
	 * Manual check: decodes QR codes from one local file (the first argument, else the test file on
	 * the desktop) and prints the count and each text.
	 */
	public static void main(String[] args) {
		try {
			String fileName = args.length > 0 ? args[0] : "C:\\Users\\exampleuser\\Desktop\\QR_Scan_Test_01.png";
			// Multiple mode is used here, so the list is never null and holds a "no scan" entry
			// when nothing is decoded; the count printed is then 1.
			List<Scan> scanBarcodes = new BarcodeImageScanner(QRCode.class).scan(fileName);
			System.out.println(scanBarcodes.size());
			for (Scan scan : scanBarcodes) {
				System.out.println(scan.getData());
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static BarcodeImageScanner createQrCodeScanner(){
		return new BarcodeImageScanner(QRCode.class);
	}

	public BarcodeImageScanner(Class<? extends Barcode> barcodeClass) {
		this(barcodeClass, DEFAULT_SCAN_MULTIPLE);
	}

	public BarcodeImageScanner(Class<? extends Barcode> barcodeClass, boolean scanMultipleBarcodesAtOnce) {
		this.barcodeClass = barcodeClass;
		this.scanMultipleBarcodesAtOnce = scanMultipleBarcodesAtOnce;
	}

	public boolean isScanMultipleBarcodesAtOnce() {
		return scanMultipleBarcodesAtOnce;
	}

	public Class<? extends Barcode> getBarcodeClass() {
		return barcodeClass;
	}

	public List<Scan> scan(URL url) throws IOException {
		URLConnection imageConnection = url.openConnection();
		// The stream is closed by try-with-resources once decoding has finished, whether it
		// succeeds or throws.
		try (InputStream inputStream = imageConnection.getInputStream()) {
			return scan(inputStream);
		}
	}

	public List<Scan> scan(String fileName) throws FileNotFoundException, IOException {
		try (InputStream inputStream = new FileInputStream(fileName)) {
			return scan(inputStream);
		}
	}

	public List<Scan> scan(InputStream inputStream) throws IOException {
		// ImageIO.read returns null when no installed reader understands the stream, and that null
		// is passed on unchanged.
		return scan(ImageIO.read(inputStream));
	}

	public List<Scan> scan(BufferedImage image) {
		return isScanMultipleBarcodesAtOnce() ? scanMultiple(image) : scanSingle(image);
	}

	private List<Scan> scanSingle(BufferedImage image) {
		// The image is converted to luminance and binarized, which gives the black and white
		// bitmap that ZXing readers decode.
		LuminanceSource source = new BufferedImageLuminanceSource(image);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		Reader reader = createSingleReader();
		Result result = null;
		try {
			result = reader.decode(bitmap);
		} catch (ReaderException e) {
			// Single mode returns null when no code is found, whereas scanMultiple returns a "no
			// scan" entry, so callers in single mode must check for null.
			return null;
		}
		// The type string is the ZXing format name, for example QR_CODE for a QR result.
		Scan scan = new Scan(result.getTimestamp(), result.getText(), result.getBarcodeFormat().getName(), image);
		if (image != null) {
			// flush only drops cached resources of the image; the Scan still refers to the same
			// image object. System.gc merely asks the JVM to run a collection.
			image.flush();
			image = null;
			System.gc();
		}
		return Collections.singletonList(scan);
	}

	private Reader createSingleReader() {
		// Only these classes get a dedicated reader; any other class, including EAN128Code or
		// Intl2of5Code, ends in MultiFormatReader, which tries all formats it supports.
		if (getBarcodeClass().equals(QRCode.class)) {
			return new QRCodeReader();
		} else if (getBarcodeClass().equals(CodabarCode.class)) {
			return new CodaBarReader();
		} else if (getBarcodeClass().equals(Code128Code.class)) {
			return new Code128Reader();
		} else if (getBarcodeClass().equals(Code39Code.class)) {
			return new Code39Reader();
		} else if (getBarcodeClass().equals(DataMatrixCode.class)) {
			return new DataMatrixReader();
		} else if (getBarcodeClass().equals(EAN8Code.class)) {
			return new EAN8Reader();
		} else if (getBarcodeClass().equals(ITF14Code.class)) {
			return new ITFReader();
		} else if (getBarcodeClass().equals(PDF417Code.class)) {
			return new PDF417Reader();
		} else if (getBarcodeClass().equals(UPCACode.class)) {
			return new UPCAReader();
		} else if (getBarcodeClass().equals(UPCECode.class)) {
			return new UPCEReader();
		} else if (getBarcodeClass().equals(Barcode1D.class)) {
			return new MultiFormatReader();
		} else if (getBarcodeClass().equals(Barcode.class)) {
			// overall sign scanning
			return new MultiFormatReader();
		}
		return new MultiFormatReader();
	}

	private List<Scan> scanMultiple(BufferedImage image) {
		LuminanceSource source = new BufferedImageLuminanceSource(image);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		MultipleBarcodeReader multipleBarcodeReader = createMultipleBarcodeReader();
		Result[] results = null;
		List<Scan> scanResults = new ArrayList<Scan>();
		try {
			// TRY_HARDER is passed to make the reader spend more time looking for codes.
			results = multipleBarcodeReader.decodeMultiple(bitmap, createHints());
		} catch (ReaderException e) {
			// this means: no scan occured
			scanResults.add(new Scan(System.currentTimeMillis(), "no scan", "no type", image));
			// The "no scan" data and "no type" type match Scan.getNoScan, so
			// AbstractBarcodeScanner.checkScan rejects this entry like any other missing scan.
			return scanResults;
		}
		for (Result result : results) {
			Scan scan = new Scan(result.getTimestamp(), result.getText(), result.getBarcodeFormat().getName(), image);
			scanResults.add(scan);
		}
		// An empty result array also yields the "no scan" entry, so the returned list always has
		// at least one element.
		if (scanResults.isEmpty()) {
			scanResults.add(new Scan(System.currentTimeMillis(), "no scan", "no type", image));
		}
		// Unlike scanSingle, no garbage collection is requested after the flush.
		if (image != null) {
			image.flush();
			image = null;
		}
		return scanResults;
	}

	private Hashtable<DecodeHintType, Object> createHints() {
		// A new table is built on each call, so every reader gets its own hint map.
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		return hints;
	}

	private MultipleBarcodeReader createMultipleBarcodeReader() {
		// QR has a dedicated multi-reader. Every other branch wraps a single-code reader in
		// GenericMultipleBarcodeReader, which repeats decoding on parts of the image to find
		// further codes. The linear families use MultiFormatOneDReader or MultiFormatUPCEANReader,
		// so they may also return formats other than the requested one.
		if (getBarcodeClass().equals(QRCode.class)) {
			return new QRCodeMultiReader();
		} else if (getBarcodeClass().equals(CodabarCode.class)) {
			return new GenericMultipleBarcodeReader(new MultiFormatOneDReader(createHints()));
		} else if (getBarcodeClass().equals(Code128Code.class)) {
			return new GenericMultipleBarcodeReader(new MultiFormatOneDReader(createHints()));
		} else if (getBarcodeClass().equals(Code39Code.class)) {
			return new GenericMultipleBarcodeReader(new MultiFormatOneDReader(createHints()));
		} else if (getBarcodeClass().equals(DataMatrixCode.class)) {
			return new GenericMultipleBarcodeReader(new DataMatrixReader());
		} else if (getBarcodeClass().equals(EAN128Code.class)) {
			return new GenericMultipleBarcodeReader(new MultiFormatOneDReader(createHints()));
		} else if (getBarcodeClass().equals(EAN8Code.class)) {
			return new GenericMultipleBarcodeReader(new MultiFormatUPCEANReader(createHints()));
		} else if (getBarcodeClass().equals(Intl2of5Code.class)) {
			return new GenericMultipleBarcodeReader(new MultiFormatOneDReader(createHints()));
		} else if (getBarcodeClass().equals(ITF14Code.class)) {
			return new GenericMultipleBarcodeReader(new MultiFormatOneDReader(createHints()));
		} else if (getBarcodeClass().equals(PDF417Code.class)) {
			return new GenericMultipleBarcodeReader(new PDF417Reader());
		} else if (getBarcodeClass().equals(PostnetCode.class)) {
			return new GenericMultipleBarcodeReader(new MultiFormatOneDReader(createHints()));
		} else if (getBarcodeClass().equals(RoyalMailCBCCode.class)) {
			return new GenericMultipleBarcodeReader(new MultiFormatOneDReader(createHints()));
		} else if (getBarcodeClass().equals(UPCACode.class)) {
			return new GenericMultipleBarcodeReader(new MultiFormatUPCEANReader(createHints()));
		} else if (getBarcodeClass().equals(UPCECode.class)) {
			return new GenericMultipleBarcodeReader(new MultiFormatUPCEANReader(createHints()));
		} else if (getBarcodeClass().equals(USPS4CBCode.class)) {
			return new GenericMultipleBarcodeReader(new MultiFormatOneDReader(createHints()));
		} else if (getBarcodeClass().equals(Barcode1D.class)) {
			return new GenericMultipleBarcodeReader(new MultiFormatOneDReader(createHints()));
		} else if (getBarcodeClass().equals(Barcode.class)) {
			return new GenericMultipleBarcodeReader(new MultiFormatReader());
		}
		// Classes not listed above fall back to reading any format ZXing supports.
		return new GenericMultipleBarcodeReader(new MultiFormatReader());
	}

}
