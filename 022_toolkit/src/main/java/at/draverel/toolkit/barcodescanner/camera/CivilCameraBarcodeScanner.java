/*
 * Wraps a local camera as a QR-code scanner. The constructor builds the image scanner and starts
 * the camera, and each scanBarcodes call decodes whatever frame the camera currently holds. Frames
 * are pulled with getLatestImage instead of being taken from the observer callback, so onNewImage
 * does nothing. main reads an optional device id, runs one scan and prints each code's type and
 * data.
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

    /**
     * Logging is initialized before the class logger is obtained, once when the class loads.
     */
    static ESLLogger logger;
    static {
        ESLLogger.initLogger(true);
        logger = ESLLogger.getLogger(CivilCameraBarcodeScanner.class);
    }

    private CameraCivil camera;
    private BarcodeImageScanner barcodeImageScanner;

    /**
     * If the camera fails to start, the error is logged and rethrown as InitializationException,
     * so a caller never gets a scanner whose camera did not start.
     */
    public CivilCameraBarcodeScanner(int deviceId) throws InitializationException {
        this.barcodeImageScanner = BarcodeImageScanner.createQrCodeScanner();
        this.camera = new CameraCivil(deviceId);

        try {
            this.camera.start();
        } catch (CameraException exc) {
            logger.logException(exc);
            throw new InitializationException(exc);
        }
    }

    @Override
    public Collection<Scan> scanBarcodes() {
        // Returns null, not an empty collection, when there is no camera or no frame yet, so
        // callers such as main must check for null.
        if (camera == null) {
            return null;
        }

        BufferedImage image = camera.getLatestImage();
        if (image != null) {
            List<Scan> scans = barcodeImageScanner.scan(image);
            return scans;
        }

        return null;
    }

    @Override
    public void onNewImage(BufferedImage image) {
        // Images are fetched on demand via getLatestImage()
    }

    /**
     * Returns the raw latest frame, which may be null if the camera has not delivered one yet.
     */
    public BufferedImage takePhoto() {
        return camera.getLatestImage();
    }

    public static void main(String[] args) {
        OptionParser parser = new OptionParser();
        OptionSpec<Integer> optionId = (OptionSpec<Integer>)parser.accepts("id", "Device id").withRequiredArg().ofType(Integer.class).defaultsTo(DEFAULT_DEVICE_ID);
        OptionSet options = parser.parse(args);

        // With no arguments, has() is false and the id is 0; with "--id 2" the id is 2.
        final int deviceId = options.has(optionId) ? (int)options.valueOf(optionId) : DEFAULT_DEVICE_ID;

        try {
            CivilCameraBarcodeScanner scanner = new CivilCameraBarcodeScanner(deviceId);
            // A single scan runs right after the camera starts; a null result prints nothing.
            Collection<Scan> barcodes = scanner.scanBarcodes();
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
