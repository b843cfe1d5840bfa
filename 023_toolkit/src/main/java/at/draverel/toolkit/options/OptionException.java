package at.draverel.toolkit.options;

/****************************************************************************
 * Signals that an option could not be read, set or converted. The field id
 * tells which field of a template the option belongs to (-1: none).
 *****************************************************************************/
public class OptionException extends Exception
{
    private int fieldId = -1;

    public OptionException()
    {
        super();
    }

    public OptionException(String message)
    {
        super(message);
    }

    public OptionException(Throwable cause)
    {
        super(cause);
    }

    public OptionException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public int getFieldId()
    {
        return fieldId;
    }

    public void setFieldId(int fieldId)
    {
        this.fieldId = fieldId;
    }
}
