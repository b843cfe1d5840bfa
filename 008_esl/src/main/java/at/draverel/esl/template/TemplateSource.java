package at.draverel.esl.template;

import at.draverel.toolkit.xml.SerializeException;

import java.io.File;

import javax.xml.transform.Source;

/**
 * Supplies a template as an XML transform Source, along with a working directory.
 */
public interface TemplateSource
{
	Source getSource() throws SerializeException;

	File getWorkingDirectory();
}
