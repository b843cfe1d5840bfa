package at.draverel.toolkit.text;

import at.draverel.Pair;
import at.draverel.toolkit.ExceptionElement;
import at.draverel.toolkit.ExecutionStatus;
import at.draverel.toolkit.image.ImageUtils;
import at.draverel.toolkit.options.OptionException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpanImage {

    /**
     * Internal constant pointing to a transparent color.
     */
    private static final Color TRANSPARENT = new Color(255, 255, 255, 0);

    /**
     * The image that will be created, based on the given markup.
     */
    protected BufferedImage image;

    /**
     * Contains the status of the execution. A log message will be added, if possible, to
     * the current status object, so there's no need to throw an exception.
     */
    private ExecutionStatus executionStatus;

    protected Graphics2D graphics;

    protected RootSpan span;

    protected Rectangle contentBounds = new Rectangle();

    protected Alignment alignment = Alignment.LEFT;

    /**
     * The following map contains the skipped texts, if line doesn't fit on image. The key contains the line number.
     */
    private Map<Integer, String> skippedLines;

    private int lineCount = 0;

    private int widthBeforeReset;

    private boolean multipleLines;

    /**
     * Internal flag, that determines whether this image generation was successful or not.
     */
    private boolean successful = true;

    private Set<Word> wrappedLineWords = new HashSet<Word>();

    /**
     * Flag indicating if exceptions and warnings should be recorded in the execution status.
     * If this flag is not set, they will be ignored.
     */
    private final boolean verbose;

    public SpanImage(RootSpan span, int width, int height, Alignment alignment, boolean verbose) {
        this.span = span;
        this.alignment = alignment;
        this.verbose = verbose;

        executionStatus = new ExecutionStatus();

        skippedLines = new HashMap<Integer, String>();

        try {
            render(width, height);
        } catch (OptionException e) {
            if (verbose) {
                executionStatus.addElement(new ExceptionElement(e));
            }

            successful = false;
            image = ImageUtils.createImage(width, height, BufferedImage.TYPE_INT_ARGB);
        }
    }

    public BufferedImage getBufferedImage() {
        return image;
    }

    public Rectangle getContentBounds() {
        return contentBounds;
    }

    protected void initCanvas(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        graphics = image.createGraphics();
        graphics.setBackground(TRANSPARENT);
        graphics.setColor(Color.BLACK);
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        graphics.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
        graphics.clearRect(0, 0, width, height);
    }

    private Rectangle alignmentBounds;

    protected void render(int width, int height) throws OptionException {
        initCanvas(width, height);

        //propagate options from <Style> node to all sub spans
        span.propagateOptions();

        //the x and y pos, where the current text line is drawn
        int xPos = 0;
        int yPos = 0;

        //get all text lines
        List<TextLine> textLines = generateTextLines();

        //if we have a left padding, we add it
        if (span.getPadding().getLeft() != 0) {
            Rectangle rectangle = new Rectangle(0, 0, span.getPadding().getLeft(), 0);
            xPos += span.getPadding().getLeft();
            addToContentBounds(rectangle);
        }

        //if we have a top spacing, we add it
        if (span.getPadding().getTop() != 0) {
            Rectangle rectangle = new Rectangle(0, 0, 0, span.getPadding().getTop());
            yPos += span.getPadding().getTop();
            addToContentBounds(rectangle);
        }

        for (int i = 0; i < textLines.size(); i++) {
            int newYPos = renderTextElement(i, width, height, xPos, yPos,
                    width - span.getPadding().getLeft() - span.getPadding().getRight(),
                    height - span.getPadding().getTop() - span.getPadding().getBottom(),
                    textLines.get(i));

            if (newYPos != yPos) {
                yPos = newYPos;

                if (i == textLines.size() - 1 && textLines.get(i).getNonEmptyWords().size() > 0) {
                    //this is the last line. If this line contains words, we handle it as 'alignment bounds'
                    //non-empty lines are lines that contain words (in between multiple newlines)
                    alignmentBounds = new Rectangle(contentBounds);
                    alignmentBounds.height -= textLines.get(i).getLeading(graphics);

                    contentBounds.height -= textLines.get(i).getLeading(graphics);
                }
            }

            handleNewLineWithListElement(textLines, i);
        }

        if (span.getPadding().getBottom() != 0) {
            contentBounds.height += span.getPadding().getBottom();
        }

        if (span.getPadding().getRight() != 0) {
            Rectangle bounds = new Rectangle(contentBounds.width - 1, 0,
                    span.getPadding().getRight(),
                    contentBounds.height);
            addToContentBounds(bounds);
        }

        if (contentBounds != null) {
            contentBounds.y = contentBounds.y < 0 ? 0 : contentBounds.y;
            contentBounds.x = contentBounds.x < 0 ? 0 : contentBounds.x;
        }

        if (alignmentBounds != null) {
            alignmentBounds.y = alignmentBounds.y < 0 ? 0 : alignmentBounds.y;
            alignmentBounds.x = alignmentBounds.x < 0 ? 0 : alignmentBounds.x;
        }

        image = clipIfNecessary(image, contentBounds, width, height, verbose ? executionStatus : null);
    }

    private void handleNewLineWithListElement(List<TextLine> textLines, int i) throws OptionException {
        if (i >= textLines.size() - 1) {
            return;
        }

        TextLine textLine = textLines.get(i);
        TextLine followingTextLine = textLines.get(i + 1);

        //we have to handle three conditions at once here. If this is the case, we set minimum font size and condense factor
        //for the words in the following line.
        //1) The current line has ignoreIfNotDrawnCorrect == true and is not a float
        //2) The word directly after line start of the current line is a text list symbol
        //3) The word directly after line start of the following line is not a symbol
        if (!textLine.isIgnoreIfNotDrawnCorrect()
                || textLine.isFloat()
                || textLine.getAllWords().size() <= 1
                || !textLine.getAllWords().get(1).isBullet()
                || followingTextLine.getAllWords().size() <= 1
                || followingTextLine.getAllWords().get(1).isBullet()) {
            return;
        }

        //we get the settings of the last word of the current line, to adapt the font size and condense factor for the following line
        int condenseIndex = textLine.getAllWords().get(textLine.getAllWords().size() - 1).getCondenseFactorIndex();
        int fontSizeIndex = textLine.getAllWords().get(textLine.getAllWords().size() - 1).getFontSizeIndex();

        //adjust the settings for the following line
        for (Word word : followingTextLine.getAllWords()) {
            word.setMinimumFontSizeIndex(fontSizeIndex);
            word.setFixedCondenseFactor(condenseIndex);
        }
    }

    /**
     * Method clips image. It does nothing if image is not large enough to be clipped.
     *
     * @param image         Image to clip
     * @param contentBounds Rectangle with the image content bounds information
     * @param width         Maximum image width
     * @param height        Maximum image height
     * @param status        ExecutionStatus object to add termination warnings to (possibly null)
     * @return Clipped image
     */
    public static BufferedImage clipIfNecessary(BufferedImage image, Rectangle contentBounds, int width, int height, ExecutionStatus status) {
        if (contentBounds == null) {
            return image;
        }

        if (contentBounds.height > height && status != null) {
            status.addElement(new ExceptionElement(new TextImageException("Text is higher than allowed. Effective height = " + contentBounds.height + ", "
                    + "Max height = " + height)));
        }

        if (contentBounds.width > width && status != null) {
            status.addElement(new ExceptionElement(new TextImageException("Text is wider than allowed. Effective width = " + contentBounds.width + ", "
                    + "Max width = " + width)));
        }

        if (image.getWidth() > 0 && image.getHeight() > 0 && width > 0 && height > 0 && contentBounds.width > 0 && contentBounds.height > 0) {
            //We have enough space to clip the image:
            image = ImageUtils.clipToUsedSize(image, contentBounds, width, height);
        }

        return image;
    }

    /**
     * Renders a single line, where all words of this line has the same y-axis position.
     *
     * @param index                 The current line index.
     * @param width                 The width of the image.
     * @param height                The height of the image.
     * @param xPos                  The start x-position of this line.
     * @param yPos                  The start y-position of this line.
     * @param wrapWidth             The maximum allowed width for this line. If containing more words, the text does not exceed this width.
     * @param wrapHeight            The maximum allow height, the text can have before being cut off.
     * @param textLine              The actual line object.
     * @throws OptionException      If an invalid option has been detected.
     * @return                      The new y-position - possibly increased by the height of this line.
     */
    private int renderTextElement(int index, int width, int height, int xPos, int yPos, int wrapWidth, int wrapHeight, TextLine textLine)
            throws OptionException {
        //with line wrap, we return a list of text lines, likely the original one will be broken up into multiple lines
        Rectangle currentBounds = textLine.getBounds(graphics, wrapWidth, wrapHeight, xPos, yPos, wrapWidth, height);

        //calculate the new bounds, so check out, if we have not enough space
        if (currentBounds == null || currentBounds.isEmpty()) {
            return yPos;
        }

        boolean outOfSpace = isOutOfSpace(currentBounds, width, height);

        if (textLine.isFloat() && textLine.hasSkippedWords()) {
            StringBuilder sb = new StringBuilder();
            for (Word word : textLine.getSkippedWords()) {
                word.setSkipped(true);
                sb.append(word.getText());
            }

            skippedLines.put(lineCount + textLine.getLinesToDraw().size() + 1, sb.toString());
            successful = false;
        } else if (outOfSpace) {
            //mark every wrapped line that does not fit into the image as skipped
            List<Integer> lineOutOfBounds = getOutOfBoundsLines(textLine, width, height);

            successful = false;
            for (Integer i : lineOutOfBounds) {
                skippedLines.put(i + lineCount + 1, textLine.getLinesToDraw().get(i).getSecond().getText());

                for (Word word : textLine.getLinesToDraw().get(i).getSecond().getAllWords()) {
                    word.setSkipped(true);
                }
            }

            if (currentBounds.width > width) {
                resetWidth(width);
            }
        }

        //we draw the line on the image
        if (!outOfSpace || !textLine.isIgnoreIfNotDrawnCorrect()) {
            currentBounds = textLine.draw(graphics, wrapWidth, wrapHeight, xPos, yPos, wrapWidth, height);
            addToContentBounds(currentBounds);
            yPos = index > 0 ? yPos + currentBounds.height : span.getPadding().getTop() + currentBounds.height;
        }

        boolean currentMultipleLines = textLine.getLinesToDraw().size() > 1;
        multipleLines = currentMultipleLines ? true : multipleLines;

        if (currentMultipleLines) {
            wrappedLineWords.addAll(textLine.getAllWords());
        }

        lineCount += textLine.getLinesToDraw().size();

        return yPos;
    }

    /**
     * Determines which of the wrapped lines of the given line do not fit into the maximum bounds.
     *
     * @param textLine        Text line to check.
     * @param width           Maximum image width.
     * @param height          Maximum image height.
     * @return indexes of out of bounds lines
     */
    private List<Integer> getOutOfBoundsLines(TextLine textLine, int width, int height) {
        List<Integer> textLineIndices = new ArrayList<Integer>();

        List<Pair<Rectangle, TextLine>> lines = textLine.getLinesToDraw();

        Rectangle maxBounds = new Rectangle(width, height);

        for (int i = 0; i < lines.size(); i++) {
            Rectangle bounds = lines.get(i).getFirst();
            if (!maxBounds.contains(bounds)) {
                textLineIndices.add(i);
            }
        }

        return textLineIndices;
    }

    /**
     * Checks whether the given bounds exceed the maximum width or height.
     *
     * @param currentBounds   Bounds to check.
     * @param width           Maximum image width.
     * @param height          Maximum image height.
     */
    private boolean isOutOfSpace(Rectangle currentBounds, int width, int height) {
        return currentBounds.x + currentBounds.width > width || currentBounds.y + currentBounds.height > height;
    }

    //limits the content width to the given width and remembers the width before the reset
    private void resetWidth(int width){
        if (contentBounds != null && contentBounds.width > width) {
            widthBeforeReset = contentBounds.width;
            contentBounds.width = width;
        }
    }

    /**
     * Method checks if the image width is more than actual image width
     * @return true if image size is wider than actual image size
     */
    public boolean isWidthResetted() {
        return widthBeforeReset > 0;
    }

    /**
     * Method returns the content width before it was reset.
     * @return the width before the reset, or 0 if the width was not reset
     */
    public int getWidthBeforeReset() {
        return widthBeforeReset;
    }

    /**
     * Generic splitting function, that splits the <code>Word</code> objects of the span into lines. Lines will be broken
     * at newline words.
     *
     * @return                  A list of text lines.
     */
    protected List<TextLine> generateTextLines() {
        List<TextLine> lines = new ArrayList<TextLine>();

        int currentLineIndex = -1;
        for (Word word : span.getLeaves()) {
            if (word.isNewline()) {
                TextLine textLine = new TextLine();
                textLine.setAlignment(alignment);
                textLine.addWord(word);
                lines.add(textLine);

                currentLineIndex = -1;
                continue;
            }

            if (currentLineIndex == -1) {
                TextLine textLine = new TextLine();
                textLine.setAlignment(alignment);
                if (lines.size() > 0) {
                    lines.set(lines.size() - 1, textLine);
                } else {
                    lines.add(textLine);
                }

                currentLineIndex = lines.size() - 1;
            }

            lines.get(currentLineIndex).addWord(word);
        }

        return lines;
    }

    /**
     * Method adds rectangle to content bounds and creates it if necessary
     *
     * @param rectangle                Rectangle to add
     */
    protected void addToContentBounds(Rectangle rectangle) {
        if (contentBounds == null) {
            contentBounds = new Rectangle(rectangle);
        } else {
            contentBounds.add(rectangle);
        }
    }

    /**
     * Returns all warnings generated during image generation.
     *
     * @return Status that contains all warnings generated
     */
    public ExecutionStatus getExecutionStatus() {
        return executionStatus;
    }

    public boolean hasSkippedLines() {
        return skippedLines.size() > 0;
    }

    /**
     * Returns the skipped lines (that did not fit into image).
     */
    public Map<Integer, String> getSkippedLines() {
        return skippedLines;
    }

    /**
     * Checks if image generation had multiple lines.
     *
     * @return <code>true</code> iff multiple lines were created, <code>false</code> otherwise.
     */
    public boolean hasMultipleLines() {
        return multipleLines;
    }

    public Collection<Word> getMultipleLineWords() {
        return wrappedLineWords;
    }

    /**
     * @return bounds of the image, which should be used for alignment
     */
    public Rectangle getAlignmentBounds() {
        return alignmentBounds;
    }

    /**
     * Checks if image generation was successful, i.e. all lines were drawn successfully without any exceptions
     *
     * @return <code>true</code> iff all lines were drawn successfully, <code>false</code> otherwise.
     */
    public boolean isSuccessful() {
        return successful;
    }

}
