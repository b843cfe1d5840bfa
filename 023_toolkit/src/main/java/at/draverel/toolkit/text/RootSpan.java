/*
 * Top-level span that stores a fixed height given at construction and can measure the tallest of
 * its words. Each added element gets this span as its parent before the base span adds it.
 */
package at.draverel.toolkit.text;

import at.draverel.toolkit.definition.Element;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;

import java.awt.Graphics2D;
import java.util.Map;

public class RootSpan extends Span {

    private final int height;

    public RootSpan(Map<String, Option<?>> options, int height, Class<? extends Element> subClass) throws OptionException {
        super(options, subClass);
        this.height = height;
    }

    public RootSpan(Map<String, Option<?>> options, int height) throws OptionException {
        super(options);
        this.height = height;
    }

    /**
     * adds the TextElement and sets the parentElement
     * @param textElement the Word
     */
    @Override
    public void addTextElement(TextElement textElement) throws OptionException {
        // Parent is set first, so it is in place before the base span's own add logic runs.
        textElement.setParent(this);
        super.addTextElement(textElement);
    }

    public int getHeight() {
        return height;
    }

    /**
     * Separate from the stored height: the largest rounded text-bounds height over all words, 0
     * when there are none, e.g. word heights 17.4 and 21.6 give 22.
     */
    public int getTextHeight(Graphics2D g2d, int xStartPosition, int yStartPosition) throws OptionException {
        int height = 0;
        for (Word word : getLeaves()) {
            height = Math.max(height, (int) Math.round(word.getTextBounds(g2d, xStartPosition, yStartPosition).getHeight()));
        }
        return height;
    }

}
