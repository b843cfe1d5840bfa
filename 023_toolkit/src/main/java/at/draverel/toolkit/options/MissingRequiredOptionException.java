/*
 * Exception for a required option that is absent, carrying the definition Attribute that describes
 * it. Its constructors mirror the usual message and cause forms, each adding the attribute.
 */
package at.draverel.toolkit.options;

import at.draverel.toolkit.definition.Attribute;

/****************************************************************************
 * Signals that a required option is not present in the option data.
 *****************************************************************************/

public class MissingRequiredOptionException extends OptionException
{
    private Attribute attribute;

    /**
     * With no message or cause given, the attribute is the only detail this exception carries.
     */
    public MissingRequiredOptionException(Attribute attribute)
    {
        this.attribute = attribute;
    }

    public MissingRequiredOptionException(String message, Attribute attribute)
    {
        super(message);
        this.attribute = attribute;
    }

    public MissingRequiredOptionException(Throwable cause, Attribute attribute)
    {
        super(cause);
        this.attribute = attribute;
    }

    public MissingRequiredOptionException(String message, Throwable cause, Attribute attribute)
    {
        super(message, cause);
        this.attribute = attribute;
    }

    public Attribute getAttribute()
    {
        return attribute;
    }

}
