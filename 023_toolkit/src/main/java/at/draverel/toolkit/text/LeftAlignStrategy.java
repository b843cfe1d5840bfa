/*
 * Lays out one text line from the given start x. Each word is placed after the one before it, and
 * the same pass either draws the words or only measures them, so measured and drawn positions
 * always agree. Words share one baseline: each is moved down by the line's largest ascent minus
 * its own ascent. Image bullets are the exception and stay at the top. The union of the word
 * rectangles is returned, and getSpanBoundsInLine measures only those words of a span that lie on
 * this line.
 */
package at.draverel.toolkit.text;

import at.draverel.toolkit.options.OptionException;
import at.draverel.toolkit.text.bullet.ImageBullet;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

public class LeftAlignStrategy extends DrawLineStrategy {

    public LeftAlignStrategy() {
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
        int currentXStartPosition = xStartPosition;
        int xPos = currentXStartPosition;
        final int largestAscent = textLine.getLargestAscent(graphics);
        // The result starts as a 0x0 rectangle at the start point, so it always contains that
        // point, even for a line with no words.
        Rectangle bounds = new Rectangle(new Point(currentXStartPosition, yStartPosition));
        for (int i = 0; i < textLine.getAllWords().size(); i++) {
            Word word = textLine.getAllWords().get(i);
            int xAfterWord = word.getWidth(graphics);
            // Aligns baselines, e.g. largest ascent 20 and word ascent 14 place the word 6 px
            // below yStartPosition.
            int heightOffset = largestAscent - word.getAscent(graphics);
            // Image bullets skip the baseline offset and sit at yStartPosition.
            int currentYPos = word instanceof ImageBullet ? yStartPosition : yStartPosition + heightOffset;
            if (draw) {
                applyCompoundStyle(word, textLine, graphics, xPos, currentYPos, contentWidth);
                Rectangle currentBounds = word.draw(graphics, imageWidth, imageHeight, xPos, currentYPos);
                bounds.add(currentBounds);
            } else {
                Rectangle currentBounds = word.getBounds(graphics, xPos, currentYPos);
                bounds.add(currentBounds);
            }
            // Advances by the full word width, trailing delimiter included; nothing is trimmed at
            // the line end.
            xPos += xAfterWord;
        }
        return bounds;
    }

    @Override
    protected Rectangle getSpanBoundsInLine(TextLine textLine, Span span, Word lastWord, Graphics2D graphics, int xStartPosition, int yStartPosition, int contentWidth) throws OptionException {
        // Stays null, and is returned as null, when none of the span's words are on this line.
        Rectangle bounds = null;
        List<Word> wordsInSpan = span.getLeaves();
        int xPos = xStartPosition;
        final int largestAscent = textLine.getLargestAscent(graphics);
        for (Word word : wordsInSpan) {
            // Words of the span that lie on other lines are skipped and do not advance xPos, so x
            // counts only this line's words from the caller's start.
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
