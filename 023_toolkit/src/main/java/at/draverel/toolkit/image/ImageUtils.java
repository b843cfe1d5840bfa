package at.draverel.toolkit.image;

import at.draverel.Pair;
import at.draverel.toolkit.log.ESLLogger;

import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.jhlabs.image.GaussianFilter;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Transparency;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;
import java.util.LinkedList;

import javax.imageio.ImageIO;

public class ImageUtils {

    static ESLLogger logger = ESLLogger.getLogger(ImageUtils.class);

    /**
     * Used by byteMatrixToImage: a matrix cell equal to WHITE (1) is written as the RGB value
     * MINVAL (0x000000, black) and every other cell as MAXVAL (0xFFFFFF, white).
     */
    private static final int MAXVAL = 0x00FFFFFF;
    private static final int MINVAL = 0x00000000;
    private static final int WHITE  = 0x00000001;

    /**
     * Shared by the dashed drawBorder overload: 1 px wide, butt caps, and a single dash length of
     * 4, which BasicStroke repeats as 4 px drawn and 4 px skipped, starting 10 px into the
     * pattern. A miter limit of 0 is accepted by the constructor because the join is bevel.
     */
    private static final Stroke DEFAULT_DASHED_STROKE = new BasicStroke(
            1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[]{4.0f}, 10);

    /**
     * ImageUtils is a static utility class and cannot be instantiated.
     */
    private ImageUtils(){
        super();
    }

    /**
     * Renders the matrix as a 1-bit image of the same size; setRGB on a TYPE_BYTE_BINARY image
     * stores each 24-bit value as the nearest of its black and white palette entries.
     */
    public static BufferedImage byteMatrixToImage(ByteMatrix byteMatrix){
        BufferedImage image = new BufferedImage(byteMatrix.getWidth(), byteMatrix.getHeight(), BufferedImage.TYPE_BYTE_BINARY);

        int x = 0;
        // getArray yields one array per row, so the counter named x walks rows and y walks
        // columns, and setRGB(y, x) puts each cell at column y, row x.
        for(byte[] matrixline : byteMatrix.getArray()){
            int y = 0;
            for(byte elem : matrixline){
                image.setRGB(y, x, (elem == WHITE ? MINVAL : MAXVAL));
                y++;
            }
            x++;
        }
        return image;
    }

    /**
     * Resizes the specified image
     *
     * @param originalImage The image to resize
     * @param requestedWidth The new width of the image
     * @param requestedHeight The new height of the image
     *
     * @return A resized buffered image of type {@link java.awt.image.BufferedImage}
     */
    public static BufferedImage resize(final BufferedImage originalImage, final int requestedWidth,
                                       final int requestedHeight){

        if(originalImage == null){
            throw new IllegalArgumentException("Image was null");
        }

        // The BufferedImage constructor rejects TYPE_CUSTOM, so such images are resized into
        // TYPE_INT_ARGB.
        return resize(originalImage, requestedWidth, requestedHeight, originalImage.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : originalImage.getType());
    }

    /**
     * Resizes the specified image
     * @param originalImage The image to resize
     * @param requestedWidth The new width of the image
     * @param requestedHeight The new height of the image
     * @param imageType The type of the image to resize
     *
     * @return A resized buffered image of type {@link java.awt.image.BufferedImage}
     */
    public static BufferedImage resize(final BufferedImage originalImage, final int requestedWidth, final int requestedHeight,
                                       final int imageType){

        if(originalImage == null){
            throw new IllegalArgumentException("Image was null");
        }

        final int width = originalImage.getWidth();
        final int height = originalImage.getHeight();

        // The BufferedImage constructor rejects a width or height of 0 or less, and a TYPE_CUSTOM
        // imageType, with IllegalArgumentException.
        final BufferedImage resizedImage = new BufferedImage(requestedWidth, requestedHeight, imageType);
        final Graphics2D g = resizedImage.createGraphics();
        // Maps the whole source rectangle (0,0)-(width,height) onto
        // (0,0)-(requestedWidth,requestedHeight), stretching each axis on its own, so the aspect
        // ratio is not kept. Example: a 200x100 image resized to 50x50 is squeezed four times
        // horizontally and twice vertically. No interpolation hint is set, so the Graphics2D
        // default applies.
        g.drawImage(originalImage, 0, 0, requestedWidth, requestedHeight, 0, 0, width, height, null);
        g.dispose();

        return resizedImage;
    }

    /**
     * Increases the size of the image
     *
     * @param originalImage Image to scale
     * @param scale Factor by which the size of the image should increase
     * @param imageType Image type of the new image
     * @return A scaled image of type {@link BufferedImage}
     */
    public static BufferedImage scale(final BufferedImage originalImage, final int scale,
                                      final int imageType) throws IllegalArgumentException {

        if(originalImage == null){
            throw new IllegalArgumentException("Image was null");
        }
        if(scale < 1){
            throw new IllegalArgumentException("Scale must be at least 1");
        }

        // Both dimensions are multiplied by the factor, e.g. a 30x20 image at scale 3 becomes
        // 90x60.
        return resize(originalImage, originalImage.getWidth() * scale, originalImage.getHeight() * scale, imageType);
    }

    /**
     * Increases the size of the image
     *
     * @param originalImage Image to scale
     * @param scale Factor by which the size of the image should increase
     * @return A scaled image of type {@link BufferedImage}
     */
    public static BufferedImage scale(final BufferedImage originalImage, final int scale) throws IllegalArgumentException {
        if(originalImage == null){
            throw new IllegalArgumentException("Image was null");
        }

        return scale(originalImage, scale, originalImage.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : originalImage.getType());
    }

    /**
     * Returns null for a null image. TYPE_CUSTOM sources are clipped into TYPE_INT_RGB here, which
     * drops alpha, whereas resize falls back to TYPE_INT_ARGB.
     */
    public static BufferedImage clip(final BufferedImage originalImage, final Rectangle rectangle){

        if(originalImage == null) return null;

        int imageType = BufferedImage.TYPE_INT_RGB;
        if(originalImage.getType() != BufferedImage.TYPE_CUSTOM){
            imageType = originalImage.getType();
        }

        return clip(originalImage, rectangle, imageType);
    }

    public static BufferedImage clip(final BufferedImage originalImage, final Rectangle rectangle, final int imageType){

        if(rectangle == null || originalImage == null) return null;

        final int width = (int) rectangle.getWidth();
        final int height = (int) rectangle.getHeight();
        final int xsrc = (int) rectangle.getMinX();
        final int ysrc = (int) rectangle.getMinY();
        final BufferedImage clippedImage = new BufferedImage(width, height, imageType);

        final Graphics2D g = clippedImage.createGraphics();
        // Copies the source region (xsrc,ysrc)-(xsrc+width,ysrc+height) to the new image at 1:1
        // scale; e.g. the rectangle (10,5,20,8) copies source columns 10 to 29 and rows 5 to 12.
        // Parts of the rectangle outside the source keep the new image's initial zero pixels.
        g.drawImage(originalImage, 0, 0, width, height, xsrc, ysrc, xsrc + width, ysrc + height, null);
        g.dispose();

        return clippedImage;
    }

    /**
     * Keeps the origin of contentBounds and caps its size at maxWidth and maxHeight before
     * clipping, e.g. bounds 300x50 with a 200x100 maximum clip a 200x50 region. A null
     * contentBounds returns the same image instance unclipped.
     */
    public static BufferedImage clipToUsedSize(BufferedImage image, Rectangle contentBounds, int maxWidth, int maxHeight) {
        if(contentBounds != null){
            int width = contentBounds.width > maxWidth ? maxWidth : contentBounds.width;
            int height = contentBounds.height > maxHeight ? maxHeight : contentBounds.height;

            return ImageUtils.clip(image, new Rectangle(contentBounds.x, contentBounds.y, width, height));
        }
        return image;
    }

    public static void overlay(final BufferedImage background, final BufferedImage foreground)
            throws IllegalArgumentException {

        // Centers the foreground within the whole background; a foreground wider or taller than
        // the background fails the drawing-area check with IllegalArgumentException.
        overlay(background, foreground, 0, 0, background.getWidth(), background.getHeight(), 0, HorizontalAlignment.CENTER, VerticalAlignment.CENTER);
    }

    public static void overlayAt(final BufferedImage background, final BufferedImage foreground, final int posX, final int posY)
            throws IllegalArgumentException {

        // Unlike the aligned overlays, this one checks for null and empty images and requires the
        // foreground to fit entirely at the given position, e.g. a 40 px wide foreground at posX
        // 70 on a 100 px background fails because 70 + 40 > 100.
        if(background == null || background.getWidth() <= 0 || background.getHeight() <= 0 ||
                foreground == null || foreground.getWidth() <= 0 || foreground.getHeight() <= 0){

            throw new IllegalArgumentException("Foreground and background image cannot be empty.");
        }

        if(background.getWidth() < posX + foreground.getWidth()
                || background.getHeight() < posY + foreground.getHeight()){

            throw new IllegalArgumentException("Background image is too small");
        }

        final Graphics2D g = background.createGraphics();
        g.drawImage(foreground, posX, posY, null);
        g.dispose();
    }

    public static void overlayTopLeft(final BufferedImage background, final BufferedImage foreground) throws IllegalArgumentException {

        // Same checks as the centered overlay, but LEFT and TOP alignment place the foreground at
        // (0,0).
        overlay(background, foreground, 0, 0, background.getWidth(), background.getHeight(), 0, HorizontalAlignment.LEFT, VerticalAlignment.TOP);
    }

    /**
     * Positions content the size of alignmentBounds inside the box (posX, posY, width, height) of
     * the background, draws the foreground with its top-left at the computed point, and returns
     * that point. Only the width and height of alignmentBounds are read, so callers can align by a
     * size that differs from the foreground's own.
     */
    public static Point overlay(final BufferedImage background, final Rectangle clippingRegion, final BufferedImage foreground,
                                final Rectangle alignmentBounds, final int posX, final int posY,
                                final int width, final int height, final int rotation,
                                final HorizontalAlignment horizontalAlignment, final VerticalAlignment verticalAlignment)
            throws IllegalArgumentException {

        // The box must end inside the background on its right and bottom edges and be at least as
        // large as the content being aligned; either failure throws IllegalArgumentException
        // before anything is drawn.
        if(background.getWidth() < posX + width || background.getHeight() < posY + height) {
            throw new IllegalArgumentException("Background image is too small");
        }
        if(width < alignmentBounds.width || height < alignmentBounds.height){
            throw new IllegalArgumentException("Drawing area is too small");
        }

        int x = posX;
        int y = posY;

        // Any horizontal alignment other than CENTER and RIGHT keeps x at posX, and likewise for
        // y. Example: posX 10, width 100 and content width 30 give x 45 for CENTER (10 + 35) and
        // 80 for RIGHT (10 + 100 - 30).
        if(horizontalAlignment == HorizontalAlignment.CENTER){
            x += getCenteringIndex(width, alignmentBounds.width);
        }else if(horizontalAlignment == HorizontalAlignment.RIGHT){
            x = posX + width - alignmentBounds.width;
        }

        if(verticalAlignment == VerticalAlignment.CENTER){
            y += getCenteringIndex(height, alignmentBounds.height);
        }else if(verticalAlignment == VerticalAlignment.BOTTOM){
            y = posY + height - alignmentBounds.height;
        }

        final Graphics2D g = background.createGraphics();
        // The clip restricts which pixels are painted, but the returned point is the unclipped
        // position.
        if(clippingRegion != null){
            g.setClip(clippingRegion);
        }

        g.drawImage(foreground, x, y, null);
        g.dispose();

        return new Point(x, y);
    }

    public static Point overlay(final BufferedImage background, final Rectangle clippingRegion, final BufferedImage foreground,
                                final int posX, final int posY,
                                final int width, final int height, final int rotation,
                                final HorizontalAlignment horizontalAlignment, final VerticalAlignment verticalAlignment)
            throws IllegalArgumentException {

        // Aligns by the foreground's own size, placed at the origin.
        return overlay(background, clippingRegion, foreground, new Rectangle(foreground.getWidth(), foreground.getHeight()),
                    posX, posY, width, height, rotation, horizontalAlignment, verticalAlignment);
    }

    public static Point overlay(final BufferedImage background, final BufferedImage foreground,
                                final int posX, final int posY,
                                final int width, final int height, final int rotation,
                                final HorizontalAlignment horizontalAlignment, final VerticalAlignment verticalAlignment)
            throws IllegalArgumentException {

        // Same alignment by the foreground's own size, with no clip set.
        return overlay(background, null, foreground,
                new Rectangle(foreground.getWidth(), foreground.getHeight()),
                posX, posY, width, height, rotation, horizontalAlignment, verticalAlignment);
    }

    /**
     * Floors half the leftover space: frame 101 and content 30 give floor(35.5) = 35. When the
     * content is larger the result is negative and rounds away from zero, e.g. frame 30 and
     * content 101 give floor(-35.5) = -36, where integer division by 2 would give -35.
     */
    public static int getCenteringIndex(final int framePx, final int contentPx){
        return (int) Math.floor((framePx - contentPx) / 2d);
    }

    /**
     * Fills the whole image with a color
     */
    public static void fill(BufferedImage image, Paint color){
        // Paints the whole image with the default source-over composite, so a translucent color
        // blends with the existing pixels instead of replacing them.
        Graphics2D graphics = image.createGraphics();
        graphics.setPaint(color);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
    }

    /**
     * Creates a new image with the specified height, width and type
     *
     * The image will be filled with the specified color
     */
    public static BufferedImage createImage(int width, int height, int type, Color color){
        BufferedImage image = new BufferedImage(width, height, type);
        fill(image, color);
        return image;
    }

    public static BufferedImage createImage(int width, int height, int type){
        return new BufferedImage(width, height, type);
    }

    /**
     * Scaling by -1 on both axes after translating by the negated size maps point (x, y) to (width
     * - x, height - y), which mirrors both axes, the same as a 180-degree rotation. Passing null
     * to filter lets AffineTransformOp create the destination image.
     */
    public static BufferedImage flip(final BufferedImage image){
        AffineTransform tx = AffineTransform.getScaleInstance(-1, -1);
        tx.translate(-image.getWidth(null), -image.getHeight(null));
        AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
        return op.filter(image, null);
    }

    public static BufferedImage toBlackWhite(final BufferedImage image){
        // The new binary image starts all black, and drawImage converts each drawn pixel to one of
        // its two palette colors, so fully transparent source areas come out black.
        BufferedImage blackAndWhiteImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D graphics = blackAndWhiteImage.createGraphics();
        graphics.drawImage(image, 0, 0, null);
        graphics.dispose();
        return blackAndWhiteImage;
    }

    public static BufferedImage toRGB(final BufferedImage image){
        // Copies onto an opaque TYPE_INT_RGB image that starts black, so alpha is dropped and
        // translucent areas are blended with black.
        BufferedImage rgbImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = rgbImage.createGraphics();
        graphics.drawImage(image, 0, 0, null);
        graphics.dispose();
        return rgbImage;
    }

    public static void drawBorder(final BufferedImage fieldImage, final RoundedRectangle rectangle,
                                  final Color borderColor, final Stroke borderStroke){
        drawBorder(fieldImage, 0, 0, rectangle, borderColor, borderStroke);
    }

    public static void drawBorder(final BufferedImage fieldImage, int x, int y, final RoundedRectangle rectangle,
                                  final Color borderColor, final Stroke borderStroke){

        final Graphics2D graphics = fieldImage.createGraphics();
        drawBorder(graphics, x, y, rectangle, borderColor, borderStroke);
        graphics.dispose();
    }

    /**
     * Strokes a copy of the rounded rectangle placed at (x, y) with the given one's width, height,
     * corner radius and corner flags. The color and stroke stay set on the graphics afterwards;
     * the image overloads dispose their own graphics, this one leaves that to the caller.
     */
    public static void drawBorder(final Graphics2D graphics, int x, int y, final RoundedRectangle rectangle,
                                  final Color borderColor, final Stroke borderStroke){

        graphics.setColor(borderColor);
        graphics.setStroke(borderStroke);

        float width = rectangle.getWidth();
        float height = rectangle.getHeight();
        graphics.draw(new RoundedRectangle(x, y, width, height, rectangle.getCornerRadius(), rectangle.getCornerFlags()).getShape());
    }

    /**
     * Draws an inner border whose thickness is the stroke's line width rounded, as that many
     * nested 1-px outlines each inset by one more pixel; no other stroke attribute is used.
     * Example: a 100x50 image with width 3 gets rectangles (0,0,99,49), (1,1,97,47) and
     * (2,2,95,45), covering the outer three pixels on each side. Rounded borders use the thickness
     * as arc width and height.
     */
    public static void drawBorder(final BufferedImage image, Color color, BasicStroke stroke, boolean rounded){

        int width = image.getWidth();
        int height = image.getHeight();

        int thickness = Math.round(stroke.getLineWidth());

        Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);

        for (int i = 0; i < thickness; i++) {
            if (rounded) {
                graphics.drawRoundRect(i, i, width - i - i - 1, height - i - i - 1, thickness, thickness);
            } else {
                graphics.drawRect(i, i, width - i - i - 1, height - i - i - 1);
            }
        }
        graphics.dispose();
    }

    public static void drawBorder(final BufferedImage image, int posX, int posY, int width, int height,
                                         Color color, Stroke stroke){

        // Strokes the rectangle's outline through the Shape overload; a BasicStroke is centered on
        // the edge, so a wide stroke extends both inside and outside the rectangle.
        drawBorder(image, new Rectangle(posX, posY, width, height), color, stroke);
    }

    public static void drawBorder(final BufferedImage image, final Shape shape, Color color, Stroke stroke){

        Graphics2D graphics = image.createGraphics();
        drawBorder(graphics, shape, color, stroke);
        graphics.dispose();
    }

    /**
     * Leaves color and stroke set on the graphics, which the caller owns.
     */
    public static void drawBorder(final Graphics2D graphics, final Shape shape, Color color, Stroke stroke){

        graphics.setColor(color);
        graphics.setStroke(stroke);
        graphics.draw(shape);
    }

    public static void drawBorderLine(final BufferedImage image, int x1, int y1, int x2, int y2, Color color,
                                      int thickness, Stroke stroke)
                                                throws IllegalArgumentException{

        // Only horizontal or vertical lines are accepted; a zero-length line counts as vertical
        // because x1 equals x2.
        if(x1 != x2 && y1 != y2){
            throw new IllegalArgumentException("Border can only be drawn horizontal or vertical.");
        }

        // A stroke is centered on its line, so the line is shifted by half the thickness
        // perpendicular to itself to put the stroke beside the given coordinates. Example: a
        // vertical line at x 10 with thickness 4 is drawn at x 12 and covers x 10 to 14; an odd
        // thickness of 5 shifts by 2 because of integer division.
        if(x1 == x2){
            x1 += thickness / 2;
            x2 += thickness / 2;
        }else{
            y1 += thickness / 2;
            y2 += thickness / 2;
        }

        Graphics2D graphics = image.createGraphics();
        graphics.setStroke(stroke);
        graphics.setColor(color);
        graphics.drawLine(x1, y1, x2, y2);
        graphics.dispose();
    }

    public static void drawContinuousBorderLine(final BufferedImage image, int x1, int y1, int x2, int y2, Color color,
                                                int thickness)
                                                throws IllegalArgumentException{

        // A BasicStroke built from a width alone has square caps, so the line also extends half
        // the thickness past each end.
        drawBorderLine(image, x1, y1, x2, y2, color, thickness, new BasicStroke(thickness));
    }

    public static void drawDottedBorderLine(final BufferedImage image, int x1, int y1, int x2, int y2, Color color,
                                            int thickness)
                                                throws IllegalArgumentException{

        // Same dash pattern as DEFAULT_DASHED_STROKE, with the line width set to thickness.
        drawBorderLine(image, x1, y1, x2, y2, color, thickness,
                new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[]{4.0f}, 10));
    }

    /**
     * Draws a dashed border around the image (outline)
     *
     * @param image The image to draw the border for
     * @param posX  x-position of the border start point
     * @param posY  y-position of the border start point
     * @param width The width of the requested border
     * @param height The height of the requested border
     * @param color The color of the border to draw
     */
    public static void drawBorder(final BufferedImage image, int posX, int posY, int width, int height, Color color){
        // Uses the shared 1-px dashed stroke along the outline of the rectangle (posX, posY,
        // width, height).
        drawBorder(image, posX, posY, width, height, color, DEFAULT_DASHED_STROKE);
    }

    public static BufferedImage rotate(final BufferedImage image, final int rotation){
        // A value such as 45 throws here. A rotation of 360 runs four turns and returns a new
        // image in the original orientation rather than the same instance; each turn goes through
        // rotate90Degrees, so a TYPE_CUSTOM image fails once rotation is positive.
        if(rotation % 90 != 0){
            throw new UnsupportedOperationException(String.format("Rotation by %d degrees is not supported", rotation));
        }
        BufferedImage newImage = image;
        // One clockwise quarter turn per 90 degrees. A rotation of 0 or less returns the same
        // instance.
        for(int i = 0; i < rotation; i += 90){
            newImage = rotate90Degrees(newImage);
        }
        return newImage;
    }

    /**
     * Draws a line from the starting position to the ending position.
     * 
     * @param image The target image for the line
     * @param posXStart  x-position of the line start point
     * @param posYStart  y-position of the line start point
     * @param posXEnd  x-position of the line end point
     * @param posYEnd  y-position of the line end point
     * @param thickness The thickness of the line to draw
     * @param color The color of the line to draw
     */
    public static void drawLine(final BufferedImage image, int posXStart, int posYStart, int posXEnd, int posYEnd, int thickness, Color color){
    	Graphics2D graphics = image.createGraphics();
		GeneralPath path = new GeneralPath();
		path.moveTo(posXStart, posYStart);
		path.lineTo(posXEnd, posYEnd);
		// Closing the path turns the single segment into a closed subpath, so its ends are drawn
		// with the stroke's line join instead of its end caps.
		path.closePath();
		graphics.setStroke(new BasicStroke(thickness));
		graphics.setPaint(color);
		graphics.draw(path);
		graphics.dispose();
    }

    /**
     * Turns the image one quarter clockwise into a new image with width and height swapped: source
     * pixel (i, j) goes to (height - 1 - j, i). Example for a 3x2 image: the top-left pixel (0,0)
     * lands at (1,0), the top-right of the 2x3 result, and the bottom-right (2,1) lands at (0,2).
     * The result keeps the source's type, and the BufferedImage constructor rejects TYPE_CUSTOM
     * with IllegalArgumentException.
     */
    public static BufferedImage rotate90Degrees(final BufferedImage image){
        int width = image.getWidth();
        int height = image.getHeight();

        BufferedImage newImage = new BufferedImage(height, width, image.getType());

        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                newImage.setRGB(height - 1 - j, i, image.getRGB(i, j));
            }
        }
        return newImage;
    }

    /**
     * Maps a rectangle given in an image's coordinates through the same clockwise quarter turns as
     * rotate(BufferedImage, int), one per 90 degrees. The turn at index 90 sees an image whose
     * dimensions the first turn swapped, so it uses imageWidth as the height; the turns at index 0
     * and 180 use imageHeight. A rotation of 0 or less returns the same instance.
     */
    public static Rectangle rotate(final int rotation, final Rectangle bounds, int imageHeight, int imageWidth){
        Rectangle newBounds = bounds;
        for(int index = 0; index < rotation; index += 90){
            int height = imageHeight;
            if(index == 90){
                height = imageWidth;
            }
            newBounds = rotate90Degrees(rotation, newBounds, height);
        }
        return newBounds;
    }

    private static Rectangle rotate90Degrees(final int rotation, final Rectangle bounds, int imageHeight){
        int x = bounds.x;
        int y = bounds.y;
        int height = bounds.height;
        int width = bounds.width;
        // After a clockwise turn the new x is the distance from the rectangle's bottom edge to the
        // image's bottom, the new y is the old x, and width and height swap. Example: in an image
        // 40 high, (10,5,20,8) becomes (27,10,8,20), matching rotate90Degrees(BufferedImage),
        // which sends rows 5 to 12 to columns 34 down to 27.
        return new Rectangle(imageHeight - height - y, x, height, width);
    }

    public static void fillRect(final BufferedImage image, final Rectangle clippingRegion, final int posX, final int posY,
                                final int width, final int height, final Color color) throws IllegalArgumentException {

        // The filled area must end inside the image on its right and bottom edges, else
        // IllegalArgumentException is thrown before drawing.
        if(image.getWidth() < posX + width || image.getHeight() < posY + height){
            throw new IllegalArgumentException("Image is too small");
        }

        Graphics2D graphics = image.createGraphics();
        if(clippingRegion != null){
            graphics.setClip(clippingRegion);
        }
        graphics.setColor(color);
        graphics.fillRect(posX, posY, width, height);
        graphics.dispose();
    }

    public static void fillRect(final BufferedImage image, final int posX, final int posY,
                                final int width, final int height, final Color color) throws IllegalArgumentException {

        fillRect(image, null, posX, posY, width, height, color);
    }

    /**
     * Stretches the image to exactly width x height with independent factors and bilinear
     * interpolation, so the aspect ratio is not kept; e.g. 200x100 to 50x50 uses scaleX 0.25 and
     * scaleY 0.5. The destination has the source's type, so TYPE_CUSTOM sources are rejected by
     * the constructor.
     */
    public static BufferedImage clinch(final BufferedImage image, final int width, final int height){
        final int imageWidth = image.getWidth();
        final int imageHeight = image.getHeight();

        double scaleX = (double)width / imageWidth;
        double scaleY = (double)height / imageHeight;
        AffineTransform scaleTransform = AffineTransform.getScaleInstance(scaleX, scaleY);
        AffineTransformOp bilinearScaleOp = new AffineTransformOp(scaleTransform, AffineTransformOp.TYPE_BILINEAR);

        return bilinearScaleOp.filter(image, new BufferedImage(width, height, image.getType()));
    }

    /**
     * Fills the rectangle's whole area with the color; no outline is stroked.
     */
    public static void drawRect(final BufferedImage image, final Rectangle rectangle, final Color color){
        final Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        graphics.dispose();
    }

    /**
     * Draws a pie chart filling the rectangle: one slice per value in its colour, sized by its
     * share of the sum, clockwise from the top.
     */
    public static void drawPie(final Graphics2D graphics, final Rectangle rectangle, final Collection<Pair<Double, Color>> slices){
        double total = 0;
        for (Pair<Double, Color> slice : slices) {
            total += slice.getFirst();
        }
        // Arc2D measures angles counterclockwise from three o'clock, so 90 is twelve o'clock and
        // the negative extent runs each slice clockwise. Example: values 1 and 3 give a total of
        // 4, so the first slice spans 90 degrees from 90 to 0 and the second 270 degrees from 0 to
        // -270. With a total of 0 or less every slice has zero extent. The graphics keeps the last
        // slice's color.
        double startAngle = 90;
        for (Pair<Double, Color> slice : slices) {
            double arcAngle = total > 0 ? slice.getFirst() * 360 / total : 0;
            graphics.setColor(slice.getSecond());
            graphics.fill(new Arc2D.Double(rectangle, startAngle, -arcAngle, Arc2D.PIE));
            startAngle -= arcAngle;
        }
    }

    /**
     * Scales the given image to the maximum possible size for the given boundaries.
     *
     * All edges of the source image will have at least one point touching the edge of
     * the boundary image.
     *
     * Please note that the ratio of the image will be preserved this means that the
     * boundaries might be violated if the ration of the boundaries and the image do not match.
     */
    public static BufferedImage scaleToFit(final BufferedImage image, final int width, final int height){
        return scaleToFit(image, new Rectangle(width, height));
    }

    /**
     * Scales the given image to the maximum possible size for the given boundaries.
     *
     * All edges of the source image will have at least one point touching the edge of
     * the boundary image.
     *
     * Please note that the ratio of the image will be preserved this means that the
     * boundaries might be violated if the ration of the boundaries and the image do not match.
     */
    public static BufferedImage scaleToFit(final BufferedImage image, final Rectangle boundary){

        // Compares the height/width ratios of boundary and image to decide which side limits the
        // scale. Example: boundary 200x100 (0.5) with image 400x100 (0.25) scales by 200/400 = 0.5
        // to 200x50; the same boundary with image 100x100 (1.0) scales by 100/100 = 1 to 100x100.
        final double backgroundRatio = (double) boundary.height / boundary.width;
        final double imageRatio = (double) image.getHeight() / image.getWidth();

        double scale = 0D;

        if(backgroundRatio > imageRatio){
            scale = (double) boundary.width / image.getWidth();

        }else if(backgroundRatio < imageRatio){
            scale = (double) boundary.height / image.getHeight();
        }

        // Equal ratios leave scale at 0, and the original image is returned unscaled as the same
        // instance. Otherwise the result is a new transparent ARGB canvas of the boundary's size
        // with the scaled image drawn at boundary.x and boundary.y, so a nonzero boundary origin
        // shifts the image within the canvas; the scaled size is truncated to int.
        if(scale != 0D){
            final BufferedImage backgroundImage = createImage(boundary.width, boundary.height,
                    BufferedImage.TYPE_INT_ARGB);

            final Graphics2D graphics = backgroundImage.createGraphics();

            graphics.drawImage(image, boundary.x, boundary.y, (int) (image.getWidth() * scale), (int) (image.getHeight() * scale), null);
            graphics.dispose();
            return backgroundImage;
        }
        return image;
    }

    /**
     * Inverts the colors of the image
     *
     * @param image Image to invert
     * @return An inverted version of the image.
     */
    public static BufferedImage invert(BufferedImage image){

        // Inverts in place and returns the same instance. new Color(rgb) ignores the alpha byte
        // and the three-argument Color is opaque, so each pixel's alpha becomes 255; e.g. RGB (10,
        // 200, 255) becomes (245, 55, 0).
        if(image == null){
            throw new IllegalArgumentException("Image cannot be null for conversion");
        }
        if(image.getWidth() == 0 || image.getHeight() == 0){
            throw new IllegalArgumentException("Invalid image size (width or height zero)");
        }

        for(int i = 0; i < image.getWidth(); i++){
            for(int j = 0; j < image.getHeight(); j++){
                int rgb = image.getRGB(i, j);
                Color color = new Color(rgb);
                Color newColor = new Color(255 - color.getRed(), 255 - color.getGreen(), 255 - color.getBlue());
                image.setRGB(i, j, newColor.getRGB());
            }
        }

        return image;
    }

    public static BufferedImage rotateImage(BufferedImage img, double degree){
        // No background fill, border or border offset.
        return rotateImage(img, degree, null, null, null, null, 0, 0);
    }

    public static BufferedImage rotateImage(BufferedImage img, double degree, Color backgroundColor, Color borderColor, Stroke borderStroke,
                                            RoundedRectangle roundedRectangle, int borderX, int borderY){
        double angle = Math.toRadians(degree);
        return tilt(img, angle, backgroundColor, borderColor, borderStroke, roundedRectangle, borderX, borderY);
    }

    public static BufferedImage tilt(BufferedImage image, double angle, Color backgroundColor, Color borderColor, Stroke borderStroke,
                                     RoundedRectangle roundedRectangle, int borderX, int borderY){

        // Size of the axis-aligned box holding the image turned by angle, floored to int. Example:
        // 100x50 at 30 degrees gives floor(86.6 + 25) = 111 by floor(43.3 + 50) = 93.
        double sin = Math.abs(Math.sin(angle)), cos = Math.abs(Math.cos(angle));
        int w = image.getWidth(), h = image.getHeight();
        int neww = (int) Math.floor(w*cos + h*sin), newh = (int) Math.floor(h*cos + w*sin);
        BufferedImage result = new BufferedImage(neww, newh, BufferedImage.TYPE_INT_ARGB);
        // The canvas is TYPE_INT_ARGB and starts transparent; fill paints backgroundColor over it
        // before the image is drawn.
        fill(result, backgroundColor);
        Graphics2D g = result.createGraphics();
        // Shifts the origin by half the growth, (111 - 100) / 2 = 5 and (93 - 50) / 2 = 21 in the
        // example, then rotates around the image center (50, 25), so the turned image lands near
        // the middle of the canvas. A positive angle turns clockwise on screen because y points
        // down.
        g.translate((neww-w)/2, (newh-h)/2);

        g.rotate(angle, w/2, h/2);
        g.drawRenderedImage(image, null);

        // The border is drawn while the rotation is still set on the graphics, so its coordinates
        // are those of the unturned image and it turns with the image. A rounded rectangle is
        // drawn at (borderX, borderY), otherwise a plain outline of the image's size.
        if(borderColor != null && borderStroke != null){
            if(roundedRectangle != null){
                drawBorder(g, borderX, borderY, roundedRectangle, borderColor, borderStroke);
            }else{
                final int width = image.getWidth();
                final int height = image.getHeight();

                double degrees = Math.toDegrees(angle);


                // For an even image height and no offset given, an angle of exactly 180 degrees
                // moves the plain border to (1,1), 90 degrees moves it down by 1 and 270 degrees
                // right by 1. The test compares the degree value recovered from angle by exact
                // floating point equality.
                if(height % 2 == 0){
                    if(degrees == 180 && borderX == 0 && borderY == 0){
                        borderX = 1;
                        borderY = 1;
                    }else if(degrees == 90 && borderX == 0 && borderY == 0){
                        borderY = 1;
                    }else if(degrees == 270 && borderX == 0 && borderY == 0){
                        borderX = 1;
                    }

                }
                // An outline of width-1 by height-1 with a 1-px stroke covers the image's outer
                // pixel ring instead of running one pixel past its right and bottom edges.
                drawBorder(g, new Rectangle(borderX, borderY, width - 1, height - 1), borderColor, borderStroke);
            }
        }

        g.dispose();
        return result;
    }

    /**
     * Only the size of the turned bounding box is returned, floored and placed at the origin; e.g.
     * 100x50 at 30 degrees gives 111x93.
     */
    public static Rectangle rotateRectangle(Rectangle rectangle, double degree){
        Rectangle2D rotatedRectangle = rotateRectanglePrecisely(rectangle, degree);
        int neww = (int) Math.floor(rotatedRectangle.getWidth());
        int newh = (int) Math.floor(rotatedRectangle.getHeight());
        return new Rectangle(neww, newh);
    }

    /**
     * Same bounding-box formula as tilt without rounding: 100x50 at 30 degrees gives 111.60 by
     * 93.30.
     */
    public static Rectangle2D rotateRectanglePrecisely(Rectangle rectangle, double degree){
        double angle = Math.toRadians(degree);
        double sin = Math.abs(Math.sin(angle)), cos = Math.abs(Math.cos(angle));
        int w = rectangle.width, h = rectangle.height;
        return new Rectangle2D.Double(0, 0, w*cos + h*sin, h*cos + w*sin);
    }

    public static Rectangle revertRotation(Rectangle2D rectangle, double degree){
        // Negating the angle has no effect once sin and cos are taken as absolute values.
        double angle = Math.toRadians(-degree);
        double sin = Math.abs(Math.sin(angle)), cos = Math.abs(Math.cos(angle));
        double width = rectangle.getWidth(), height = rectangle.getHeight();
        // Solves W = w*cos + h*sin and H = h*cos + w*sin for w and h. Example: 111.60 by 93.30 at
        // 30 degrees, where cos^2 - sin^2 = 0.5, gives w = (96.65 - 46.65) / 0.5 = 100 and h =
        // (80.80 - 55.80) / 0.5 = 50. The divisor equals cos(2 * angle) and nears 0 close to 45
        // degrees, where the box no longer determines the size.
        double neww = (1d / (Math.pow(cos, 2) - Math.pow(sin, 2))) * (width*cos - height * sin);
        double newh = (1d / (Math.pow(cos, 2) - Math.pow(sin, 2))) * (-width * sin + height * cos);
        return new Rectangle((int) Math.round(neww), (int) Math.round(newh));
    }

    public static boolean hasAlpha(Image image){
        // A BufferedImage answers from its color model; any other Image is asked through a
        // PixelGrabber for its top-left pixel in its own color model (forceRGB false). If grabbing
        // is interrupted the interrupt flag is restored, and a color model not yet delivered
        // yields false.
        if(image instanceof BufferedImage){
            BufferedImage bimage = (BufferedImage)image;
            return bimage.getColorModel().hasAlpha();
        }

        PixelGrabber pg = new PixelGrabber(image, 0, 0, 1, 1, false);
        try {
            pg.grabPixels();
        } catch (InterruptedException ignore) {
            Thread.currentThread().interrupt();
        }

        ColorModel cm = pg.getColorModel();
        return cm != null && cm.hasAlpha();
    }

    /**
     * 25.4 mm per inch: 10 mm at 300 dpi is 118.11, rounded to 118 pixels.
     */
    public static int convertToPixels(final float millimeter, final int dpi){
        return Math.round(millimeter * dpi / 25.4f);
    }

    public static BufferedImage loadImageSource(final File workingDirectory, final String imageSource)
            throws IOException, IllegalArgumentException {

        // Parses the source as a URL first and rebuilds it through the five-argument URI
        // constructor, which percent-encodes characters such as spaces that URL accepts raw, and
        // leaves out the fragment. Strings without a known protocol, such as a plain relative
        // path, raise MalformedURLException and go to createURI instead.
        URI sourceURI;
        try {
            URL sourceURL = new URL(imageSource);
            sourceURI = new URI(sourceURL.getProtocol(), sourceURL.getHost(), sourceURL.getPath(), sourceURL.getQuery(), null);
        } catch (MalformedURLException exc) {
            sourceURI = createURI(imageSource);

        } catch (URISyntaxException exc) {
            sourceURI = createURI(imageSource);

        } catch (IllegalArgumentException exc) {
            throw new IllegalArgumentException(
                    String.format("Could not create URI from image source (%s)", imageSource), exc);
        }

        if (sourceURI.getScheme() == null || sourceURI.getScheme().equals("file")) {
            String imagePath = imageSource;
            if (imagePath.contains("file://")) {
                imagePath = imagePath.replaceFirst("file://", "");
            } else if (imagePath.contains("file:")) {
                imagePath = imagePath.replaceFirst("file:", "");
            }
            sourceURI = new File(imagePath).isAbsolute() ? new File(imagePath).toURI() : new File(workingDirectory, imagePath).toURI();
        }
        // ImageIO.read returns null when no registered reader understands the data and throws
        // IOException when the resource cannot be read.
        return ImageIO.read(sourceURI.toURL());
    }

    /**
     * URI.create throws IllegalArgumentException on a syntax error, and the string then becomes a
     * file URI; that URI has the file scheme, so loadImageSource rebuilds the path from the
     * original string afterwards.
     */
    private static URI createURI(String imageSource) {
        try{
            URI sourceURI = URI.create(imageSource);
            return sourceURI;
        }catch(Exception exc){
            return new File(imageSource).toURI();
        }
    }

    /**
     * Stacks the images top to bottom in list order into one strip as wide as the widest and as
     * tall as their sum, aligns each row horizontally within the strip, then places the strip on
     * the background through overlay with both alignments. Returns each image's rectangle in
     * background coordinates, in list order. Example: 40x10 and 60x20 centered give a 60x30 strip
     * with rows at (10,0) and (0,10); centered on a 100x50 background the strip lands at (20,10),
     * giving (30,10,40,10) and (20,20,60,20).
     */
    public static LinkedList<Rectangle> combineAndAlignImages(final LinkedList<BufferedImage> imagesToAlign, final BufferedImage background,
                                                              VerticalAlignment verticalAlignment, HorizontalAlignment horizontalAlignment,
                                                              int rotation)
            throws IllegalArgumentException {

        if(imagesToAlign == null
                || imagesToAlign.size() == 0){

            throw new IllegalArgumentException("No images to align vertically");
        }

        LinkedList<Rectangle> bounds = new LinkedList<Rectangle>();

        int width = 0;
        int height = 0;
        for(BufferedImage imageToAlign : imagesToAlign){
            height += imageToAlign.getHeight();
            width = Math.max(width, imageToAlign.getWidth());
        }

        // Checked before anything is drawn, so a stack larger than the background leaves the
        // background untouched.
        if(width > background.getWidth() || height > background.getHeight()) {
            throw new IllegalArgumentException("Background image is too small");
        }

        // The strip has the background's type, so the gaps beside narrower rows keep its initial
        // zero pixels: transparent for types with alpha, opaque black otherwise, which then covers
        // the background there. TYPE_CUSTOM backgrounds are rejected by the constructor.
        BufferedImage image = new BufferedImage(width, height, background.getType());
        Graphics2D graphics = image.createGraphics();
        int yPos = 0;
        for(BufferedImage imageToAlign : imagesToAlign){
            int xPos = 0;
            if(horizontalAlignment == HorizontalAlignment.CENTER){
                xPos += getCenteringIndex(width, imageToAlign.getWidth());
            }else if(horizontalAlignment == HorizontalAlignment.RIGHT){
                xPos = xPos + width - imageToAlign.getWidth();
            }

            graphics.drawImage(imageToAlign, xPos, yPos, null);
            bounds.add(new Rectangle(xPos, yPos, imageToAlign.getWidth(), imageToAlign.getHeight()));
            yPos += imageToAlign.getHeight();
        }
        graphics.dispose();

        Point point = overlay(background, null, image, new Rectangle(image.getWidth(), image.getHeight()), 0, 0,
                background.getWidth(), background.getHeight(), rotation, horizontalAlignment, verticalAlignment);

        for(Rectangle rectangle : bounds){
            rectangle.x += point.x;
            rectangle.y += point.y;
        }

        return bounds;
    }

    /**
     * Quality-oriented hints (antialiasing, bilinear interpolation, dithering, pure stroke
     * control) for the mask and silhouette drawing of the shadow helpers.
     */
    private static void applyQualityRenderingHints(Graphics2D g2d) {

        g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
        g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

    }

    public static BufferedImage createCompatibleImage(int width, int height) {

        return createCompatibleImage(width, height, Transparency.TRANSLUCENT);
    }

    /**
     * Creates an image in the default screen device's preferred layout; coerceData(true) converts
     * its data to premultiplied alpha. getDefaultScreenDevice throws HeadlessException in a
     * headless environment, so these helpers and the shadow methods need a non-headless one.
     */
    public static BufferedImage createCompatibleImage(int width, int height, int transparency) {

        BufferedImage image = getGraphicsConfiguration().createCompatibleImage(width, height, transparency);
        image.coerceData(true);

        return image;
    }

    public static BufferedImage createCompatibleImage(BufferedImage image) {

        return createCompatibleImage(image, image.getWidth(), image.getHeight());
    }

    public static BufferedImage createCompatibleImage(BufferedImage image, int width, int height) {

        // Takes only the transparency of the given image, not its type or pixels, and does not
        // coerce the data.
        return getGraphicsConfiguration().createCompatibleImage(width, height, image.getTransparency());
    }

    public static GraphicsConfiguration getGraphicsConfiguration() {

        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
    }

    /**
     * Turns the source into a colored silhouette: the source is drawn onto a fresh translucent
     * image, then a SRC_IN fill replaces each pixel's color with the paint while keeping the
     * source's alpha multiplied by alpha. Example: with alpha 0.5 an opaque source pixel becomes
     * the paint at half opacity and a transparent one stays transparent. When blur is set the
     * silhouette goes through a Gaussian filter of radius size.
     */
    private static BufferedImage generateBlur(BufferedImage imgSource, int size, Paint color, double alpha, boolean blur) {

        GaussianFilter filter = new GaussianFilter(size);

        int imgWidth = imgSource.getWidth();
        int imgHeight = imgSource.getHeight();

        BufferedImage imgBlur = createCompatibleImage(imgWidth, imgHeight);
        Graphics2D g2 = imgBlur.createGraphics();
        applyQualityRenderingHints(g2);
        g2.drawImage(imgSource, 0, 0, null);
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_IN, (float) alpha));
        g2.setPaint(color);
        g2.fillRect(0, 0, imgSource.getWidth(), imgSource.getHeight());
        g2.dispose();

        return blur ? filter.filter(imgBlur, null) : imgBlur;
    }

    public static BufferedImage applyShadow(BufferedImage imgSource, ShadowProperties properties){
        return applyShadow(imgSource, properties.getSize(), properties.getColor(), properties.getAlpha(), properties.isBlur(), properties.getAngle());
    }

    public static BufferedImage applyShadow(BufferedImage imgSource, int size, Paint color, double alpha, boolean blur, double angle){
        // The result grows by size on each side. The shadow, itself of that enlarged size, is
        // drawn at (size, size), so its part beyond the result's right and bottom is cut off, and
        // the source is drawn last at (0,0) so it covers the shadow.
        BufferedImage result = createCompatibleImage(imgSource, imgSource.getWidth() + size * 2, imgSource.getHeight() + size * 2);
        Graphics2D g2d = result.createGraphics();
        g2d.drawImage(generateShadow(imgSource, size, color, alpha, blur, angle), size, size, null);
        g2d.drawImage(imgSource, 0, 0, null);
        g2d.dispose();
        return result;
    }

    private static BufferedImage generateShadow(BufferedImage imgSource, int size, Paint color, double alpha, boolean blur, double angle) {

        int imgWidth = imgSource.getWidth() + size * 2;
        int imgHeight = imgSource.getHeight() + size * 2;

        BufferedImage imgMask = createCompatibleImage(imgWidth, imgHeight);
        Graphics2D g2 = imgMask.createGraphics();
        applyQualityRenderingHints(g2);
        // Offsets the silhouette inside the mask by size in the direction of angle, in degrees
        // clockwise from the positive x axis since y points down. Example: size 5 and angle 45
        // give (4, 4), so with the (size, size) placement in applyShadow the shadow sits 9 px
        // right of and 9 px below the source; angle 0 gives (5, 0).
        int x = (int)Math.round(size * Math.cos(Math.toRadians(angle)));
        int y = (int)Math.round(size * Math.sin(Math.toRadians(angle)));
        g2.drawImage(imgSource, x, y, null);
        g2.dispose();

        // The blur radius is twice the shadow size.
        BufferedImage imgGlow = generateBlur(imgMask, size * 2, color, alpha, blur);

        return imgGlow;
    }

    /**
     * Dithers each color channel of the image using the Floyd Steinberg dither algorithm
     *
     * @param image The image to dither
     * @return A dithered image of the original {@code image}
     */
    public static BufferedImage ditherImage(final BufferedImage image) {
        return ditherImage(image, DitheringThreshold.DEFAULT);
    }

    /**
     * Dithers like {@link #ditherImage(BufferedImage)}, with the threshold's value as the divisor
     * of the diffused error: 16 is the original Floyd Steinberg algorithm, a higher value
     * diffuses less of the error.
     */
    public static BufferedImage ditherImage(final BufferedImage image, final DitheringThreshold threshold) {

        // Splits the pixels into red, green and blue arrays indexed [x][y], dithers each channel
        // on its own to 0 or 255 and packs them back, so the intermediate image has at most eight
        // distinct colors. It is then drawn into a new image of the source's type, which drops
        // alpha and may map the colors further; TYPE_CUSTOM sources are rejected by the
        // constructor.
        final int width = image.getWidth();
        final int height = image.getHeight();

        int[][] red = new int[width][height];
        int[][] grn = new int[width][height];
        int[][] blu = new int[width][height];

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                red[x][y] = ((image.getRGB(x, y) >> 16) & 0xff);
                grn[x][y] = ((image.getRGB(x, y) >> 8) & 0xff);
                blu[x][y] = (image.getRGB(x, y) & 0xff);
            }
        }

        // The arrays are width by height, passed as height then width to match the parameter order
        // of dither.
        int[][] pixel_red = dither(red, height, width, threshold.getValue());
        int[][] pixel_grn = dither(grn, height, width, threshold.getValue());
        int[][] pixel_blu = dither(blu, height, width, threshold.getValue());

        BufferedImage img = createImage(width, height, BufferedImage.TYPE_INT_RGB);

        for(int y = 0; y < height; y++){
            for(int x = 0; x < width; x++){
                int pixel = (pixel_red[x][y] << 16) | (pixel_grn[x][y] << 8) | pixel_blu[x][y];
                img.setRGB(x, y, pixel);
            }
        }

        final BufferedImage result = createImage(width, height, image.getType());
        final Graphics2D graphics = result.createGraphics();

        graphics.drawImage(img, 0, 0, null);
        graphics.dispose();

        return result;
    }

    /**
     * Applies the Floyd Steinberg dither algorithm to the 2D pixel array
     *
     * @param pixel 2D pixel array
     * @param height The height of the image
     * @param width The width of the image
     * @param divisor The divisor of the diffused error (16 for Floyd Steinberg)
     * @return The dithered pixel array
     */
    private static int[][] dither(int[][] pixel, int height, int width, int divisor) {

        // Visits pixels row by row, left to right, quantizes each to 0 or 255 at 128, and pushes
        // the error to the right neighbor and the three neighbors below with weights 7, 3, 5 and 1
        // over divisor, integer division truncating toward zero. Example with divisor 16: a pixel
        // of 100 becomes 0 with error 100, adding 43 to the right, 18 below-left, 31 below and 6
        // below-right. Neighbors may leave 0 to 255 but are quantized again when visited; the
        // input array is changed and returned.
        for (int y = 0; y < height; y++) {
            boolean nbottom = y < height - 1;
            for (int x = 0; x < width; x++) {

                boolean nleft = x > 0;
                boolean nright = x < width - 1;

                int oldpixel = pixel[x][y];
                int newpixel = (oldpixel < 128) ? 0 : 255;

                pixel[x][y] = newpixel;

                int error = oldpixel - newpixel;

                if (nright) pixel[x+1][y] += 7 * error / divisor;
                if (nleft & nbottom) pixel[x-1][y+1] += 3 * error / divisor;
                if (nbottom) pixel[x][y+1] += 5 * error / divisor;
                if (nright && nbottom) pixel[x+1][y+1] += error / divisor;
            }
        }

        return pixel;
    }


    /**
     * Spreads the values of each color channel over the full range 0..255 by histogram
     * equalization. Alpha is kept.
     *
     * @param image The image to equalize
     * @return A new image of the same size and type
     */
    public static BufferedImage histogramEqualization(final BufferedImage image) {
        final int width = image.getWidth();
        final int height = image.getHeight();
        final int pixels = width * height;
        // getRGB returns default sRGB ARGB ints in row-major order, one per pixel.
        final int[] rgb = image.getRGB(0, 0, width, height, null, 0, width);
        final int[][] lut = new int[3][256];

        for (int channel = 0; channel < 3; channel++) {
            // Shifts 16, 8 and 0 select red, green and blue.
            final int shift = 16 - channel * 8;
            final int[] histogram = new int[256];
            for (int pixel : rgb) {
                histogram[(pixel >> shift) & 0xff]++;
            }
            // The lowest value present maps to 0 and the highest to 255.
            int cumulative = 0;
            int minimum = -1;
            for (int value = 0; value < 256; value++) {
                cumulative += histogram[value];
                if (minimum < 0 && cumulative > 0) {
                    minimum = cumulative;
                }
                // Subtracting the cumulative count at the first present value maps that value to
                // 0. Example: red values 10, 10, 50 and 200 give minimum 2, so 10 maps to (2 - 2)
                // * 255 / 2 = 0, 50 to round(127.5) = 128 and 200 to 255; absent values share the
                // mapping of the present value below them. A channel holding a single value has
                // pixels equal to minimum and is left unchanged instead of dividing by zero.
                lut[channel][value] = (pixels == minimum) ? value : (int) Math.round((cumulative - minimum) * 255d / (pixels - minimum));
            }
        }

        for (int i = 0; i < rgb.length; i++) {
            final int pixel = rgb[i];
            // Keeps the alpha byte and maps each color channel through its table.
            rgb[i] = (pixel & 0xff000000) | (lut[0][(pixel >> 16) & 0xff] << 16) | (lut[1][(pixel >> 8) & 0xff] << 8) | lut[2][pixel & 0xff];
        }

        // TYPE_CUSTOM sources get a TYPE_INT_ARGB result; setRGB converts the sRGB values into the
        // result's layout.
        final BufferedImage result = createImage(width, height, image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : image.getType());
        result.setRGB(0, 0, width, height, rgb, 0, width);
        return result;
    }

    /**
     * Applies the specified threshold to the gray scale image.
     * The image is expected to be gray scale.
     *
     * @param grayScaleImage Image to apply the threshold to
     * @param threshold Requested threshold
     */
    public static void applyColorThreshold(BufferedImage grayScaleImage, int threshold) {
        if(grayScaleImage == null){
            throw new IllegalArgumentException("Image cannot be null for conversion");
        }
        if(grayScaleImage.getWidth() == 0 || grayScaleImage.getHeight() == 0){
            throw new IllegalArgumentException("Invalid image size (width or height zero)");
        }

        // Works in place and reads the red channel alone, relying on gray pixels having equal
        // channels. Values above threshold become opaque white and the rest opaque black, e.g.
        // with threshold 128 a value of 128 turns black and 129 white; alpha is not kept.
        for(int i = 0; i < grayScaleImage.getWidth(); i++){
            for(int j = 0; j < grayScaleImage.getHeight(); j++){
                int rgb = grayScaleImage.getRGB(i, j);
                Color color = new Color(rgb);
                if(color.getRed() > threshold){
                    grayScaleImage.setRGB(i, j, Color.WHITE.getRGB());
                }else{
                    grayScaleImage.setRGB(i, j, Color.BLACK.getRGB());
                }
            }
        }
    }

    /**
     * Draws in place and returns the same image instance; the graphics is disposed before
     * returning.
     */
    public static BufferedImage drawCenteredText(BufferedImage image, String initials,
                                                 Font font, Color color){

        Graphics2D graphics = image.createGraphics();
        graphics.setFont(font);
        graphics.setColor(color);

        Rectangle2D bounds = graphics.getFontMetrics(font).getStringBounds(initials, graphics);
        LineMetrics metrics = graphics.getFontMetrics(font).getLineMetrics(initials, graphics);

        int width = bounds.getBounds().width;
        int height = Math.round(metrics.getHeight());

        // x subtracts half the string width from the image center; y moves up from the center by
        // half the line height, then down by the ascent minus half the descent to reach the
        // baseline. Example: a 100x100 image, width 30, height 20, ascent 15 and descent 4 give x
        // = 35 and y = 50 - 10 + (15 - 2) = 53.
        int x = image.getWidth() / 2 - width / 2;
        int y = image.getHeight() / 2 - height / 2 + (Math.round(metrics.getAscent())-Math.round(metrics.getDescent() / 2f));

        graphics.drawString(initials, x, y);
        graphics.dispose();
        return image;
    }
    
    /**
     * Draws text1 centered with font1 the same way as drawCenteredText, then text2 with font2 at
     * the fixed baseline point (14, 28) scaled by multiplicator, e.g. (28, 56) for 2. Returns the
     * same image, drawn in place.
     */
    public static BufferedImage drawIconText(BufferedImage image, String text1, String text2,
            Font font1, Font font2, Color color, int multiplicator){
    	
    	Graphics2D graphics = image.createGraphics();
    	graphics.setFont(font1);
    	graphics.setColor(color);
    	
    	Rectangle2D bounds1 = graphics.getFontMetrics(font1).getStringBounds(text1, graphics);
    	LineMetrics metrics1 = graphics.getFontMetrics(font1).getLineMetrics(text1, graphics);
    	// The metrics above were taken from font1 explicitly, so switching to font2 here does not
    	// affect them; font1 is set again before text1 is drawn.
    	graphics.setFont(font2);
    	
    	int width1 = bounds1.getBounds().width;
    	int height1 = Math.round(metrics1.getHeight());
    	int x1 = image.getWidth()/2-width1/2;
    	int y1 = image.getHeight()/2-height1/2+(Math.round(metrics1.getAscent())-Math.round(metrics1.getDescent()/2f));

    	graphics.setFont(font1);
        graphics.drawString(text1, x1, y1);
    	graphics.setFont(font2);
        graphics.drawString(text2, 14 * multiplicator, 28 * multiplicator);
        graphics.dispose();
        return image;
    }
}
