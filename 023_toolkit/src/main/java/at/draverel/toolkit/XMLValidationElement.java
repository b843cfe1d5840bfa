/*
 * Holds an XML validation result tagged either with a view or with a text identifier, and copies
 * the result's error level into the inherited errorLevel field.
 */
package at.draverel.toolkit;

import at.draverel.toolkit.gui.View;
import at.draverel.toolkit.xml.XMLValidationResult;

public class XMLValidationElement extends ExecutionStatusElement<XMLValidationResult>
{

    private final XMLValidationResult result;
    private final View view;
    private String identifier;

    /**
     * The result must be non-null because its error level is read here; the identifier is left
     * null.
     */
    public XMLValidationElement(View view, XMLValidationResult result)
    {
        this.view = view;
        this.result = result;
        this.errorLevel = result.getErrorLevel();
        this.identifier = null;
    }

    public XMLValidationElement(String identifier, XMLValidationResult result)
    {
        this.identifier = identifier;
        this.view = null;
        this.result = result;
        this.errorLevel = result.getErrorLevel();
    }

    public XMLValidationResult getElement()
    {
        return result;
    }

    public View getView()
    {
        return view;
    }

    public String getIdentifier()
    {
        return identifier;
    }
}
