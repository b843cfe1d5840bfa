/*
 * Serialization error raised when a template source cannot be found. The given name is passed as
 * the argument for the message pattern.
 */
package at.draverel.esl.template;

import at.draverel.toolkit.xml.SerializeException;

public class TemplateFileNotFoundException extends SerializeException
{

	public TemplateFileNotFoundException(final String filename)
	{
		super("Template %s file not found", new Object[]{filename});
	}

}
