/*
 * Prepares a rendered label image for sending: an image of custom type is first redrawn into a
 * standard 4-byte ABGR buffer, then dithered when image dithering is switched on in the config,
 * and finally rotated by an angle looked up for the label's type. The angle table comes from a
 * semicolon-separated "type=angle" config string. It is cached together with the exact string it
 * was built from, so it is parsed again only when that text changes.
 */
package at.draverel.esl.tasks;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.type.LabelTypeStringParser;
import at.draverel.toolkit.image.DitheringThreshold;
import at.draverel.toolkit.image.ImageUtils;

import com.google.common.base.Splitter;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Will convert the provided image based on the dithering and user rotation configuration
 */
public class ConfigBasedRenderedImageConverter implements RenderedImageConverter {

    /**
     * Angle used when an entry gives no angle or an unparsable one, and in place of 90 or 270 on a
     * non-square display.
     */
    private static final int DEFAULT_ROTATION = 180;

    private final LabelTypeStringParser labelTypeParser = new LabelTypeStringParser();
    /**
     * Config text that latestMapping was built from; it is null until the first parse, so the
     * first call always parses.
     */
    private String configValue = null;
    private HashMap<LabelType, Integer> latestMapping;

    @Override
    public BufferedImage convert(LabelId labelId, BufferedImage image) {
        // Copies a custom-typed image onto an ABGR buffer of the same width and height, so
        // dithering and rotation start from a standard image type.
        if (image.getType() == BufferedImage.TYPE_CUSTOM) {
            BufferedImage convertedImg = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
            convertedImg.getGraphics().drawImage(image, 0, 0, null);
            image = convertedImg;
        }

        if (Config.isImageDithering()) {
            image = ImageUtils.ditherImage(image, DitheringThreshold.DEFAULT);
        }

        int rotation = getRotationForLabel(labelId);
        // A label type with no entry yields 0 and is left unrotated. A stored negative multiple of
        // 90, such as "-90", also skips rotation here.
        if (rotation > 0) {
            image = ImageUtils.rotate(image, rotation);
        }

        return image;
    }

    /**
     * Parse the latest config, if no rotation is configured for the label type, return 0
     *
     * @param labelId The label Id to check for
     * @return The rotation angle
     */
    private int getRotationForLabel(LabelId labelId) {
        Map<LabelType, Integer> mapping = parseLabelTypes();
        if (mapping.containsKey(labelId.getLabelType())) {
            return mapping.get(labelId.getLabelType());
        }
        return 0;
    }

    private String getCurrentConfigValue() {
        String value = Config.getRotateAllImagesForLabelType();
        if (value == null) {
            return "";
        }
        return value;
    }

    private Map<LabelType, Integer> parseLabelTypes() {
        // Evaluate if the config has changed - if not, return cached
        if (configValue != null && getCurrentConfigValue().equals(configValue)) {
            return latestMapping;
        }

        latestMapping = new HashMap<>();

        // Parse the config
        String currentConfigValue = getCurrentConfigValue();
        Iterable<String> splittedTypes = Splitter.on(";").split(currentConfigValue);
        for (String splittedType : splittedTypes) {
            // StringUtils.split drops empty tokens, so "A=90;B" gives ["A","90"] and ["B"]. A gets
            // 90 (or 180 if its display is not square), and B gets the 180 default. "=90" gives
            // ["90"], and "90" is then parsed as a type name.
            String[] split = StringUtils.split(splittedType, "=");
            if (split.length > 0) {
                LabelType labelType = labelTypeParser.parseLabelType(split[0]);
                int rotation = DEFAULT_ROTATION;
                if (split.length == 2) {
                    try {
                        rotation = Integer.valueOf(split[1]);
                    } catch (NumberFormatException exc) {
                        // keep the default rotation
                    }
                }

                // Entries whose type the parser returns as null, or whose angle is not a multiple
                // of 90 (such as 45), are dropped, so those labels are not rotated at all.
                if (labelType != null && rotation % 90 == 0) {
                    if ((rotation == 90 || rotation == 270)
                            && labelType.getDisplayWidth() != labelType.getDisplayHeight()) {
                        rotation = DEFAULT_ROTATION; // Only rotate 90/270 if the dimensions fit
                    }

                    latestMapping.put(labelType, rotation);
                }
            }
        }

        // The string is recorded only after the new mapping is complete, so later calls with the
        // same text reuse this mapping.
        configValue = currentConfigValue;
        return latestMapping;
    }

}
