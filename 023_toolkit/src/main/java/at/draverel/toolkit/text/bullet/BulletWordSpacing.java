/*
 * BulletSpacing whose gaps equal the rendered width of a given Word, so the spacing follows that
 * word's font; the after-gap always applies and the before-gap only when beforeAndAfter is set.
 */
package at.draverel.toolkit.text.bullet;

import at.draverel.toolkit.options.OptionException;
import at.draverel.toolkit.text.Word;

import java.awt.Graphics2D;

public class BulletWordSpacing implements BulletSpacing {

    private final boolean beforeAndAfter;
    private final Word word;

    public BulletWordSpacing(Word word, boolean beforeAndAfter) {
        this.word = word;
        this.beforeAndAfter = beforeAndAfter;
    }

    @Override
    public int getSpacingBefore(Graphics2D g2d) throws OptionException {
        // E.g. a 6-pixel word gives a total width of 12 with beforeAndAfter and 6 without.
        return beforeAndAfter ? word.getWidth(g2d) : 0;
    }

    @Override
    public int getSpacingAfter(Graphics2D g2d) throws OptionException {
        return word.getWidth(g2d);
    }

    @Override
    public int getWidth(Graphics2D g2d) throws OptionException {
        return getSpacingAfter(g2d) + getSpacingBefore(g2d);
    }
}
