package at.draverel.toolkit.camera;

import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.log.ESLLogger;

import com.lti.civil.CaptureDeviceInfo;
import com.lti.civil.CaptureException;
import com.lti.civil.CaptureObserver;
import com.lti.civil.CaptureStream;
import com.lti.civil.CaptureSystem;
import com.lti.civil.DefaultCaptureSystemFactorySingleton;
import com.lti.civil.Image;
import com.lti.civil.awt.AWTImageConverter;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.util.List;

/**
 * The Class CameraCivil.
 */
public class CameraCivil implements Shutdownable {

  static ESLLogger logger;

  static {
    // The logger must be initialised before getLogger is called, so this order matters.
    ESLLogger.initLogger(true);
    logger = ESLLogger.getLogger(CameraCivil.class);
  }

  private static final int MINIMUM_CAPTURE_WIDTH_PX = 1200;

  private CaptureSystem system;
  private CaptureStream captureStream;

  private BufferedImage latestImage;

  /**
   * Zero-based index into the capture device list of the capture system.
   */
  private int deviceId;

  /**
   * Instantiates a new camera civil.
   */
  public CameraCivil() {
    this(0);
  }

  /**
   * Instantiates a new camera civil.
   *
   * @param deviceId the device id
   */
  public CameraCivil(int deviceId) {
    this.deviceId = deviceId;
  }

  /**
   * Start.
   * Sets up the capture device.
   *
   * @throws CameraException the camera exception
   */
  public void start() throws CameraException {

    try {
      // Start Camera.
      this.system = DefaultCaptureSystemFactorySingleton.instance().createCaptureSystem();
      this.system.init();

      List list = this.system.getCaptureDeviceInfoList();

      int i = deviceId;
      // If the index is past the end of the list, start returns without opening a stream or
      // raising an error. latestImage then stays null. A negative index makes list.get throw.
      if (i < list.size()) {

        // get the capture device info
        CaptureDeviceInfo info = (CaptureDeviceInfo) list.get(i);
        // This local variable hides the deviceId field. It holds the device's string ID, not the
        // index.
        String deviceId = info.getDeviceID();
        String description = info.getDescription();
        logger.info("Device ID " + i + ": " + deviceId);
        logger.info("Description " + i + ": " + description);

        // open a capture stream
        this.captureStream = this.system.openCaptureDeviceStream(deviceId);
        // The observer is set before the stream is started.
        captureStream.setObserver(new CaptureObserverImpl());

        // choose another video format
        CivilUtils.setVideoFormat(captureStream, MINIMUM_CAPTURE_WIDTH_PX);

        // start the capture
        captureStream.start();
      }
    } catch (CaptureException exc) {
      throw new CameraException(exc);
    }
  }

  @Override
  public void shutdown() {
    stop();
  }

  /**
   * Stop.
   *
   * Closes the capture device.
   */
  public void stop() {
    // The stream is disposed before the system. A CaptureException from the stream skips the
    // system dispose. The fields are not cleared, so calling stop again disposes them again.
    try {
      if (captureStream != null) {
        captureStream.stop();
        captureStream.dispose();
      }
      if (this.system != null) {
        this.system.dispose();
      }
    } catch (CaptureException exc) {
      logger.logException(exc);
    }
  }

  /**
   * Gets the latest image.
   *
   * @return the latest image
   */
  public BufferedImage getLatestImage() {
    // Returns a deep copy, taken under the same lock as setLatestImage, so callers can change it
    // freely. Returns null if no frame has arrived yet.
    synchronized (this) {
      if (latestImage == null) {
        return null;
      }
      ColorModel cm = latestImage.getColorModel();
      boolean isAlphaPremultiplied = cm.isAlphaPremultiplied();
      WritableRaster raster = latestImage.copyData(null);
      return new BufferedImage(cm, raster, isAlphaPremultiplied, null);
    }
  }

  /**
   * Update the latest image.<br>
   * Should only be called by the capture observer.
   *
   * @param image the image
   */
  private void setLatestImage(BufferedImage image) {
    synchronized (this) {
      this.latestImage = image;
    }
  }

  /**
   * The Class CaptureObserverImpl.
   * Is called, everytime a new image (update) is available from the capture device.
   */
  private class CaptureObserverImpl implements CaptureObserver {

    public void onError(CaptureStream sender, CaptureException exc) {
      logger.warn("Observer error: %s", exc.getMessage());
      logger.logExceptionIfDebugEnabled(exc);
    }

    public void onNewImage(CaptureStream sender, Image image) {
      try {
        // Runs on the capture thread. If conversion fails, the previous image stays current.
        setLatestImage(AWTImageConverter.toBufferedImage(image));
      } catch (Exception exc) {
        logger.warn("Error setting latest image: %s", exc.getMessage());
        logger.logExceptionIfDebugEnabled(exc);
      }
    }

  }

}
