/*
 * Abstract Word used as a list bullet: both constructors pass true as the second Word argument,
 * together with the rendering hint, and keep a BulletSpacing that subclasses use to widen and
 * shift their drawing. The overrides make sure a bullet never counts as a newline, a delimiter or
 * empty content and never condenses. It also ignores graphics changes and wrapped line space.
 */
package at.draverel.toolkit.text.bullet;

import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;
import at.draverel.toolkit.text.Word;

import java.awt.Graphics2D;
import java.util.Map;

public abstract class Bullet extends Word {

    /**
     * Supplies the gaps around the bullet; BulletWord and ImageBullet add its width to their own
     * and move their x position right by its before-gap.
     */
    private final BulletSpacing bulletSpacing;

    public Bullet(Map<String, Option<?>> options,
                  RenderingHint def,
                  BulletSpacing bulletSpacing) throws OptionException {
        super(options, true, def);

        this.bulletSpacing = bulletSpacing;
    }

    public Bullet(Word ws,
                  RenderingHint def,
                  BulletSpacing bulletSpacing) throws OptionException {
        super(ws, true, def);

        this.bulletSpacing = bulletSpacing;
    }

    public BulletSpacing getBulletSpacing() {
        return bulletSpacing;
    }

    @Override
    public boolean isNewline() {
        return false;
    }

    @Override
    public boolean isDelimiter() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isIgnoreIfDrawnIncomplete() {
        return false;
    }

    @Override
    protected void graphicsObjectChanged(Graphics2D g2d) throws OptionException {
    }

    @Override
    public void applyWrappedLineSpace() throws OptionException {
    }

    @Override
    public boolean isCondenseEnabled() throws OptionException {
        return false;
    }

    @Override
    public boolean hasCondenseStepsRemaining() throws OptionException {
        return false;
    }

    /**
     * Condensing is disabled, so the factor stays at 1 and the two setters below do nothing.
     */
    @Override
    public double nextCondenseFactor() throws OptionException {
        return 1.f;
    }

    @Override
    public void setCondenseFactor(int condenseIndex) throws OptionException {
    }

    @Override
    public void setFixedCondenseFactor(int condenseIndex) throws OptionException {
    }
}
