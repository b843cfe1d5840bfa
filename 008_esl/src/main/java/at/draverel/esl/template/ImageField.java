/*
 * Produces a field's image from either base64 data or a file resolved against the working
 * directory. render() first loads the image, then removes the cut insets, then scales or crops it
 * to the given maximum size. It then applies the optional threshold, and finally inversion and
 * histogram equalization. When loading fails it substitutes a blank binary image of the maximum
 * size and marks the result unsuccessful. The constructor only requires that one of the two image
 * sources is present.
 */
package at.draverel.esl.template;

import at.draverel.toolkit.ExceptionElement;
import at.draverel.toolkit.ExecutionStatus;
import at.draverel.toolkit.ExecutionStatusElement;
import at.draverel.toolkit.StringElement;
import at.draverel.toolkit.definition.Attribute;
import at.draverel.toolkit.definition.Element;
import at.draverel.toolkit.definition.TemplateElementType;
import at.draverel.toolkit.definition.TemplateNode;
import at.draverel.toolkit.image.ImageSerializer;
import at.draverel.toolkit.image.ImageUtils;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;
import at.draverel.toolkit.xml.SerializeException;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * An image field takes a filename of an image and places it as
 * the field content.
 */
@TemplateElementType(type = TemplateNode.IMAGE)
public class ImageField extends Element implements RenderingElement {
    /**
     * The attribute key.
     */
    public static final String TYPE = "img";

    /**
     * The image source filename specified by the template.
     */
    private final String imageSource;

    /**
     * The image as base64 string.
     */
    private final String data;

    /**
     * The working directory where the template is located in.
     * The image source is resolved relative to it.
     */
    private final File workingDirectory;

    /**
     * Flag indicating whether the image should be automatically
     * scaled if field borders are exceeded.
     */
    private final boolean autoScale;

    /**
     * The Insets used to cut parts of the loaded image.
     */
    private final Insets cutInsets;

    /**
     * Null means no color threshold is applied; it is set only when the option key is present.
     */
    private final Integer threshold;
    private final boolean invert;
    private final boolean equalize;

    /**
     * Cut options that are absent default to 0, and the constructor fails unless data or a source
     * filename is non-null.
     */
    public ImageField(final Map<String, Option<?>> options, final File workingDirectory) throws OptionException {
        super(options);

        this.workingDirectory = workingDirectory;

        this.imageSource = (String) options.get(Attribute.SOURCE.getKey()).get();
        this.data = (String) options.get(Attribute.DATA.getKey()).get();
        this.autoScale = (Boolean) options.get(Attribute.AUTOSCALE.getKey()).get();
        this.threshold = (options.containsKey(Attribute.THRESHOLD.getKey()) ? (Integer) options.get(Attribute.THRESHOLD.getKey()).get() : null);
        this.invert = (Boolean) options.get(Attribute.INVERT.getKey()).get();
        this.equalize = (Boolean) options.get(Attribute.EQUALIZE.getKey()).get();

        final int cutLeft = (options.containsKey(Attribute.CUT_LEFT.getKey()) ? (Integer) options.get(Attribute.CUT_LEFT.getKey()).get() : 0);
        final int cutRight = (options.containsKey(Attribute.CUT_RIGHT.getKey()) ? (Integer) options.get(Attribute.CUT_RIGHT.getKey()).get() : 0);
        final int cutTop = (options.containsKey(Attribute.CUT_TOP.getKey()) ? (Integer) options.get(Attribute.CUT_TOP.getKey()).get() : 0);
        final int cutBottom = (options.containsKey(Attribute.CUT_BOTTOM.getKey()) ? (Integer) options.get(Attribute.CUT_BOTTOM.getKey()).get() : 0);

        // Insets take top, left, bottom, right in that order, so the cut values are passed
        // rearranged to match.
        this.cutInsets = new Insets(cutTop, cutLeft, cutBottom, cutRight);

        // An empty data string passes this check, but hasData() treats it as absent, so render()
        // then tries the file source.
        if(this.data == null && this.imageSource == null) {
            throw new OptionException(String.format("One of the following attributes has to be specified: %s or %s", Attribute.SOURCE.getKey(), Attribute.DATA.getKey()));
        }
    }

    /**
     * Empty because the source-or-data rule is enforced in the constructor rather than per
     * attribute.
     */
    public Collection<Attribute> getRequiredAttributes() {
        return Collections.emptyList();
    }

    /**
     * Returns null when the image comes only from data.
     */
    public File getImageFile() {
        if(this.imageSource != null) {
            return new File(this.workingDirectory, this.imageSource);
        }

        return null;
    }

    public String getData() {
        return this.data;
    }

    public boolean hasData() {
        return this.data != null && !this.data.isEmpty();
    }

    @Override
    public RenderingResult render(final int maxWidth, final int maxHeight, final boolean verbose) {
        BufferedImage image = null;
        ExecutionStatus status = new ExecutionStatus();
        boolean successful = true;

        if(this.hasData()) {
            try {
                image = this.loadImageFromData(status);
            } catch (SerializeException exc) {
                successful = false;

                if(verbose) {
                    status.addElement(new StringElement("Could not load image.", ExecutionStatusElement.ErrorLevel.ERROR));
                    status.addElement(new ExceptionElement(exc));
                }
            }
        } else {
            try {
                image = ImageUtils.loadImageSource(this.workingDirectory, this.imageSource);
            } catch (Exception exc) {
                successful = false;

                if (verbose) {
                    status.addElement(new StringElement("Could not load image.", ExecutionStatusElement.ErrorLevel.ERROR));

                    // An exception without a message adds only the generic error line.
                    if(exc.getMessage() != null) {
                        status.addElement(new ExceptionElement(exc));
                    }
                }
            }
        }

        if(image != null) {
            // Cutting keeps the inner rectangle: a 200x100 image with left=10, right=20, top=5,
            // bottom=0 becomes the region (10,5) of size 170x95.
            if(this.cutInsets.bottom > 0 || this.cutInsets.left > 0 || this.cutInsets.right > 0 || this.cutInsets.top > 0) {
                image = ImageUtils.clip(
                        image,
                        new Rectangle(
                                this.cutInsets.left,
                                this.cutInsets.top,
                                image.getWidth() - this.cutInsets.left - this.cutInsets.right,
                                image.getHeight() - this.cutInsets.top - this.cutInsets.bottom
                        ));
            }

            // Without auto-scaling, oversize images are cropped from the top-left: a 300x80 image
            // in a 200x100 field becomes 200x80.
            if (this.autoScale) {
                image = ImageUtils.scaleToFit(image, maxWidth, maxHeight);
            } else {
                if (image.getWidth() > maxWidth) {
                    image = ImageUtils.clip(image, new Rectangle(0, 0, maxWidth, image.getHeight()));
                }

                if (image.getHeight() > maxHeight) {
                    image = ImageUtils.clip(image, new Rectangle(0, 0, image.getWidth(), maxHeight));
                }
            }

            // The return value of the threshold call is not assigned, so only the image object
            // passed in can carry its effect.
            if(this.threshold != null) {
                ImageUtils.applyColorThreshold(image, this.threshold);
            }
        } else {
            // A failed load still returns an image, blank and sized to the full maximum bounds.
            image = ImageUtils.createImage(maxWidth, maxHeight, BufferedImage.TYPE_BYTE_BINARY);
        }

        // Inversion and equalization run on the blank fallback image too, not only on loaded
        // images.
        if(this.invert) {
            image = ImageUtils.invert(image);
        }

        if(this.equalize) {
            image = ImageUtils.histogramEqualization(image);
        }

        return new RenderingResult(image, status, successful);
    }

    /**
     * Decodes the base64 string; a SerializeException propagates to render(), which reports it.
     */
    private BufferedImage loadImageFromData(final ExecutionStatus status) throws SerializeException {
        return ImageSerializer.fromBase64String(this.data);
    }
}
