/*
 * Contract mapping a rendered image to another, given its label.
 */
package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;

import java.awt.image.BufferedImage;

public interface RenderedImageConverter {

    BufferedImage convert(LabelId labelId, BufferedImage image);

}
