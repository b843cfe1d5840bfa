/*
 * Lays out one text line pushed to the right edge of the content width. It either draws the words
 * or only measures them, and returns the union of their rectangles. A trailing space on the last
 * word is left out of the start position, the advance and the returned width, so the visible text
 * ends flush with the edge. Words share a baseline through the largest-ascent offset.
 * getSpanBoundsInLine measures the span words that lie on this line.
 */
package at.draverel.toolkit.text;

import at.draverel.toolkit.options.OptionException;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

public class RightAlignStrategy extends DrawLineStrategy {

    public RightAlignStrategy() {
        super();
    }

    @Override
    public Rectangle draw(TextLine textLine, Graphics2D graphics, int imageWidth, int imageHeight, int xStartPosition, int yStartPosition, int contentWidth) throws OptionException {
        return layout(textLine, graphics, imageWidth, imageHeight, xStartPosition, yStartPosition, contentWidth, true);
    }

    @Override
    public Rectangle getBounds(TextLine textLine, Graphics2D graphics, int imageWidth, int imageHeight, int xStartPosition, int yStartPosition, int contentWidth) throws OptionException {
        return layout(textLine, graphics, imageWidth, imageHeight, xStartPosition, yStartPosition, contentWidth, false);
    }

    private Rectangle layout(TextLine textLine, Graphics2D graphics, int imageWidth, int imageHeight, int xStartPosition, final int yStartPosition, int contentWidth, boolean draw) throws OptionException {
        // Start x comes from the content width and the text width alone; the passed xStartPosition
        // does not enter it.
        int currentXStartPosition = getXStartPosition(textLine, graphics, xStartPosition, contentWidth);
        int xPos = currentXStartPosition;
        final int largestAscent = textLine.getLargestAscent(graphics);
        Rectangle bounds = new Rectangle(new Point(currentXStartPosition, yStartPosition));
        for (int i = 0; i < textLine.getAllWords().size(); i++) {
            Word word = textLine.getAllWords().get(i);
            int xAfterWord = word.getWidth(graphics);
            // On the last word a trailing space is excluded from the advance.
            if (i == textLine.getAllWords().size() - 1 && word.getText().endsWith(" ")) {
                xAfterWord = xAfterWord - word.getDelimiterWidth(graphics);
            }
            int heightOffset = largestAscent - word.getAscent(graphics);
            Rectangle currentBounds;
            if (draw) {
                // The compound style gets yStartPosition without the baseline offset that the word
                // itself receives.
                applyCompoundStyle(word, textLine, graphics, xPos, yStartPosition, contentWidth);
                currentBounds = word.draw(graphics, imageWidth, imageHeight, xPos, yStartPosition + heightOffset);
                if (i == textLine.getAllWords().size() - 1 && word.getText().endsWith(" ")) {
                    // Narrows the drawn rectangle so the trailing space does not widen the
                    // returned bounds.
                    currentBounds.width = currentBounds.width - word.getDelimiterWidth(graphics);
                }
                bounds.add(currentBounds);
            } else {
                currentBounds = word.getBounds(graphics, xPos, yStartPosition + heightOffset);
                if (i == textLine.getAllWords().size() - 1 && word.getText().endsWith(" ")) {
                    currentBounds.width = currentBounds.width - word.getDelimiterWidth(graphics);
                }
                bounds.add(currentBounds);
            }
            xPos += xAfterWord;
        }
        return bounds;
    }

    private int getXStartPosition(TextLine textLine, Graphics2D g2d, int xStartPosition, int contentWidth) throws IndexOutOfBoundsException, OptionException {
        // Total width of all words on the line, as TextUtils measures it.
        int textWidth = TextUtils.getContentWidth(textLine.getAllWords(), g2d);
        // An empty line throws IndexOutOfBoundsException here, as the method declares.
        Word lastWord = textLine.getAllWords().get(textLine.getAllWords().size() - 1);
        int xPosStart = textWidth > contentWidth ? 0 : contentWidth - textWidth;
        // Example: content width 300, text width 250 whose last word ends in a 6 px space gives
        // 244, so the line starts at 56; text wider than the content starts at 0.
        if (lastWord.getText().endsWith(" ")) {
            textWidth -= lastWord.getDelimiterWidth(g2d);
        }
        xPosStart = textWidth > contentWidth ? 0 : contentWidth - textWidth;
        return xPosStart > 0 ? xPosStart : 0;
    }

    @Override
    protected Rectangle getSpanBoundsInLine(TextLine textLine, Span span, Word lastWord, Graphics2D graphics, int xStartPosition, int yStartPosition, int contentWidth) throws OptionException {
        // Stays null, and is returned as null, when no word of the span is on this line; trailing
        // spaces are not trimmed here.
        Rectangle bounds = null;
        List<Word> wordsInSpan = span.getLeaves();
        int xPos = xStartPosition;
        final int largestAscent = textLine.getLargestAscent(graphics);
        for (Word word : wordsInSpan) {
            if (textLine.getAllWords().contains(word)) {
                int xAfterWord = word.getWidth(graphics);
                int heightOffset = largestAscent - word.getAscent(graphics);
                if (bounds == null) {
                    bounds = word.getBounds(graphics, xPos, yStartPosition + heightOffset);
                } else {
                    bounds.add(word.getBounds(graphics, xPos, yStartPosition + heightOffset));
                }
                xPos += xAfterWord;
            }
        }
        return bounds;
    }

}
