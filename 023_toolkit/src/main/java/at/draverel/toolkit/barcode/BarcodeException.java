package at.draverel.toolkit.barcode;

/****************************************************************************
 * Signals that a barcode could not be created or rendered.
 *****************************************************************************/
public class BarcodeException extends Exception
{
    public BarcodeException(String message)
    {
        super(message);
    }

    public BarcodeException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
