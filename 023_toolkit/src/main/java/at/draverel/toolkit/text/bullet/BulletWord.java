/*
 * Bullet that renders an existing Word, passing it to the base constructor and keeping it to
 * measure width; the spacing widens the bullet and shifts its drawing right.
 */
package at.draverel.toolkit.text.bullet;

import at.draverel.toolkit.options.OptionException;
import at.draverel.toolkit.text.Word;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public class BulletWord extends Bullet {

    private final Word word;

    public BulletWord(RenderingHint def,
                      BulletSpacing bulletSpacing,
                      Word word) throws OptionException {
        super(word, def, bulletSpacing);
        this.word = word;
    }

    @Override
    public int getWidth(Graphics2D g2d) throws OptionException {
        return word.getWidth(g2d) + getBulletSpacing().getWidth(g2d);
    }

    @Override
    public Rectangle draw(Graphics2D g2d, int width, int height, int xPos, int yPos) throws OptionException {
        // The text is drawn after the before-gap, but the returned bounds are computed from the
        // unshifted xPos.
        super.draw(g2d, width, height, xPos + getBulletSpacing().getSpacingBefore(g2d), yPos);

        return getBounds(g2d, xPos, yPos);
    }
}
