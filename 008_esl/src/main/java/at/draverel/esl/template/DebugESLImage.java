/*
 * Renders an image template through ESLImage and then marks each field's outline on the result for
 * debugging. Fields are compared pairwise for overlap, and fields that contain nested fields are
 * checked recursively against their siblings. Parent offsets are accumulated so that nested
 * borders land at absolute positions. Each overlapping pair is reported once in the status, and
 * both of its fields get a red border. A field without any overlap gets a green border. A second
 * pass draws a red border on every field that reaches past the template's width or height.
 */
package at.draverel.esl.template;

import at.draverel.Pair;
import at.draverel.toolkit.ExecutionStatusElement;
import at.draverel.toolkit.RenderingExceptionElement;
import at.draverel.toolkit.image.ImageUtils;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class DebugESLImage extends ESLImage {

    private static final Color DEFAULT_DEBUG_BORDER_COLOR_ERROR = Color.RED;
    private static final Color DEFAULT_DEBUG_BORDER_COLOR_OK = Color.GREEN;

    public DebugESLImage(ImageTemplate imageTemplate, boolean verbose) throws ImageRenderingException {
        super(imageTemplate, 2, verbose);
        // The oversize check runs second, so an oversized field's red border is drawn over any
        // green border the overlap check gave it.
        checkOverlapping(imageTemplate);
        checkOversized(imageTemplate);
    }

    public DebugESLImage(ImageTemplate imageTemplate) throws ImageRenderingException {
        // Verbose output is on by default.
        this(imageTemplate, true);
    }

    private void checkOversized(ImageTemplate imageTemplate) {
        for (Field field : imageTemplate.getFields()) {
            // A field is oversized when position plus size passes the template edge, e.g. x 100
            // plus width 60 on a 150 wide template gives 160 > 150. This uses getPosX and
            // getWidth, not the rendered-image bounds used for the overlap test.
            if (field.getPosX() + field.getWidth() > imageTemplate.getWidth() || field.getPosY() + field.getHeight() > imageTemplate.getHeight()) {
                drawBorder(field, DEFAULT_DEBUG_BORDER_COLOR_ERROR, imageTemplate);
            }
        }
    }

    private void checkOverlapping(ImageTemplate imageTemplate) {
        // Holds the pairs already reported at this level, so a pair found as (A,B) and later as
        // (B,A) produces one status entry.
        List<Pair<Field, Field>> intersections = new ArrayList<>();
        for (Field field : imageTemplate.getFields()) {
            // Children are checked with zero offsets, because drawNestedBorder itself adds the
            // parent's position.
            if (field.hasNestedFields()) {
                checkNestedFieldsOverlapping(imageTemplate, field, 0, 0);
            }
            // Set for any overlap, even one already reported, so a field that only appears as the
            // second member of a recorded pair still skips the green border.
            boolean intersects = false;
            for (Field fieldToCheckWith : imageTemplate.getFields()) {
                // Uses equals rather than identity to skip the field itself.
                if (field.equals(fieldToCheckWith)) {
                    continue;
                }
                if (intersect(field, fieldToCheckWith)) {
                    intersects = true;
                    if (!alreadyDetected(field, fieldToCheckWith, intersections)) {
                        intersections.add(new Pair<>(field, fieldToCheckWith));
                        // Field numbers in the message and in the status element are one-based
                        // positions in the template's field list.
                        getStatus().addElement(new RenderingExceptionElement(
                                new ImageRenderingException("Field %d overlaps with field %d",
                                        imageTemplate.getFields().indexOf(field) + 1,
                                        imageTemplate.getFields().indexOf(fieldToCheckWith) + 1),
                                imageTemplate.getFields().indexOf(field) + 1));
                        drawBorder(field, DEFAULT_DEBUG_BORDER_COLOR_ERROR, imageTemplate);
                        drawBorder(fieldToCheckWith, DEFAULT_DEBUG_BORDER_COLOR_ERROR, imageTemplate);
                    }
                }
            }
            if (!intersects) {
                drawBorder(field, DEFAULT_DEBUG_BORDER_COLOR_OK, imageTemplate);
            }
        }
    }

    private void checkNestedFieldsOverlapping(ImageTemplate imageTemplate, Field field, int xOffset, int yOffset) {
        List<Pair<Field, Field>> intersections = new ArrayList<>();
        // The parent's position is added to the offset passed down, so deeper levels accumulate
        // the position of every ancestor.
        Rectangle fieldBounds = getFieldBounds(field);
        for (Field nestedField : field.getNestedFields()) {
            if (nestedField.hasNestedFields()) {
                checkNestedFieldsOverlapping(imageTemplate, nestedField, xOffset + fieldBounds.x, yOffset + fieldBounds.y);
            }
            boolean intersects = false;
            // Nested fields are compared only with siblings under the same parent, never with
            // top-level fields or with children of other parents.
            for (Field fieldToCheckWith : field.getNestedFields()) {
                if (nestedField.equals(fieldToCheckWith)) {
                    continue;
                }
                if (intersect(nestedField, fieldToCheckWith)) {
                    intersects = true;
                    if (!alreadyDetected(nestedField, fieldToCheckWith, intersections)) {
                        intersections.add(new Pair<>(nestedField, fieldToCheckWith));
                        getStatus().addElement(new RenderingExceptionElement(new ImageRenderingException("The nested field %d overlaps with field %d in parent field %d",
                                field.getNestedFields().indexOf(nestedField) + 1,
                                field.getNestedFields().indexOf(fieldToCheckWith) + 1,
                                imageTemplate.getFields().indexOf(field) + 1,
                                imageTemplate.getFields().indexOf(fieldToCheckWith) + 1), imageTemplate.getFields().indexOf(field) + 1));
                        drawNestedBorder(nestedField, field, DEFAULT_DEBUG_BORDER_COLOR_ERROR, imageTemplate, xOffset, yOffset);
                        drawNestedBorder(fieldToCheckWith, field, DEFAULT_DEBUG_BORDER_COLOR_ERROR, imageTemplate, xOffset, yOffset);
                    }
                }
            }
            if (!intersects) {
                drawNestedBorder(nestedField, field, DEFAULT_DEBUG_BORDER_COLOR_OK, imageTemplate, xOffset, yOffset);
            }
        }
    }

    /**
     * Detects an unordered pair already in the list by scanning it linearly. For example, after
     * (A,B) is added, checking (B,A) matches both members and returns true.
     */
    private boolean alreadyDetected(Field field1, Field field2, List<Pair<Field, Field>> intersections) {
        for (Pair<Field, Field> intersection : intersections) {
            if (field1.equals(intersection.getFirst()) || field1.equals(intersection.getSecond())) {
                if (field2.equals(intersection.getFirst()) || field2.equals(intersection.getSecond())) {
                    if (!field1.equals(field2)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    protected void drawBorder(Field field, Color color, ImageTemplate imageTemplate) {
        Rectangle bounds = getFieldBounds(field);
        // With a template rotation, the unrotated field rectangle is turned into image
        // coordinates, with height passed before width.
        if (imageTemplate.hasRotation()) {
            bounds = ImageUtils.rotate(imageTemplate.getRotation(), bounds, imageTemplate.getHeight(), imageTemplate.getWidth());
        }
        ImageUtils.drawBorder(getImage(), bounds.x, bounds.y, bounds.width, bounds.height, color);
    }

    protected void drawNestedBorder(Field nestedField, Field parentField, Color color, ImageTemplate imageTemplate, int xOffset, int yOffset) {
        Rectangle nestedBounds = getFieldBounds(nestedField);
        Rectangle parentBounds = getFieldBounds(parentField);
        // Nested bounds are relative to the parent, so the parent position plus the higher
        // ancestors' offset gives absolute coordinates. For example, nested x 5 in a parent at x
        // 20 inside a top-level field at x 100 is drawn at 125.
        nestedBounds.x += parentBounds.x + xOffset;
        nestedBounds.y += parentBounds.y + yOffset;
        if (imageTemplate.hasRotation()) {
            nestedBounds = ImageUtils.rotate(imageTemplate.getRotation(), nestedBounds, imageTemplate.getHeight(), imageTemplate.getWidth());
        }
        ImageUtils.drawBorder(getImage(), nestedBounds.x, nestedBounds.y, nestedBounds.width, nestedBounds.height, color);
    }

    /**
     * Rectangle.intersects returns false for rectangles that only touch at an edge and for empty
     * ones.
     */
    public boolean intersect(Field field1, Field field2) {
        Rectangle field1Bounds = getFieldBounds(field1);
        Rectangle field2Bounds = getFieldBounds(field2);
        return field1Bounds.intersects(field2Bounds);
    }

    private Rectangle getFieldBounds(Field field) {
        // A rotated field gets the size of its rotated rendered image, placed at the field origin
        // rather than its x and y. The rotation is recomputed on every call, which happens for
        // each pair tested.
        if (field.getRotation() != 0) {
            BufferedImage rotatedFieldImage = ImageUtils.rotateImage(field.getFieldImage(), field.getRotation(), field.getBackgroundColor(), null, null, null, 0, 0);
            return new Rectangle(field.getXOrigin(), field.getYOrigin(), rotatedFieldImage.getWidth(), rotatedFieldImage.getHeight());
        } else {
            return new Rectangle(field.getX(), field.getY(), field.getFieldImage().getWidth(), field.getFieldImage().getHeight());
        }
    }
}
