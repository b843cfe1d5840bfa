package at.draverel.toolkit.text;

/**
 * Signals that a text does not fit the image it is drawn into.
 */
public class TextImageException extends Exception
{
    public TextImageException(String message)
    {
        super(message);
    }
}
