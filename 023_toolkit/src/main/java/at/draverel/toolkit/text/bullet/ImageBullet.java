/*
 * Bullet drawn as an image loaded from a path relative to a working directory and vertically
 * aligned with the text words that share its parent. getAscent computes and stores an offset from
 * the parent's other leaves, and calculateYPos reads that offset later in getBounds and draw, so
 * vertical placement depends on getAscent having run first. Font sizing and condensing are
 * switched off, and descent and leading are zero, so the image height plus line spacing is the
 * bullet's whole height.
 */
package at.draverel.toolkit.text.bullet;

import at.draverel.toolkit.image.ImageUtils;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;
import at.draverel.toolkit.text.TextElement;
import at.draverel.toolkit.text.Word;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class ImageBullet extends Bullet {

    private final BufferedImage bulletImage;
    private String bulletImageFile;
    /**
     * Set only by getAscent: positive when the image is taller than the tallest word, zero or
     * negative otherwise.
     */
    private int offset;

    public ImageBullet(Map<String, Option<?>> options,
                       File workingDirectory,
                       String bulletImage,
                       RenderingHint def,
                       BulletSpacing bulletSpacing) throws OptionException {
        super(options, def, bulletSpacing);
        this.bulletImageFile = bulletImage;

        try {
            // A load failure is rethrown as OptionException, so construction fails instead of
            // leaving the image unset.
            this.bulletImage = ImageUtils.loadImageSource(workingDirectory, bulletImage);
        } catch (IOException e) {
            throw new OptionException("Could not load bullet image", e);
        }
    }

    @Override
    public int getWidth(Graphics2D g2d) throws OptionException {
        return bulletImage.getWidth() + getBulletSpacing().getWidth(g2d);
    }

    @Override
    public Rectangle getBounds(Graphics2D g2d, int xPos, int yPos) throws OptionException {
        return super.getBounds(g2d, xPos, calculateYPos(yPos));
    }

    @Override
    public Rectangle getTextBounds(Graphics2D g2d, int xPos, int yPos) throws OptionException {
        // Text bounds are the image bounds, shifted the same way.
        return getBounds(g2d, xPos, yPos);
    }

    private int calculateYPos(int yPos) {
        // A negative offset means the words are taller, so the image moves down by that amount to
        // sit centred on them; zero or positive offsets leave yPos unchanged.
        return yPos + (offset < 0 ? Math.abs(offset) : 0);
    }

    @Override
    public Rectangle draw(Graphics2D g2d, int widht, int height, int xPos, int yPos) throws OptionException {
        g2d.drawImage(bulletImage, xPos + getBulletSpacing().getSpacingBefore(g2d), calculateYPos(yPos), null);

        return getBounds(g2d, xPos, yPos);
    }

    @Override
    public String toString() {
        return "[" + bulletImageFile + "]";
    }

    @Override
    public int getHeight(Graphics2D g2d) throws OptionException {
        return bulletImage.getHeight() + super.getLineSpacing();
    }

    @Override
    public int getAscent(Graphics2D g2d) throws OptionException {
        // Side effect: stores the offset that calculateYPos uses; only a positive value is
        // reported as the ascent.
        this.offset = calculateMaxWordHeight();

        return offset > 0 ? offset : 0;
    }

    private int calculateMaxWordHeight() throws OptionException {
        // Without a TextElement parent there is nothing to align with, so the offset is 0.
        if (getParent() != null && getParent() instanceof TextElement) {
            List<Word> listLeaves = getParent().getLeaves();
            // The image's own graphics context measures the words and is disposed once they are
            // measured.
            Graphics2D g2d = bulletImage.createGraphics();
            int maxHeight = 0;
            int ascent = 0;

            for (Word w : listLeaves) {
                if (!(w instanceof ImageBullet)) {
                    maxHeight = Math.max(w.getHeight(g2d), maxHeight);
                    ascent = Math.max(w.getAscent(g2d), ascent);
                }
            }

            // Integer halves: an image 30 high with line spacing 0 and a tallest word of 20 gives
            // 15 - 10 = 5, and with a word ascent of 16 the result is 21; an image 10 high against
            // 20 gives 5 - 10 = -5.
            int diff = (getHeight(g2d) / 2) - (maxHeight / 2);

            g2d.dispose();

            return diff > 0 ? ascent + diff : diff;
        }

        return 0;
    }

    @Override
    protected int getDescent(Graphics2D g2d) throws OptionException {
        return 0;
    }

    @Override
    protected int getLeading(Graphics2D g2d) throws OptionException {
        return 0;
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

    @Override
    public boolean nextMinimumFontSize() throws OptionException {
        return false;
    }

    @Override
    public boolean nextFontSize() throws OptionException {
        return false;
    }

    @Override
    public double nextCondenseFactor() throws OptionException {
        return 1.0;
    }

    @Override
    public void setCondenseFactor(int condenseIndex) throws OptionException {

    }

    @Override
    public void setFixedCondenseFactor(int condenseIndex) throws OptionException {

    }

    @Override
    public boolean hasFontSizesRemaining() throws OptionException {
        return false;
    }

    @Override
    public boolean isMinimumFontSizeSet() {
        return true;
    }
}
