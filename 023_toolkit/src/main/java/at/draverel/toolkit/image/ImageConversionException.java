/*
 * Checked exception whose message is built with String.format from a pattern and arguments, or
 * that wraps a cause.
 */
package at.draverel.toolkit.image;

public class ImageConversionException extends Exception
{

    public ImageConversionException( String format, Object... args )
    {
        super( format != null ? String.format( format, args ) : null );
    }

    public ImageConversionException( Throwable nestedException )
    {
        super( nestedException );
    }
}
