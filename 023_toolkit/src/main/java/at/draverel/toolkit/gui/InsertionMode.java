package at.draverel.toolkit.gui;

/**
 * Insertion states: by rectangle, by two points, or off. isActivated is true for both of the first
 * two.
 */
public enum InsertionMode
{
    RECTANGLE,
    TWO_POINT,
    DEACTIVATED;

    public boolean isDeactivated()
    {
        return this == DEACTIVATED;
    }

    public boolean isRectangle()
    {
        return this == RECTANGLE;
    }

    public boolean isTwoPoint()
    {
        return this == TWO_POINT;
    }

    public boolean isActivated()
    {
        return this != DEACTIVATED;
    }
}
