/*
 * Exception carrying everything needed to report a rejected option value: the option's tree path,
 * the rejected string, the XML validation result and a preformatted text of the allowed values.
 * All of these are fixed at construction and exposed through getters.
 */
package at.draverel.toolkit.options;

import at.draverel.toolkit.tree.Path;
import at.draverel.toolkit.xml.XMLValidationResult;

/****************************************************************************
 * Signals that an option value is invalid according to the result of its
 * XML validation.
 *****************************************************************************/
public class InvalidOptionValueException extends OptionException
{
    private final Path optionPath;
    private final String value;
    private final XMLValidationResult validationResult;
    private final String possibleValues;

    /**
     * No message is passed to the superclass; the field id is stored through the inherited
     * setFieldId, and the other details are available only through the getters.
     */
    public InvalidOptionValueException(int fieldId, Path optionPath, String value, XMLValidationResult validationResult, String possibleValues)
    {
        super();
        this.possibleValues = possibleValues;
        setFieldId(fieldId);
        this.optionPath = optionPath;
        this.value = value;
        this.validationResult = validationResult;
    }

    public Path getOptionPath()
    {
        return optionPath;
    }

    public String getValue()
    {
        return value;
    }

    public XMLValidationResult getValidationResult()
    {
        return validationResult;
    }

    public String getPossibleValues()
    {
        return possibleValues;
    }
}
