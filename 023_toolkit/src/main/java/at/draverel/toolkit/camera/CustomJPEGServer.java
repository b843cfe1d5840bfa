package at.draverel.toolkit.camera;

import at.draverel.toolkit.log.ESLLogger;

import com.lti.civil.CaptureDeviceInfo;
import com.lti.civil.CaptureException;
import com.lti.civil.CaptureStream;
import com.lti.civil.CaptureSystem;
import com.lti.civil.DefaultCaptureSystemFactorySingleton;
import com.lti.civil.webcam.CivilJPEG_HTTPD;
import com.lti.civil.webcam.StoreMostRecent_CaptureObserver;

import java.io.IOException;
import java.util.List;

/**
 * Use this server to stream the camera to a jpeg server.
 */
public class CustomJPEGServer {

  static ESLLogger logger;

  static {
    ESLLogger.initLogger(true);
    logger = ESLLogger.getLogger(CustomJPEGServer.class);
  }

  /**
   * Never returns normally, because init blocks forever after starting the server.
   */
  public CustomJPEGServer(int port, boolean highResolution, int deviceId) throws InterruptedException, IOException, CaptureException {
    init(port, highResolution, deviceId);
  }

  private void init(int port, boolean highResolution, int deviceId) throws InterruptedException, IOException, CaptureException {
    // get a CaptureSystem
    CaptureSystem system = DefaultCaptureSystemFactorySingleton.instance().createCaptureSystem();

    // init has to be called before any useful system operations (like getting the device list)
    system.init();

    // get the list of capture devices
    List list = system.getCaptureDeviceInfoList();

    // only open the device if it exists in the list
    int i = deviceId;
    // An index past the end of the list skips the capture, but the HTTP daemon below is still
    // started. A negative index makes list.get throw.
    if (i < list.size()) {
      // get the capture device info
      CaptureDeviceInfo info = (CaptureDeviceInfo) list.get(i);
      String captureDeviceId = info.getDeviceID();
      String description = info.getDescription();
      logger.info("Device ID " + i + ": " + captureDeviceId);
      logger.info("Description " + i + ": " + description);

      // open a capture stream
      CaptureStream captureStream = system.openCaptureDeviceStream(info.getDeviceID());

      if (highResolution) {
        // choose another video format
        CivilUtils.setVideoFormat(captureStream, 1200);
      }

      // set an observer that records the most recent image
      CivilJPEG_HTTPD.storeMostRecent_CaptureObserver = new StoreMostRecent_CaptureObserver();
      captureStream.setObserver(CivilJPEG_HTTPD.storeMostRecent_CaptureObserver);

      // start the capture
      captureStream.start();
    }

    // start an HTTP daemon to serve the most recent image
    new CivilJPEG_HTTPD(port);

    // never exit - once the CatpureStream's started, the app needs to stay
    // running to allow the callbacks to happen
    while (true) {
      Thread.sleep(10000);
    }
  }

  /**
   * The main method.
   *
   * @param argv the argv
   * @throws Exception the exception
   */
  public static void main(String[] argv) throws Exception {
    int port = 8079;
    // The device number is 1-based on the command line and is decremented when passed to the
    // constructor. The default 1 becomes index 0.
    int deviceNumber = 1;
    if (argv.length == 2) {
      port = Integer.parseInt(argv[0]);
      deviceNumber = Integer.parseInt(argv[1]);
    } else {
      // A single argument only logs the usage and continues with the defaults. Any count other
      // than two uses the defaults.
      if (argv.length == 1) {
        logger.info("Usage: first argument port number, second argument device number (beginning from 1)");
      }
    }

    logger.info("Starting webcam sever for device: %d at port %d", deviceNumber, port);
    boolean highResolution = true;
    new CustomJPEGServer(port, highResolution, --deviceNumber);
  }
}
