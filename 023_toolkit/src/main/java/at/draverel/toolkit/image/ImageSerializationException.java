/*
 * Serialization exception whose message is a String.format pattern filled with the given
 * arguments, so a literal percent sign must be written as %%; a null message stays null.
 */
package at.draverel.toolkit.image;

import at.draverel.toolkit.xml.SerializeException;

public class ImageSerializationException extends SerializeException
{
    public ImageSerializationException(String message, Object... args)
    {
        super( message != null ? String.format( message, args ) : null);
    }

    public ImageSerializationException(Throwable nestedException, String message, Object... args)
    {
        super( nestedException, message != null ? String.format( message, args ) : null);
    }

    public ImageSerializationException(Throwable nestedException)
    {
        super(nestedException);
    }

}
