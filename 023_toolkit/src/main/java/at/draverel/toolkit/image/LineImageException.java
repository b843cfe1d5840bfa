/*
 * Plain checked exception offering the four usual constructors: none, message, cause, or message
 * and cause.
 */
package at.draverel.toolkit.image;

public class LineImageException extends Exception
{
    public LineImageException()
    {
    }

    public LineImageException(String message)
    {
        super(message);
    }

    public LineImageException(Throwable cause)
    {
        super(cause);
    }

    public LineImageException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
