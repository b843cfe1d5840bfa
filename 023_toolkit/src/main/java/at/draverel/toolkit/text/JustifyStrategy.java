/*
 * Lays out one text line so its non-empty words spread from xPos across maxWidth, either drawing
 * or only measuring. The free space is split into an equal glue added after each non-empty word,
 * and empty words take no space. getSpanBoundsInLine recomputes the same glue so that span
 * backgrounds line up with the drawn words.
 */
package at.draverel.toolkit.text;

import at.draverel.toolkit.options.OptionException;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

public class JustifyStrategy extends DrawLineStrategy {

    @Override
    public Rectangle draw(TextLine textLine, Graphics2D graphics, int width, int height, int xPos, int yPos, int maxWidth)
            throws OptionException {
        return layout(textLine, graphics, width, height, xPos, yPos, maxWidth, true);
    }

    @Override
    public Rectangle getBounds(TextLine textLine, Graphics2D graphics, int width, int height, int xPos, int yPos,
                               int maxWidth) throws OptionException {
        return layout(textLine, graphics, width, height, xPos, yPos, maxWidth, false);
    }

    private Rectangle layout(TextLine textLine, Graphics2D graphics, int width, int height, int xPos, int yPos, int maxWidth, boolean draw)
            throws OptionException {
        List<Word> nonEmptyWords = textLine.getNonEmptyWords();

        int spaceLeft = maxWidth - TextUtils.getContentWidth(nonEmptyWords, graphics);
        int glue = 0;
        // E.g. maxWidth 300 and non-empty widths 60, 80 and 70 give spaceLeft 90 and glue 45. The
        // words then start at xPos, xPos+105 and xPos+230. Floor drops any remainder, so spaceLeft
        // 91 still gives 45. Content wider than maxWidth gives a negative glue, and zero or one
        // word gives no glue.
        if (nonEmptyWords.size() > 1) {
            glue = (int) Math.floor(spaceLeft / (float) (nonEmptyWords.size() - 1));
        }
        int largestAscent = textLine.getLargestAscent(graphics);
        Rectangle bounds = new Rectangle(new Point(xPos, yPos));
        for (Word word : textLine.getAllWords()) {
            boolean nonEmpty = nonEmptyWords.contains(word);
            int xAfterWord = word.getWidth(graphics);
            int heightOffset = largestAscent - word.getAscent(graphics);
            if (draw) {
                // Background styling runs for every word, empty ones included, but only non-empty
                // words are drawn and added to the bounds.
                applyCompoundStyle(word, textLine, graphics, xPos, yPos, maxWidth);
                if (nonEmpty) {
                    Rectangle currentBounds = word.draw(graphics, width, height, xPos, yPos + heightOffset);
                    bounds.add(currentBounds);
                }
            } else {
                // In measuring mode empty words are added too, at the x reached so far.
                Rectangle currentBounds = word.getBounds(graphics, xPos, yPos + heightOffset);
                bounds.add(currentBounds);
            }
            // Move the starting x position for the next rendered word
            if (nonEmpty) {
                xPos += xAfterWord + glue;
            }
        }
        return bounds;
    }

    @Override
    protected Rectangle getSpanBoundsInLine(TextLine textLine, Span span, Word word, Graphics2D graphics, int xPos, int yPos,
                                            int maxWidth) throws OptionException {
        List<Word> nonEmptyWordsInLine = textLine.getNonEmptyWords();
        int spaceLeft = maxWidth - TextUtils.getContentWidth(nonEmptyWordsInLine, graphics);
        int glue = 0;
        if (nonEmptyWordsInLine.size() > 1) {
            glue = (int) Math.floor(spaceLeft / (float) (nonEmptyWordsInLine.size() - 1));
        }
        Rectangle bounds = null;
        List<Word> wordsInSpan = span.getLeaves();
        int largestAscent = textLine.getLargestAscent(graphics);
        // Walks the span's leaves in order, counting only those that are non-empty in this line,
        // and advances by width plus glue, so the union spans the gaps between span words. It
        // returns null when none of them is in the line.
        for (Word spanWord : wordsInSpan) {
            if (nonEmptyWordsInLine.contains(spanWord)) {
                int xAfterWord = spanWord.getWidth(graphics);
                int heightOffset = largestAscent - spanWord.getAscent(graphics);
                if (bounds == null) {
                    bounds = spanWord.getBounds(graphics, xPos, yPos + heightOffset);
                } else {
                    bounds.add(spanWord.getBounds(graphics, xPos, yPos + heightOffset));
                }
                // Move the starting x position for the next rendered word
                xPos += xAfterWord + glue;
            }
        }
        return bounds;
    }
}
