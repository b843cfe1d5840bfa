/*
 * Contract for the horizontal gaps before and after a bullet and their combined width, each
 * measured against a Graphics2D.
 */
package at.draverel.toolkit.text.bullet;

import at.draverel.toolkit.options.OptionException;

import java.awt.Graphics2D;

public interface BulletSpacing {

    int getSpacingBefore(Graphics2D g2d) throws OptionException;

    int getSpacingAfter(Graphics2D g2d) throws OptionException;

    int getWidth(Graphics2D g2d) throws OptionException;
}
