package at.draverel.toolkit.gui;

/**
 * The view state is a wrapper class for some variables which have to be maintained during some processes.
 */
public class ViewState {

    /**
     * The default scale
     */
    public static final int DEFAULT_SCALE = 1;

    /**
     * The minimum scale
     */
    public static final int MINIMUM_SCALE = 1;

    /**
     * The maximum scale
     */
    public static final int MAXIMUM_SCALE = 12;

    /**
     * A constant for no element focus
     */
    public static final int NO_ELEMENT = -1;

    /**
     * A constant describing the canvas instead of another element
     */
    public static final int CANVAS = -2;

    /**
     * Indicates whether the user is currently typing in a text field.
     */
    private boolean userEditing = false;

    /**
     * Represents the element which is currently selected by the user.
     */
    private int elementFocused = NO_ELEMENT;

    /**
     * Represents an element which is only slightly selected by the user, e.g. while moving over it with the mouse.
     */
    private int elementSlightlyFocused = NO_ELEMENT;

    /**
     * The current scale, kept between MINIMUM_SCALE and MAXIMUM_SCALE
     */
    private int scale = 1;

    /**
     * The x position of the viewport (NOT zoomed)
     */
    private int viewX = 0;

    /**
     * The y position of the viewport (NOT zoomed)
     */
    private int viewY = 0;

    public boolean isUserEditing() {
        return userEditing;
    }

    public void setUserEditing(boolean userEditing) {
        this.userEditing = userEditing;
    }

    public int getElementFocused() {
        return elementFocused;
    }

    /**
     * Accepts a field id, NO_ELEMENT (-1) or CANVAS (-2). There is no range check, so any int is
     * stored as given.
     */
    public void setElementFocused(int elementFocused) {
        this.elementFocused = elementFocused;
    }

    public int getElementSlightlyFocused() {
        return elementSlightlyFocused;
    }

    public void setElementSlightlyFocused(int elementSlightlyFocused) {
        this.elementSlightlyFocused = elementSlightlyFocused;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        // Clamps into MINIMUM_SCALE..MAXIMUM_SCALE. For example, 0 becomes 1 and 20 becomes 12, so
        // callers may pass unchecked relative results.
        this.scale = Math.min(MAXIMUM_SCALE, Math.max(MINIMUM_SCALE, scale));
    }

    public int getViewX() {
        return viewX;
    }

    /**
     * Stored as given, in unzoomed units, with no clamping to any bounds.
     */
    public void setViewX(int viewX) {
        this.viewX = viewX;
    }

    public int getViewY() {
        return viewY;
    }

    public void setViewY(int viewY) {
        this.viewY = viewY;
    }

}
