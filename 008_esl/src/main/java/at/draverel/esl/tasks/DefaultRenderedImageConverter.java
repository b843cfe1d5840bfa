/*
 * Converter that makes no change, returning the given image itself whatever the label.
 */
package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;

import java.awt.image.BufferedImage;

public class DefaultRenderedImageConverter implements RenderedImageConverter {

    @Override
    public BufferedImage convert(LabelId labelId, BufferedImage image) {
        return image;
    }

}
