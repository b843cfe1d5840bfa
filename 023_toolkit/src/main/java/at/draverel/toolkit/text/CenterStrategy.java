/*
 * Lays out one text line centred within maxWidth, either drawing each word or only measuring it.
 * Both draw and getBounds go through layout, so drawn and measured boxes come from the same
 * positions. The start x comes from getXStartPosition. Each word is then placed at the running x
 * and shifted down by the gap between the line's largest ascent and its own, so that the words
 * line up. The last word's trailing delimiter is left out of both the centring width and the
 * returned bounds.
 */
package at.draverel.toolkit.text;

import at.draverel.toolkit.options.OptionException;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

public class CenterStrategy extends DrawLineStrategy {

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

    /**
     * The draw flag picks between painting words, which also paints backgrounds first, and only
     * asking each word for its bounds at the same position.
     */
    private Rectangle layout(TextLine textLine, Graphics2D graphics, int width, int height, int xPos, int yPos, int maxWidth, boolean draw)
            throws OptionException {

        xPos = getXStartPosition(textLine, graphics, xPos, maxWidth);

        int largestAscent = textLine.getLargestAscent(graphics);
        // Starts as a zero-size box at the centred start point, so the union always includes that
        // point even if words lie elsewhere.
        Rectangle bounds = new Rectangle(new Point(xPos, yPos));

        for (int i = 0; i < textLine.getAllWords().size(); i++) {
            Word word = textLine.getAllWords().get(i);
            // Don't count the trailing whitespace for the last word
            int w = word.getWidth(graphics);
            if (i == textLine.getAllWords().size() - 1 &&
                    word.getText().endsWith(Const.DELIMITER)) {
                w -= word.getDelimiterWidth(graphics);
            }
            int xAfterWord = w;
            // E.g. a line ascent of 14 and a word ascent of 10 moves that word 4 pixels down, so
            // smaller words sit on the same line as the tallest one.
            int heightOffset = largestAscent - word.getAscent(graphics);
            if (draw) {
                // The background is filled before the word is drawn, so the text paints over it.
                applyCompoundStyle(word, textLine, graphics, xPos, yPos, maxWidth);
                Rectangle currentBounds = word.draw(graphics, width, height, xPos, yPos + heightOffset);
                // The returned box drops the trailing delimiter of the last word, matching the
                // width used for centring.
                if (i == textLine.getAllWords().size() - 1 &&
                        word.getText().endsWith(Const.DELIMITER)) {
                    currentBounds.width -= word.getDelimiterWidth(graphics);
                }
                bounds.add(currentBounds);
            } else {
                Rectangle currentBounds = word.getBounds(graphics, xPos, yPos + heightOffset);
                if (i == textLine.getAllWords().size() - 1 &&
                        word.getText().endsWith(Const.DELIMITER)) {
                    currentBounds.width -= word.getDelimiterWidth(graphics);
                }
                bounds.add(currentBounds);
            }
            xPos += xAfterWord;
        }
        return bounds;
    }

    /**
     * Example: maxWidth 200, trimmed content width 120 and xPos 10 give (200 - 120) / 2 + 10 = 50.
     * Content wider than maxWidth gives 0 whatever xPos is. A negative result, e.g. xPos -60 with
     * the same widths giving -20, is raised to 0.
     */
    private int getXStartPosition(TextLine textLine, Graphics2D graphics, int xPos, int maxWidth)
            throws IndexOutOfBoundsException, OptionException {
        int xPosStart;
        int contentWidth = TextUtils.getContentWidth(textLine.getAllWords(), graphics);
        // An empty word list makes get(-1) throw IndexOutOfBoundsException, as the throws clause
        // declares.
        Word lastWord = textLine.getAllWords().get(textLine.getAllWords().size() - 1);
        if (lastWord.getText().endsWith(Const.DELIMITER)) {
            contentWidth -= lastWord.getDelimiterWidth(graphics);
        }
        xPosStart = (contentWidth > maxWidth) ? 0 : (maxWidth - contentWidth)/2 + xPos;
        return (xPosStart > 0) ? xPosStart : 0;
    }

    /**
     * Reached from background painting only for a word that is first in the line or first in its
     * span, so xPos is that word's x. It adds up the widths of the span's leaves that are in this
     * line and unions their boxes. It returns null if none are in the line, and it does not trim a
     * trailing delimiter.
     */
    @Override
    protected Rectangle getSpanBoundsInLine(TextLine textLine, Span span, Word word, Graphics2D graphics, int xPos,
                                            int yPos, int maxWidth) throws OptionException {
        Rectangle bounds = null;
        List<Word> wordsInSpan = span.getLeaves();
        int largestAscent = textLine.getLargestAscent(graphics);
        for (Word spanWord : wordsInSpan) {
            if (textLine.getAllWords().contains(spanWord)) {
                int xAfterWord = spanWord.getWidth(graphics);
                int heightOffset = largestAscent - spanWord.getAscent(graphics);
                if (bounds == null) {
                    bounds = spanWord.getBounds(graphics, xPos, yPos + heightOffset);
                } else {
                    bounds.add(spanWord.getBounds(graphics, xPos, yPos + heightOffset));
                }
                xPos += xAfterWord;
            }
        }
        return bounds;
    }
}
