package at.draverel.toolkit.camera;

import at.draverel.toolkit.log.ESLLogger;

import com.lti.civil.CaptureException;
import com.lti.civil.CaptureStream;
import com.lti.civil.VideoFormat;

/**
 * Helpers for LTI-CIVIL capture streams.
 */
public class CivilUtils {

  static ESLLogger logger = ESLLogger.getLogger(CivilUtils.class);

  /**
   * Switches the stream to the narrowest video format that is at least minimumWidth pixels wide.
   * When the device offers no such format, the stream keeps its current one.
   */
  public static void setVideoFormat(CaptureStream captureStream, int minimumWidth) throws CaptureException {
    VideoFormat chosen = null;
    for (VideoFormat format : captureStream.enumVideoFormats()) {
      if (format.getWidth() >= minimumWidth && (chosen == null || format.getWidth() < chosen.getWidth())) {
        chosen = format;
      }
    }

    if (chosen == null) {
      logger.info("No video format with a width of at least %d px, keeping the current format", minimumWidth);
      return;
    }

    logger.info("Video format: %dx%d", chosen.getWidth(), chosen.getHeight());
    captureStream.setVideoFormat(chosen);
  }
}
