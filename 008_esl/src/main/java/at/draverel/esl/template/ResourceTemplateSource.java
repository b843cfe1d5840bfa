/*
 * Supplies template XML from a classpath resource, found with Class.getResourceAsStream on this
 * class. A name without a leading slash is therefore looked up relative to this package.
 */
package at.draverel.esl.template;

import at.draverel.toolkit.xml.SerializeException;

import java.io.File;
import java.io.InputStream;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

public class ResourceTemplateSource implements TemplateSource
{

	private final String resourceName;

	public ResourceTemplateSource(final String resourceName)
	{
		this.resourceName = resourceName;
	}

	@Override
	public Source getSource() throws SerializeException
	{
		final InputStream inputStream = this.getClass().getResourceAsStream(this.resourceName);
		// A missing resource is reported as TemplateFileNotFoundException rather than returned as
		// a source with no stream.
		if (inputStream == null)
		{
			throw new TemplateFileNotFoundException(String.format("<resource %s>", this.resourceName));
		}
		else
		{
			return new StreamSource(inputStream);
		}
	}

	@Override
	public File getWorkingDirectory()
	{
		return new File(System.getProperty("user.dir"));
	}
}
