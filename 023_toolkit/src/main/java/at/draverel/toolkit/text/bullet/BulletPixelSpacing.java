/*
 * BulletSpacing with fixed pixel gaps given at construction; the Graphics2D argument is never
 * read, so the spacing stays the same under any font or scale.
 */
package at.draverel.toolkit.text.bullet;

import at.draverel.toolkit.options.OptionException;

import java.awt.Graphics2D;

public class BulletPixelSpacing implements BulletSpacing {

    private final int spacingBefore;
    private final int spacingAfter;

    public BulletPixelSpacing(int spacingBefore,
                              int spacingAfter) {
        this.spacingBefore = spacingBefore;
        this.spacingAfter = spacingAfter;
    }

    @Override
    public int getSpacingBefore(Graphics2D g2d) throws OptionException {
        return spacingBefore;
    }

    @Override
    public int getSpacingAfter(Graphics2D g2d) throws OptionException {
        return spacingAfter;
    }

    @Override
    public int getWidth(Graphics2D g2d) throws OptionException {
        // Total horizontal room, e.g. 4 before and 8 after gives 12.
        return getSpacingAfter(g2d) + getSpacingBefore(g2d);
    }
}
