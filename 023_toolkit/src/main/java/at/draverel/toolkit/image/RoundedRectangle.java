package at.draverel.toolkit.image;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

/**
 * This class creates a shape of a rectangle with rounded corners
 */
public class RoundedRectangle {

    // Settings for rounded corners
    public static final int TOP_LEFT = 1;
    public static final int TOP_RIGHT = 2;
    public static final int BOTTOM_RIGHT = 4;
    public static final int BOTTOM_LEFT = 8;
    /**
     * Equals 15, all four bits set.
     */
    public static final int ALL = TOP_LEFT + TOP_RIGHT + BOTTOM_RIGHT + BOTTOM_LEFT;
    private static final int DEFAULT_SEGMENT_COUNT = 25;

    private float cornerRadius;        // corner radius of the roundcorners
    private int segmentCount;       // number of line segments for the corner ellipse
    private int cornerFlags;        // set which corners should be rounded
    // size / position of the rectangle
    private float x, y, width, height;

    private float[] points;         // points of the shape
    private List<Integer> xPoints, yPoints;
    private Rectangle innerRectangle;

    /**
     * Constructor that sets rounded corners on all corners
     */
    public RoundedRectangle(float x, float y, float width, float height, float cornerRadius) {
        this(x, y, width, height, cornerRadius, ALL);
    }

    /**
     * Constructor that sets which corners should be rounded in cornerFlags
     */
    public RoundedRectangle(float x, float y, float width, float height, float cornerRadius, int cornerFlags) {
        this(x, y, width, height, cornerRadius, cornerFlags, DEFAULT_SEGMENT_COUNT);
    }

    /**
     * Constructor that allows you to vary the number of line segments used
     * to create the corner ellipse
     */
    public RoundedRectangle(float x, float y, float width, float height, float cornerRadius, int cornerFlags, int segmentCount) {
        // Only a negative radius is rejected; segmentCount must be 1..360 so that createPoints
        // gets a non-zero whole-degree step.
        if (cornerRadius < 0) throw new IllegalArgumentException("corner radius must be >= 0");
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.cornerRadius = cornerRadius;
        this.segmentCount = segmentCount;
        this.cornerFlags = cornerFlags;

        xPoints = new ArrayList<>();
        yPoints = new ArrayList<>();

        createPoints();
    }

    public int getSegmentCount() {
        return segmentCount;
    }

    public int getCornerFlags() {
        return cornerFlags;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public float getHeight() {
        return height;
    }

    public float getWidth() {
        return width;
    }

    public float getY() {
        return y;
    }

    public float getX() {
        return x;
    }

    /**
     * Create points for the RoundedRectangle polygon
     */
    protected void createPoints() {
        // Make sure the x, y, and the width and height of the array are between the line width of the RoundedRectangle shape
        float useWidth = width - 1;
        float useHeight = height - 1;

        // Without a corner radius the shape is a plain rectangle with four points
        if (cornerRadius == 0) {
            xPoints.clear();
            yPoints.clear();
            points = new float[8];

            points[0] = x;
            points[1] = y;

            points[2] = x + useWidth;
            points[3] = y;

            points[4] = x + useWidth;
            points[5] = y + useHeight;

            points[6] = x;
            points[7] = y + useHeight;

            addRoundedPoint(x, y);
            addRoundedPoint(x + useWidth, y);
            addRoundedPoint(x + useWidth, y + useHeight);
            addRoundedPoint(x, y + useHeight);
            innerRectangle = new Rectangle((int) x, (int) y, (int) (x + useWidth) - (int) x, (int) (y + useHeight) - (int) y);

        } else {
            // Draw rounded corners
            float doubleRadius = cornerRadius * 2;

            // Requested radius is too big to fit in the given rectangle.
            // We have to adjust our radius
            if (doubleRadius > useWidth) {
                doubleRadius = useWidth;
                cornerRadius = doubleRadius / 2;
            }
            if (doubleRadius > useHeight) {
                doubleRadius = useHeight;
                cornerRadius = doubleRadius / 2;
            }

            ArrayList<Float> tempPoints = new ArrayList<>();

            xPoints.clear();
            yPoints.clear();

            float tlx = x;
            float tly = y;
            float trx = x + useWidth;
            float trY = y;
            float brx = x + useWidth;
            float bry = y + useHeight;
            float blx = x;
            float bly = y + useHeight;

            // Corners are traced clockwise (top-left, top-right, bottom-right, bottom-left), which
            // the polygon in getShape relies on.
            if ((cornerFlags & TOP_LEFT) != 0) {
                // Angles are in screen space with y pointing down: 180 is the left side and 270
                // the top.
                List<Float> topLeftPoints = createPoints(segmentCount, cornerRadius, x + cornerRadius, y + cornerRadius, 180, 270);
                // Picks a point in the middle of the arc. With 25 segments (step 14) the arc has 8
                // points and index 6 is the x of the 4th point, at 222 degrees.
                tlx = topLeftPoints.get((topLeftPoints.size() / 2 - 1) / 2 * 2);
                tly = topLeftPoints.get((topLeftPoints.size() / 2 - 1) / 2 * 2 + 1);
                tempPoints.addAll(topLeftPoints);
            } else {
                addRoundedPoint(x, y);
                tempPoints.add(Float.valueOf(x));
                tempPoints.add(Float.valueOf(y));
            }

            if ((cornerFlags & TOP_RIGHT) != 0) {
                List<Float> topRightPoints = createPoints(segmentCount, cornerRadius, x + useWidth - cornerRadius, y + cornerRadius, 270, 360);
                trx = topRightPoints.get((topRightPoints.size() / 2 - 1) / 2 * 2);
                trY = topRightPoints.get((topRightPoints.size() / 2 - 1) / 2 * 2 + 1);
                tempPoints.addAll(topRightPoints);
            } else {
                addRoundedPoint(x + useWidth, y);
                tempPoints.add(Float.valueOf(x + useWidth));
                tempPoints.add(y);
            }

            if ((cornerFlags & BOTTOM_RIGHT) != 0) {
                List<Float> bottomRightPoints = createPoints(segmentCount, cornerRadius, x + useWidth - cornerRadius, y + useHeight - cornerRadius, 0, 90);
                brx = bottomRightPoints.get((bottomRightPoints.size() / 2 - 1) / 2 * 2);
                bry = bottomRightPoints.get((bottomRightPoints.size() / 2 - 1) / 2 * 2 + 1);
                tempPoints.addAll(bottomRightPoints);
            } else {
                addRoundedPoint(x + useWidth, y + useHeight);
                tempPoints.add(Float.valueOf(x + useWidth));
                tempPoints.add(Float.valueOf(y + useHeight));
            }

            if ((cornerFlags & BOTTOM_LEFT) != 0) {
                List<Float> bottomLeftPoints = createPoints(segmentCount, cornerRadius, x + cornerRadius, y + useHeight - cornerRadius, 90, 180);
                blx = bottomLeftPoints.get((bottomLeftPoints.size() / 2 - 1) / 2 * 2);
                bly = bottomLeftPoints.get((bottomLeftPoints.size() / 2 - 1) / 2 * 2 + 1);
                tempPoints.addAll(bottomLeftPoints);
            } else {
                addRoundedPoint(x, y + useHeight);
                tempPoints.add(Float.valueOf(x));
                tempPoints.add(Float.valueOf(y + useHeight));
            }
            // Move the traced points to the actual point array
            points = new float[tempPoints.size()];
            for (int i = 0; i < tempPoints.size(); i++) {
                points[i] = tempPoints.get(i);
            }

            // The inner rectangle is spanned by the arc mid-points, inset from the outer bounds.
            int innerX = (int) Math.max(tlx, blx);
            int innerY = (int) Math.max(tly, trY);
            int innerBottomRightX = (int) Math.min(trx, brx);
            int innerBottomRightY = (int) Math.min(bly, bry);
            innerRectangle = new Rectangle(innerX, innerY, innerBottomRightX - innerX, innerBottomRightY - innerY);
        }
    }

    /**
     * Create float-array for the points for a corner
     *
     * @param numberOfSegments the number of line segments to use to represent the curved change
     * @param cornerRadius     the size of the corner radius
     * @param cx               the X centre of the corner
     * @param cy               the Y centre of the corner
     * @param start            the start angle for the segment
     * @param end              the end angle for the segment
     */
    private List<Float> createPoints(int numberOfSegments, float cornerRadius, float cx, float cy, float start, float end) {
        ArrayList<Float> tempPoints = new ArrayList<>();
        // Integer division: 25 segments give a 14-degree step, not 14.4.
        int step = 360 / numberOfSegments;

        // Runs one step past end and clamps the last angle, so the arc always ends exactly at end.
        // If step divides the range, the end point appears twice.
        for (float a = start; a <= end + step; a += step) {
            float ang = a;
            if (ang > end) {
                ang = end;
            }
            float x = (float) (cx + (Math.cos(Math.toRadians(ang)) * cornerRadius));
            float y = (float) (cy + (Math.sin(Math.toRadians(ang)) * cornerRadius));
            addRoundedPoint(x, y);
            tempPoints.add(Float.valueOf(x));
            tempPoints.add(Float.valueOf(y));
        }
        return tempPoints;
    }

    /**
     * Add a point that is traced around the corner circle
     *
     * @param x X point of the shape
     * @param y Y point of the shape
     */
    private void addRoundedPoint(float x, float y) {
        xPoints.add(Math.round(x));
        yPoints.add(Math.round(y));
    }

    /**
     * Returns the inner rectangle of this shape
     *
     * @return the inner rectangle
     */
    public Rectangle getInnerRectangle() {
        return innerRectangle;
    }

    public Shape getShape() {
        // Coordinates are rounded to whole pixels for the Polygon.
        int xPoints[] = new int[points.length / 2];
        int yPoints[] = new int[points.length / 2];
        for (int i = 0; i < points.length; i = i + 2) {
            xPoints[i / 2] = Math.round(points[i]);
            yPoints[i / 2] = Math.round(points[i + 1]);
        }
        return new Polygon(xPoints, yPoints, xPoints.length);
    }

    public void setHeightBasedOnInnerRectangle(int newHeight) {

        if (newHeight < innerRectangle.width) {
            // Equals r*sqrt(2)-r, about 0.414*r; for r=10 it is about 4.14.
            double factor = (Math.sqrt(Math.pow(2 * cornerRadius, 2) + Math.pow(2 * cornerRadius, 2))) / 2 - cornerRadius;
            // Example: newHeight 15, r=10 gives round(15+8.28)=23.
            int newTotalHeight = (int) Math.round(newHeight + 2 * factor);
            height = newTotalHeight;
            if (newTotalHeight - 1 < 2 * cornerRadius) {
                // Requested height is too big to fit in the given rectangle.
                // We have to adjust our totalHeight so that it will be smaller
                cornerRadius = (newHeight - 1) / (float) 2.58;
                // With the reduced radius the total height is worked out again.
                height = (float) (newHeight + 2 * ((Math.sqrt(Math.pow(2 * cornerRadius, 2) + Math.pow(2 * cornerRadius, 2))) / 2 - cornerRadius));
            }
        }
        createPoints();
    }

    public void setYPos(int yPos) {
        // Every position change rebuilds all points.
        y = yPos;
        createPoints();
    }

    public List<Integer> getXPoints() {
        // Returns the internal list, not a copy, so changes made by the caller affect this object.
        return xPoints;
    }

    public List<Integer> getYPoints() {
        return yPoints;
    }

    public float[] getPoints() {
        return points;
    }

    public void setXPos(int newPosX) {
        x = newPosX;
        createPoints();
    }

}
