package at.draverel.esl.template;

import at.draverel.toolkit.ExceptionElement;
import at.draverel.toolkit.ExecutionStatus;
import at.draverel.toolkit.ExecutionStatusElement;
import at.draverel.toolkit.RenderingStringElement;
import at.draverel.toolkit.StringElement;
import at.draverel.toolkit.image.ImageUtils;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;
import at.draverel.toolkit.text.Const;
import at.draverel.toolkit.text.SpanImage;
import at.draverel.toolkit.text.TextLine;
import at.draverel.toolkit.text.Word;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Map;

/**
 * A {@link TextFieldContainer} holds multiple {@link TextField}s.
 *
 */
public class TextFieldContainer implements TextRenderingElement {

    private ArrayList<TextField> textFields;
    private boolean condense;
    private Rectangle alignmentBounds;
    private final Map<String, Option<?>> options;

    /**
     * Constructs a new {@link TextFieldContainer}.
     *
     * @param options are the default options for the textfields.
     */
    public TextFieldContainer(Map<String, Option<?>> options) {
        this.options = options;
        textFields = new ArrayList<>();
    }

    /**
     * Adds a new {@link TextField} to the container.
     *
     * @param textField is the text field.
     */
    public void addTextField(TextField textField) {
        textFields.add(textField);
    }

    @Override
    public RenderingResult render(int maxWidth, int maxHeight, boolean debugOnOff) {
        // Renders all fields stacked top to bottom. The whole pass repeats while font sizes keep
        // changing.
        if (textFields.size() > 0) {
            boolean hasDifferentFontSize = true;
            Rectangle bounds = null;
            ExecutionStatus status = null;
            BufferedImage image = null;
            condense = true;
            boolean successful = true;

            while (hasDifferentFontSize == true) {
                boolean hasSkippedLines = false;
                successful = true;

                // Each pass starts with a fresh image, status and bounds, so an earlier attempt
                // leaves nothing behind.
                image = ImageUtils.createImage(maxWidth, maxHeight, BufferedImage.TYPE_INT_ARGB);
                status = new ExecutionStatus();
                bounds = null;

                int yPos = 0;

                for (int index = 0; index < textFields.size(); index++) {
                    // A field is rendered only while height remains, and it gets only the
                    // remaining height.
                    if (maxHeight - yPos > 0) {
                        RenderingResult renderingResult = textFields.get(index).render(maxWidth, maxHeight - yPos, debugOnOff);

                        if (textFields.get(index).hasSkippedLines() == true) {
                            successful = false;
                            hasSkippedLines = true;

                            try {
                                // A field with skipped lines first tries smaller font sizes on its
                                // own before the whole container is changed.
                                if (textFields.get(index).hasFontSizesRemaining() == true) {
                                    // Called only after skipped lines were reported, so the redraw
                                    // loop runs at least once and returns a result.
                                    renderingResult = redrawTextFieldWithDifferentFontSizes(textFields.get(index), maxWidth, maxHeight - yPos, debugOnOff);
                                }
                            } catch (OptionException exc) {
                                successful = false;
                                if (debugOnOff == true) {
                                    status.addElement(new ExceptionElement(exc));
                                }
                            }

                            if (renderingResult != null && renderingResult.getBounds() != null && renderingResult.getBounds().height + yPos > maxHeight && debugOnOff == true) {
                                addSkippedLineDueToHeight(status, index, renderingResult.getBounds().height, maxHeight - yPos);
                            }
                        }

                        successful = renderingResult.isSuccessful() == false ? false : successful;

                        Rectangle newBounds = null;
                        // The first field sets the alignment bounds; later fields are merged into
                        // them.
                        if (bounds == null) {
                            alignmentBounds = textFields.get(index).getAlignmentBounds();
                            bounds = appendImage(image, renderingResult.getImage(), yPos, renderingResult.getBounds(), maxWidth, status);
                            newBounds = bounds;
                        } else {
                            newBounds = appendImage(image, renderingResult.getImage(), yPos, renderingResult.getBounds(), maxWidth, status);
                            addAlignmentBounds(textFields.get(index).getAlignmentBounds());
                            if (newBounds != null) {
                                bounds.add(newBounds);
                            }
                        }

                        // The next field starts below everything drawn so far. Example: a field 30
                        // high at y 0 gives yPos 30; a following field 20 high gives bounds height
                        // 50 and yPos 50.
                        if (bounds != null && bounds.isEmpty() == false && newBounds != null && newBounds.isEmpty() == false) {
                            yPos = bounds.height;
                        }

                        if (debugOnOff == true) {
                            for (ExecutionStatusElement<?> element : renderingResult.getStatus().getElements()) {
                                status.addElement(element);
                            }
                        }

                        if (textFields.get(index).hasSkippedLines() == true) {
                            successful = false;

                            if (debugOnOff == true) {
                                addSkippedLines(status, index, textFields.get(index).getSkippedLines());
                            }
                        }

                        // After the last field, skipped lines in any field shrink all fields and
                        // start another pass; otherwise the loop ends.
                        if (index == textFields.size() - 1) {
                            try {
                                hasDifferentFontSize = hasSkippedLines == true ? checkAndChangeFontSize(hasDifferentFontSize) : false;
                            } catch (OptionException exc) {
                                if (debugOnOff == true) {
                                    status.addElement(new ExceptionElement(exc));
                                }
                                hasDifferentFontSize = false;
                            }
                        }
                    } else {
                        try {
                            // No height is left for this field, so all fields are shrunk at once,
                            // and the break starts a new pass when something changed.
                            hasDifferentFontSize = checkAndChangeFontSize(hasDifferentFontSize);
                            if (hasDifferentFontSize == true) {
                                break;
                            }
                        } catch (OptionException exc) {
                            successful = false;
                            if (debugOnOff == true) {
                                status.addElement(new ExceptionElement(exc));
                            }
                            hasDifferentFontSize = false;
                        }
                    }
                }
            }

            //reduce image if necessary
            if (image != null && bounds != null && bounds.isEmpty() == false) {
                // Trims the image to the area actually used.
                image = ImageUtils.clipToUsedSize(image, bounds, maxWidth, maxHeight);
            }

            return new RenderingResult(image, status, bounds, successful);
        } else {
            ExecutionStatus status = new ExecutionStatus();
            status.addElement(new RenderingStringElement(String.format("Textfield is empty (max. width: %d, max. height: %d)", maxWidth, maxHeight), ExecutionStatusElement.ErrorLevel.WARNING));

            BufferedImage image = ImageUtils.createImage(maxWidth, maxHeight, BufferedImage.TYPE_INT_ARGB);

            int height = 0;
            try {
                height = estimateHeight(image);
            } catch (OptionException exc) {
                // If the line height cannot be estimated, the full height is used.
                height = maxHeight;
            }

            return new RenderingResult(ImageUtils.createImage(maxWidth, height <= maxHeight ? height : maxHeight, BufferedImage.TYPE_INT_ARGB), status, false);
        }
    }

    /**
     * Use this method to estimate the height of a container if there are no text fields defined.
     *
     * @param image is the image to draw the line on.
     * @return the height of a textline.
     * @throws OptionException if the options could not be read.
     */
    private int estimateHeight(BufferedImage image) throws OptionException {
        // The height of a line that holds only a delimiter word built from the container's default
        // options.
        TextLine textLine = new TextLine();
        textLine.addWord(Word.delimiterWord(options));

        return textLine.getLineHeight(image.createGraphics());
    }

    /**
     * Use this method to test the font size list of a text field.
     *
     * @param textField  is the text field to render.
     * @param maxWidth   is the maximum width.
     * @param maxHeight  is the maximum height.
     * @param debugOnOff is the status of the debug boolean.
     * @return the last rendering operation's result.
     * @throws OptionException if the option system is unable to read a required option.
     */
    private RenderingResult redrawTextFieldWithDifferentFontSizes(TextField textField, int maxWidth, int maxHeight, boolean debugOnOff) throws OptionException {
        RenderingResult renderingResult = null;
        boolean fontSizeChanged = true;

        // Shrinks until no lines are skipped or no font size changes. The result of the last
        // attempt is returned even if lines are still skipped.
        while (fontSizeChanged && textField.hasSkippedLines()) {
            fontSizeChanged = textField.changeMinimumFontSize();

            renderingResult = textField.render(maxWidth, maxHeight, debugOnOff);
        }
        return renderingResult;
    }

    /**
     * Adds alignment bounds to the alignmentBounds variable.
     *
     * @param currentBounds are the bounds to add.
     */
    private void addAlignmentBounds(Rectangle currentBounds) {
        // Fields are stacked, so widths take the maximum and heights add up. Example: 100x20 and
        // 80x30 give 100x50. Does nothing when the first field had no alignment bounds.
        if (alignmentBounds != null) {
            alignmentBounds.width = Math.max(alignmentBounds.width, currentBounds.width);
            alignmentBounds.height += currentBounds.height;
        }
    }

    /**
     * Adds and error string to the execution status.
     *
     * @param status     is the execution status to add the error to.
     * @param index      is the index of the element.
     * @param height     is the height of the element.
     * @param remaining  is the remaining height of the container.
     */
    private void addSkippedLineDueToHeight(ExecutionStatus status, int index, int height, int remaining) {
        String message = String.format("The text '%s' could not be drawn correctly, due to insufficient height (height: %d, remaining height: %d)", textFields.get(index).getText(), height, remaining);
        status.addElement(new StringElement(message, ExecutionStatusElement.ErrorLevel.ERROR));
    }

    /**
     * Adds the lines skipped in a container to its rendering status.
     *
     * @param status       is the execution status to add the skipped lines to.
     * @param index        is the container index.
     * @param skippedLines is the skipped lines container.
     */
    private void addSkippedLines(ExecutionStatus status, int index, Map<Integer, String> skippedLines) {
        for (Integer lineNumber : skippedLines.keySet()) {
            // Field numbers in the message start at 1.
            String message = String.format("The text line number %d ('%s') in text field number %d could not be drawn correctly", lineNumber, skippedLines.get(lineNumber), index + 1);
            status.addElement(new StringElement(message, ExecutionStatusElement.ErrorLevel.ERROR));
        }
    }

    /**
     * Checks if all containers should be condensed.
     *
     * @param hasDifferentFontSize determines if other containers have changed their font size (if so, they will have already been condensed).
     * @return containers are to be condensed.
     * @throws OptionException if the option system is unable to read required options.
     */
    private boolean checkAndChangeFontSize(boolean hasDifferentFontSize) throws OptionException {
        // Applies to every field, with indices from 0 to size - 1.
        int[] indices = new int[textFields.size()];
        for (int i = 0; i < textFields.size(); i++) {
            indices[i] = i;
        }

        return checkAndChangeFontSize(hasDifferentFontSize, indices);
    }

    /**
     * Checks if all containers should be condensed.
     *
     * @param hasDifferentFontSize          determines if other containers have changed their font size (if so, they will have already been condensed).
     * @param indicesOfContainerToCondensed determines the indices of the text fields to condensed
     * @return containers are to be condensed.
     * @throws OptionException if the option system is unable to read required options.
     */
    private boolean checkAndChangeFontSize(boolean hasDifferentFontSize, int[] indicesOfContainerToCondensed) throws OptionException {
        // If fonts changed while condense is off, condensing is reset for all fields and turned
        // on, and the result is true. If nothing changed while condense is on, condense is turned
        // off and the result is still true, which gives one more pass. A second call with nothing
        // changed then returns false.
        boolean fontChanged = changeFontSize(indicesOfContainerToCondensed);

        if (fontChanged == true && condense == false) {
            resetCondensingSteps();
            condense = true;
            return fontChanged == true || condense == true;
        } else if (fontChanged == false && condense == true) {
            boolean changed = fontChanged || condense;
            condense = false;
            return changed;
        } else {
            return fontChanged;
        }
    }

    /**
     * Resets the condesed steps of all contained text fields.
     */
    private void resetCondensingSteps() {
        for (TextField textField : textFields) {
            textField.resetCondensed();
        }
    }

    /**
     * Changes the fonts for the {@link TextField} and its contained text elements.
     *
     * @param indices are the indices of the text fields to handle.
     * @return if the font size of at least one text field has changed.
     * @throws OptionException if the options for the text elements could not be read.
     */
    private boolean changeFontSize(int[] indices) throws OptionException {
        boolean fontSizeChanged = false;

        // Every listed field is stepped, even after one has changed.
        for (int index : indices) {
            boolean changed = textFields.get(index).changeMinimumFontSize();
            fontSizeChanged = changed ? changed : fontSizeChanged;
        }

        return fontSizeChanged;
    }

    /**
     * Appends the next image to the first one.
     *
     * @param image      is the main image to append the following image to.
     * @param nextImage  is the image to append to the main image.
     * @param y          is the start y position of the next image.
     * @param bounds     are the bounds of the contents in the next image.
     * @param maxWidth   is the maximum width of the container
     * @param status     is the logging container.
     * @return the updated current content bounds.
     */
    private Rectangle appendImage(BufferedImage image, BufferedImage nextImage, int y, Rectangle bounds, int maxWidth, ExecutionStatus status) {
        if (bounds != null && bounds.isEmpty() == false) {
            // If the next image is taller than the remaining height, or wider than maxWidth from
            // its x offset, it is clipped to the remaining space.
            if (nextImage.getHeight() > image.getHeight() - y || bounds.x + nextImage.getWidth() > maxWidth) {
                //not enough space -> truncate the next image to fit into the remaining space
                int remainingMaxHeight = image.getHeight() - y;

                // No room is left, so null is returned and the caller's bounds are not extended.
                if (remainingMaxHeight == 0) {
                    return null;
                }

                nextImage = SpanImage.clipIfNecessary(nextImage, new Rectangle(bounds.width, bounds.height), maxWidth - bounds.x, image.getHeight() - y, null);
            }

            // Draws only if the image fits. The returned row spans the full maxWidth at y, so
            // merging rows yields the total stacked height.
            if (image.getWidth() >= nextImage.getWidth() + bounds.x && image.getHeight() >= nextImage.getHeight() + y) {
                ImageUtils.overlayAt(image, nextImage, bounds.x, y);

                return new Rectangle(0, y, maxWidth, nextImage.getHeight());
            } else {
                return bounds;
            }
        } else {
            // Null or empty content bounds draw nothing and come back unchanged.
            return bounds;
        }
    }

    @Override
    public Rectangle getAlignmentBounds() {
        return alignmentBounds;
    }

    /**
     * Gets the contained text of all text fields.
     *
     * @return the contained text.
     */
    public String getText() {
        StringBuilder builder = new StringBuilder();

        for (int index = 0; index < textFields.size(); index++) {
            builder.append(textFields.get(index).getText());

            if (index < textFields.size() - 1) {
                // Fields are separated by a newline, with none after the last field.
                builder.append(Const.NEWLINE);
            }
        }

        return builder.toString();
    }
}
