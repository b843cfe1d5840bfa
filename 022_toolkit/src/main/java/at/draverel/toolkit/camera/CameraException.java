package at.draverel.toolkit.camera;

/**
 * Signals that a camera could not be opened or started.
 */
public class CameraException extends Exception {

    public CameraException(Throwable cause) {
        super(cause);
    }
}
