package at.draverel.toolkit.camera;

import java.awt.image.BufferedImage;

/**
 * The observer interface for Cameras.<br>
 * Add this observer, if you want to get notified, when a new image is available on the camera.
 */
public interface CameraObserver {

  /**
   * On new image.
   * Is called every time a new image is available.
   *
   * @param newImage the new image
   */
  public void onNewImage(BufferedImage newImage);

}
