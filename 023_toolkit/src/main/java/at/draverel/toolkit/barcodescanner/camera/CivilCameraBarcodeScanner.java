/*
 * Decodes QR codes from the newest frame of a camera that is opened and started in the
 * constructor. The camera's frames are pulled on demand rather than pushed through the observer
 * callback. scanBarcodes hands each frame to a QR scanner in multiple-code mode, and
 * scanSpecificBarcode from the base class filters that result. main parses a device id, scans one
 * frame and prints the type and data of each scan found.
 */
package at.draverel.toolkit.barcodescanner.camera;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.barcodescanner.AbstractBarcodeScanner;
import at.draverel.toolkit.barcodescanner.Scan;
import at.draverel.toolkit.barcodescanner.image.BarcodeImageScanner;
import at.draverel.toolkit.camera.CameraCivil;
import at.draverel.toolkit.camera.CameraException;
import at.draverel.toolkit.camera.CameraObserver;
import at.draverel.toolkit.log.ESLLogger;

import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.List;

import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;

public class CivilCameraBarcodeScanner extends AbstractBarcodeScanner implements CameraObserver {

	private static final Integer DEFAULT_DEVICE_ID = 0;

	static {
		// Static initializers run in textual order, so the logger system is set up before the
		// logger field below is obtained.
		ESLLogger.initLogger(true);
	}

	static ESLLogger logger = ESLLogger.getLogger(CivilCameraBarcodeScanner.class);

	private CameraCivil camera;
	/**
	 * The one-argument constructor behind this factory selects multiple-code mode, so a decoded
	 * frame yields a non-empty list, holding a "no scan" entry when nothing is found.
	 */
	private BarcodeImageScanner barcodeImageScanner = BarcodeImageScanner.createQrCodeScanner();

	public CivilCameraBarcodeScanner(int deviceId) throws InitializationException {
		this.camera = new CameraCivil(deviceId);
		try {
			// A CameraException here is logged and rethrown as InitializationException, so no
			// scanner object exists for a camera that failed to start.
			camera.start();
		} catch (CameraException exc) {
			logger.logException(exc);
			throw new InitializationException(exc);
		}
	}

	@Override
	public Collection<Scan> scanBarcodes() {
		if (camera == null) {
			return null;
		}
		// When the camera has no frame yet, null is returned; the base class turns a null
		// collection into an empty list.
		BufferedImage image = camera.getLatestImage();
		if (image != null) {
			List<Scan> scans = barcodeImageScanner.scan(image);
			return scans;
		}
		return null;
	}

	/**
	 * Left empty because scanBarcodes reads getLatestImage directly.
	 */
	@Override
	public void onNewImage(BufferedImage image) {
		// do nothing
	}

	public BufferedImage takePhoto() {
		return camera.getLatestImage();
	}

	public static void main(final String[] args) {
		OptionParser parser = new OptionParser();
		OptionSpec<Integer> optionId = parser.accepts("id", "Device id").withRequiredArg().ofType(Integer.class)
				.defaultsTo(DEFAULT_DEVICE_ID);
		OptionSet options = parser.parse(args);
		// Falls back to device 0 when the id option is not given.
		int deviceId = options.has(optionId) ? options.valueOf(optionId) : DEFAULT_DEVICE_ID;
		try {
			// Only one frame is scanned, so if the camera has not delivered an image yet, nothing
			// is printed.
			Collection<Scan> barcodes = new CivilCameraBarcodeScanner(deviceId).scanBarcodes();
			if (barcodes != null) {
				for (Scan scan : barcodes) {
					System.out.println(String.format("Type: %s, Data: %s", scan.getType(), scan.getData()));
				}
			}
		} catch (InitializationException exc) {
			exc.printStackTrace();
			System.exit(1);
		}
	}

}
