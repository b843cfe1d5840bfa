package at.draverel.toolkit.options.converter;

/****************************************************************************
 * Signals that a value could not be converted by a {@link Converter}.
 *****************************************************************************/
public class ConversionException extends Exception
{
    public ConversionException(String message)
    {
        super(message);
    }

    public ConversionException(Throwable cause)
    {
        super(cause);
    }

    public ConversionException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
