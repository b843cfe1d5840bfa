/*
 * Holds one animation frame: its serialized image bytes, kept as passed without copying, and the
 * number of seconds it is shown.
 */
package at.draverel.esl.updatetask;

public class AnimationImageData {

    private final byte[] image;
    private final int durationInSeconds;

    public AnimationImageData(final byte[] image, final int durationInSeconds) {
        this.image = image;
        this.durationInSeconds = durationInSeconds;
    }

    public int getDurationInSeconds() {
        return durationInSeconds;
    }

    public byte[] getImage() {
        return image;
    }
}
