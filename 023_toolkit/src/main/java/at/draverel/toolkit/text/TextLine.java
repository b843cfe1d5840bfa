/*
 * Holds an ordered list of words and lays them out as one or more visual lines, either drawing
 * them or only measuring their bounds. The first layout call runs calculateCondenseFactor. It
 * wraps the words to maxWidth, and if the result overflows the box it steps every word through
 * condense factors and then font sizes, keeping the best fit. The chosen lines are cached in
 * linesToDraw and reused by every later layout. Each cached line goes to the alignment strategy,
 * and its bounds are stored in textLines for getLinesToDraw. For floating text, trailing words
 * from the bullet before the overflowing line are moved into skippedWords before wrapping again.
 */
package at.draverel.toolkit.text;

import at.draverel.Pair;
import at.draverel.toolkit.options.OptionException;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public class TextLine {

    /**
     * Words in input order. Wrapped lines built by wrap hold these same Word instances, so
     * condense and font size changes made here show up in every line.
     */
    private List<Word> words = new ArrayList<Word>();
    /**
     * Shared left-align instance used until setAlignment is called, and for any alignment the
     * switch does not match.
     */
    private static final DrawLineStrategy DEFAULT_DRAW_LINE = new LeftAlignStrategy();
    private DrawLineStrategy drawLine = DEFAULT_DRAW_LINE;
    /**
     * Bounds and line pairs from the most recent layout call; the list is cleared at the start of
     * each layout.
     */
    private List<Pair<Rectangle, TextLine>> textLines = new ArrayList<Pair<Rectangle, TextLine>>();
    private boolean wrap = true;
    /**
     * Once true, layout skips calculateCondenseFactor and reuses linesToDraw, so later calls with
     * other sizes or positions draw the lines computed on the first call.
     */
    private boolean condenseFactorCalculated = false;
    private List<TextLine> linesToDraw;
    /**
     * Words that recalculateLines removed from words; cleared at the start of each condense
     * calculation.
     */
    private List<Word> skippedWords = new ArrayList<Word>();

    public void addWord(Word word) {
        words.add(word);
    }

    /**
     * Creates a new strategy instance on each call; the strategy decides how layout places every
     * wrapped line.
     */
    protected void setAlignment(Alignment alignment) {
        switch (alignment) {
            case LEFT:
                drawLine = new LeftAlignStrategy();
                break;
            case RIGHT:
                drawLine = new RightAlignStrategy();
                break;
            case CENTER:
                drawLine = new CenterStrategy();
                break;
            case JUSTIFY:
                drawLine = new JustifyStrategy();
                break;
            default:
                drawLine = DEFAULT_DRAW_LINE;
        }
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public boolean isWrap() {
        return wrap;
    }

    /**
     * Returns the ascent of the tallest non-empty word, or 0 if there are none. Because the
     * comparison is strict, the first word wins a tie: heights 10/ascent 8, 14/ascent 11,
     * 14/ascent 12 give 11.
     */
    public int getLargestAscent(Graphics2D graphics) throws OptionException {
        int ascent = 0;
        int height = 0;
        for (Word word : words) {
            int wordHeight = word.getHeight(graphics);
            if (!word.isEmpty()) {
                if (wordHeight > height) {
                    ascent = word.getAscent(graphics);
                    height = wordHeight;
                }
            }
        }
        return ascent;
    }

    /**
     * Returns the largest leading of all words, or 0 for no words. Seeding from the first word
     * lets a line whose leadings are all negative return the largest of them rather than 0.
     */
    public int getLeading(Graphics2D graphics) throws OptionException {
        int leading = 0;
        for (int index = 0; index < words.size(); index++) {
            Word word = words.get(index);
            if (index == 0) {
                leading = word.getLeading(graphics);
            }
            leading = Math.max(word.getLeading(graphics), leading);
        }
        return leading;
    }

    /**
     * Height of the unwrapped line: the tallest word, or 0 when there are no words.
     */
    public int getLineHeight(Graphics2D graphics) throws OptionException {
        int height = 0;
        for (Word word : words) {
            height = Math.max(word.getHeight(graphics), height);
        }
        return height;
    }

    /**
     * Total height after wrapping to maxWidth. Each call goes through wrap, which also applies
     * wrapped line spacing to the words of every line except the last.
     */
    public int getLineHeight(Graphics2D graphics, int maxWidth) throws OptionException {
        int height = 0;
        List<TextLine> lines = wrap(graphics, maxWidth);
        for (TextLine line : lines) {
            height += line.getLineHeight(graphics);
        }
        return height;
    }


    public List<Word> getAllWords() {
        return words;
    }

    /**
     * Skips delimiter words as well as empty ones.
     */
    public List<Word> getNonEmptyWords() {
        List<Word> nonEmptyWords = new ArrayList<Word>();
        for (Word word : words) {
            if (!word.isDelimiter() && !word.isEmpty()) {
                nonEmptyWords.add(word);
            }
        }
        return nonEmptyWords;
    }

    public boolean isFirstInLine(Word word) {
        if (word == null || words.isEmpty()) {
            return false;
        }
        // Compares by identity, so an equal but distinct word is not counted as first.
        return word == words.get(0);
    }

    /**
     * Draws and returns the union of all line bounds; shares all its logic with getBounds through
     * layout.
     */
    public Rectangle draw(Graphics2D graphics, int width, int height, int xPos, int yPos, int maxWidth,
                          int maxHeight) throws OptionException {
        return layout(graphics, width, height, xPos, yPos, maxWidth, maxHeight, true);
    }

    public Rectangle getBounds(Graphics2D graphics, int width, int height, int xPos, int yPos,
                               int maxWidth, int maxHeight)
            throws IndexOutOfBoundsException, OptionException {
        return layout(graphics, width, height, xPos, yPos, maxWidth, maxHeight, false);
    }

    /**
     * Returns null when linesToDraw is empty, because contentBounds is only set inside the loop.
     */
    private Rectangle layout(final Graphics2D graphics, int width, int height, int xPos, int yPos,
                             int maxWidth, int maxHeight, boolean draw) throws IndexOutOfBoundsException, OptionException {
        if (!condenseFactorCalculated) {
            linesToDraw = calculateCondenseFactor(graphics, xPos, yPos, maxWidth, maxHeight);
        }

        Rectangle contentBounds = null;
        textLines.clear();

        int y = yPos;
        // Lines are stacked downward from yPos, each one advanced by its own height.
        for (int index = 0; index < linesToDraw.size(); index++) {
            TextLine line = linesToDraw.get(index);

            int effectiveXPos = xPos;
            // Only continuation lines are shifted, by the offset of their first word, so the first
            // line starts exactly at xPos.
            if (index > 0) {
                if (line.getAllWords().size() > 0) {
                    effectiveXPos += line.getAllWords().get(0).getXOffsetForMultipleLines(graphics);
                }
            }

            if (draw) {
                Rectangle currentBounds = drawLine.draw(line, graphics, width, height, effectiveXPos, y, maxWidth);
                textLines.add(new Pair<Rectangle, TextLine>(currentBounds, line));
                // The adjusted bounds go into the union, but textLines keeps the rectangle from
                // the strategy, so both refer to the same object.
                currentBounds = handleNewLineWord(currentBounds);
                if (contentBounds == null) {
                    contentBounds = new Rectangle(currentBounds);
                } else {
                    contentBounds.add(currentBounds);
                }
                y += line.getLineHeight(graphics);
            } else {
                Rectangle currentBounds =
                        drawLine.getBounds(line, graphics, width, height, effectiveXPos, y, maxWidth);
                textLines.add(new Pair<Rectangle, TextLine>(currentBounds, line));
                currentBounds = handleNewLineWord(currentBounds);
                if (contentBounds == null) {
                    contentBounds = new Rectangle(currentBounds);
                } else {
                    contentBounds.add(currentBounds);
                }
                y += line.getLineHeight(graphics);
            }
        }
        return contentBounds;
    }

    /**
     * Widens the bounds by one when this whole text line is a single newline word. The check is on
     * this line's words, not on the wrapped line passed to layout.
     */
    private Rectangle handleNewLineWord(Rectangle currentBounds) {
        if (words.size() == 1 && words.get(0).isNewline()) {
            currentBounds.width++;
        }
        return currentBounds;
    }

    /**
     * Picks the lines to draw and leaves each word's condense and font size state set to match
     * them.
     */
    private List<TextLine> calculateCondenseFactor(Graphics2D graphics, int xPos, int yPos, int maxWidth, int maxHeight)
            throws IndexOutOfBoundsException, OptionException {
        List<TextLine> lines = new ArrayList<TextLine>();
        skippedWords.clear();
        if (!words.isEmpty()) {
            for (Word word : words) {
                // Measuring starts from uncondensed words, so an earlier run's state cannot affect
                // the fit check.
                word.resetCondensed();
            }
            int contentWidth = TextUtils.getContentWidth(words, graphics, 0, words.size() - 1);
            int contentHeight = getLineHeight(graphics);
            // Fast path: if the unwrapped text fits and no minimum font size is set, the line is
            // drawn as it is. For example, xPos 10, width 180, maxWidth 200 gives 190, which fits.
            if (contentWidth + xPos > maxWidth || contentHeight + yPos > maxHeight || isMinimumFontSizeSet()) {
                lines = wrap(graphics, maxWidth);
                int lineCount = lines.size();
                List<TextLine> condensedLines = new ArrayList<TextLine>();
                int condenseIndex = 0;
                int fontSizeIndex = 0;
                int currentCondenseIndex = 0;
                int currentFontSizeIndex = 0;
                int lineHeight = getLinesHeight(graphics, lines);
                int lineWidth = getWidth(graphics, lines);
                int originalWidth = lineWidth;
                int originalHeight = lineHeight;
                // Condensing only starts when a must-draw-completely word forced wrapping, or when
                // the wrapped block overflows the height or the width.
                if ((isIgnoreIfNotDrawnCorrect() && lineCount > 1) || lineHeight + yPos > maxHeight ||
                        lineWidth + xPos > maxWidth) {
                    boolean currentCondenseRemaining = false;
                    boolean lineCountChanged = true;
                    // In effect the loop runs at least once and then repeats while the last pass
                    // applied a condense step or a font size step.
                    while (condensedLines.size() == 0 || (lineCountChanged && currentCondenseRemaining)
                            || currentCondenseRemaining) {
                        currentCondenseRemaining = false;
                        for (Word word : words) {
                            // Once any word reports steps left, the flag stays true, so that word
                            // and every word after it in the list advance one condense step.
                            currentCondenseRemaining = word.hasCondenseStepsRemaining() ? true : currentCondenseRemaining;
                            if (currentCondenseRemaining) {
                                word.nextCondenseFactor();
                            }
                        }
                        if (currentCondenseRemaining) {
                            currentCondenseIndex++;
                        }

                        // When no condense steps remain, every word moves to the next font size
                        // and its condensing restarts from zero. The indices track which
                        // combination is being tried.
                        if (!currentCondenseRemaining) {
                            for (Word word : words) {
                                currentCondenseRemaining = word.hasFontSizesRemaining() ? true : currentCondenseRemaining;
                            }
                            if (currentCondenseRemaining) {
                                currentFontSizeIndex++;
                                currentCondenseIndex = 0;
                                for (Word word : words) {
                                    word.nextFontSize();
                                    word.resetCondensed();
                                }
                            }
                        }

                        List<TextLine> currentCondensedLines = wrap(graphics, maxWidth);
                        int currentLineHeight = getLinesHeight(graphics, currentCondensedLines);
                        int currentLineWidth = getWidth(graphics, currentCondensedLines);
                        // A candidate is kept if it is the first, if it needs fewer lines when
                        // complete drawing is required, or if it reduces an overflowing height or
                        // width.
                        if (condensedLines.size() == 0 ||
                                (condensedLines.size() > 1 && currentCondensedLines.size() < condensedLines.size() &&
                                        isIgnoreIfNotDrawnCorrect()) ||
                                (lineHeight + yPos > maxHeight && currentLineHeight < lineHeight) ||
                                (lineWidth + xPos > maxWidth && currentLineWidth < lineWidth)) {
                            fontSizeIndex = currentFontSizeIndex;
                            condenseIndex = currentCondenseIndex;
                            condensedLines = currentCondensedLines;
                            lineHeight = currentLineHeight;
                            lineWidth = currentLineWidth;
                        }
                        lineCountChanged = currentCondensedLines.size() != lineCount;
                        // Stops early once the best candidate is a single line strictly inside the
                        // box.
                        if (condensedLines.size() == 1 && lineHeight + yPos < maxHeight
                                && lineWidth + xPos < maxWidth) {
                            currentCondenseRemaining = false;
                            lineCountChanged = false;
                        }

                    }

                    // The best indices are applied only if they improved on the original wrap;
                    // otherwise words go back to uncondensed and to their base font size.
                    if ((isIgnoreIfNotDrawnCorrect() && condensedLines.size() < lines.size())
                            || (originalWidth + xPos > maxWidth && lineWidth < originalWidth)
                            || (originalHeight + yPos > maxHeight && lineHeight < originalHeight)) {
                        lines = condensedLines;
                        for (Word word : words) {
                            word.setCondenseFactor(condenseIndex);
                            word.setFontSizeIndex(fontSizeIndex);
                        }
                    } else {
                        for (Word word : words) {
                            word.resetCondensed();
                            word.resetFontSize();
                        }
                    }
                }
            } else {
                lines.add(this);
            }
        }
        condenseFactorCalculated = true;
        if (isFloat()) {
            lines = recalculateLines(lines, graphics, xPos, yPos, maxWidth, maxHeight);
        }
        return lines;
    }

    /**
     * Widest of the given lines, each measured over all of its words.
     */
    private int getWidth(Graphics2D graphics, List<TextLine> lines) throws IndexOutOfBoundsException, OptionException {
        int width = 0;
        for (TextLine line : lines) {
            width = Math.max(width, TextUtils.getContentWidth(line.getAllWords(), graphics));
        }
        return width;
    }

    /**
     * Sum of the heights of the given lines.
     */
    private int getLinesHeight(Graphics2D graphics, List<TextLine> lines) throws OptionException {
        int height = 0;
        for (TextLine line : lines) {
            height += line.getLineHeight(graphics);
        }
        return height;
    }

    /**
     * Finds the first line where the running height passes maxHeight and takes its first word. It
     * searches backward for the nearest bullet at or before that word, then backward again for the
     * first non-bullet. From there to the end, words move into skippedWords, and the rest is
     * wrapped again. For example, with [a, b, •, c, d] and overflow at d, it finds • at index 2
     * and b at index 1, and removes b, •, c and d. Nothing is removed if no bullet or no preceding
     * non-bullet is found.
     */
    private List<TextLine> recalculateLines(List<TextLine> linesToDraw, Graphics2D graphics, int xPos, int yPos,
                                            int maxWidth, int maxHeight) throws IndexOutOfBoundsException, OptionException {
        int height = 0;
        Word word = null;
        for (int index = 0; index < linesToDraw.size(); index++) {
            TextLine line = linesToDraw.get(index);
            height += line.getLineHeight(graphics);
            if (height > maxHeight) {
                word = line.getAllWords().get(0);
                break;
            }
        }

        if (word != null) {
            int wordIndex = words.indexOf(word);
            int bulletIndex = -1;
            for (int index = wordIndex; index >= 0; index--) {
                if (words.get(index).isBullet()) {
                    for (int bulletIdx = index; bulletIdx >= 0; bulletIdx--) {
                        if (!words.get(bulletIdx).isBullet()) {
                            bulletIndex = bulletIdx;
                            break;
                        }
                    }
                    break;
                }
            }

            if (bulletIndex >= 0) {
                removeWords(bulletIndex, words.size());
            }
        }

        return wrap(graphics, maxWidth);
    }

    private void removeWords(int from, int to) {
        List<Word> subList = words.subList(from, to);
        // The sublist is a view of words, so it is copied before removal; removing through the
        // live view while iterating it would fail.
        List<Word> subListCopy = new ArrayList<Word>(subList);
        for (Word word : subListCopy) {
            skippedWords.add(word);
            words.remove(word);
        }
    }

    public List<Pair<Rectangle, TextLine>> getLinesToDraw() {
        return textLines;
    }

    /**
     * Greedy wrap: it adds words while the width from start to end, including the continuation
     * offset, stays within maxWidth. On overflow it closes the current line, dropping a trailing
     * single-space word, and starts a new line at the overflowing word. A space at a break is
     * skipped. A word wider than maxWidth still gets its own line. Empty words are never added.
     * For example, with maxWidth 100 and widths 40, 5, 50, 30, the fourth word reaches 125 and
     * opens a second line.
     */
    private List<TextLine> wrap(Graphics2D graphics, int maxWidth) throws IndexOutOfBoundsException, OptionException {
        List<TextLine> textLines = new ArrayList<TextLine>();
        // With wrapping off, the result is just this line, and no wrapped line spacing is applied.
        if (!isWrap()) {
            textLines.add(this);
            return textLines;
        }

        int start = 0;
        int end = 0;
        TextLine currentTextLine = new TextLine();
        while (end < getAllWords().size()) {
            int width = 0;
            if (isFloat()) {
                width = getWidthFromFloatingTextLine(graphics, start, end);
            } else {
                width = TextUtils.getContentWidth(words, graphics, start, end);
            }

            if (textLines.size() > 0 && currentTextLine.getAllWords().size() > 0) {
                width += currentTextLine.getAllWords().get(0).getXOffsetForMultipleLines(graphics);
            }

            if (width > maxWidth) {
                if (!currentTextLine.isEmpty()) {
                    if (currentTextLine.getAllWords().get(currentTextLine.getAllWords().size() - 1).getText().equals(" ")) {
                        currentTextLine.getAllWords().remove(currentTextLine.getAllWords().size() - 1);
                    }
                    textLines.add(currentTextLine);
                }
                currentTextLine = new TextLine();
                start = end;
                if (getAllWords().get(end).getText().equals(" ")) {
                    end++;
                    continue;
                }
            }
            if (!getAllWords().get(end).isEmpty()) {
                currentTextLine.addWord(getAllWords().get(end));
            }
            end++;
        }
        // A final line that is empty or only a space is dropped, but at least one line is always
        // returned.
        if ((!currentTextLine.getText().equals(" ") && !currentTextLine.isEmpty()) || textLines.size() == 0) {
            textLines.add(currentTextLine);
        }

        applyWrappedLineSpace(textLines);
        return textLines;
    }

    /**
     * When the word at end is a bullet, the measurement extends over the whole bullet run and the
     * first word after it, so a bullet wraps together with its text. For example, with [x, •, •,
     * y], start 0 and end 1, the width is measured over indices 0 to 3.
     */
    private int getWidthFromFloatingTextLine(Graphics2D graphics, int start, int end) throws IndexOutOfBoundsException,
            OptionException {
        int width;
        if (getAllWords().get(end).isBullet()) {
            int bulletEnd = 0;
            while (end + bulletEnd < getAllWords().size() - 1 && getAllWords().get(end + bulletEnd).isBullet()) {
                bulletEnd++;
            }
            width = TextUtils.getContentWidth(words, graphics, start, end + bulletEnd);
        } else {
            width = TextUtils.getContentWidth(words, graphics, start, end);
        }
        return width;
    }

    /**
     * Every line except the last gets the wrapped line spacing; a single line gets none.
     */
    private void applyWrappedLineSpace(List<TextLine> textLines) throws OptionException {
        if (textLines.size() > 1) {
            for (int lineIndex = 0; lineIndex < textLines.size() - 1; lineIndex++) {
                for (Word word : textLines.get(lineIndex).getAllWords()) {
                    word.applyWrappedLineSpace();
                }
            }
        }
    }

    /**
     * Empty means the concatenated text of all words is the empty string.
     */
    private boolean isEmpty() {
        return getText().isEmpty();
    }

    /**
     * Each of these flag checks is true if any single word has the flag, and false for a line
     * without words.
     */
    public boolean isIgnoreIfNotDrawnCorrect() {
        for (Word word : getAllWords()) {
            if (word.isIgnoreIfDrawnIncomplete()) {
                return true;
            }
        }
        return false;
    }

    public boolean isFloat() {
        for (Word word : getAllWords()) {
            if (word.isFloat()) {
                return true;
            }
        }
        return false;
    }

    public boolean isCondenseEnabled() throws OptionException {
        for (Word word : getAllWords()) {
            if (word.isCondenseEnabled()) {
                return true;
            }
        }
        return false;
    }

    public boolean isMinimumFontSizeSet() {
        for (Word word : getAllWords()) {
            if (word.isMinimumFontSizeSet()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TextLine: [");
        for (int i = 0; i < words.size(); i++) {
            builder.append(words.get(i).toString());
        }
        builder.append("]");
        return builder.toString();
    }

    public String getText() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < words.size(); i++) {
            builder.append(words.get(i).getText());
        }
        return builder.toString();
    }

    public boolean hasSkippedWords() {
        return skippedWords.size() > 0;
    }

    public List<Word> getSkippedWords() {
        return skippedWords;
    }
}
