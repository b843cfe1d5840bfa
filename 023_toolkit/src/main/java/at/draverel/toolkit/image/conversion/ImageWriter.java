package at.draverel.toolkit.image.conversion;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

/**
 * Used for converting (or in this case rather writing) images into
 * different types of file formats.
 */
public interface ImageWriter {
    /**
     * Converts (writes) the given image to the given file in this
     * writer's image format.
     *
     * @param image the image that should be converted
     * @param outputimageFile the location of the converted image
     * @throws IOException if the file could not be created/written to
     */
    void writeImage(BufferedImage image, File outputimageFile) throws IOException;
}
