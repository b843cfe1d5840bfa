package at.draverel.toolkit.image;

public class RawImageProperties {

    private boolean white;

    /**
     * With no arguments, the image is not known to be white. The image type sets it when it
     * converts a picture.
     */
    public RawImageProperties() {
        this.white = false;
    }

    /**
     * True if the colour plane of the image holds no set pixel.
     */
    public boolean isWhite() {
        return white;
    }

    public void setWhite(boolean white) {
        this.white = white;
    }
}
