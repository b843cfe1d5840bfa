/*
 * Wraps an input stream passed in by the caller as the template source, and reports the process
 * working directory from user.dir.
 */
package at.draverel.esl.template;

import java.io.File;
import java.io.InputStream;

import javax.xml.transform.stream.StreamSource;

public class StreamTemplateSource implements TemplateSource
{
	private final InputStream inputStream;

	public StreamTemplateSource(final InputStream inputStream)
	{
		this.inputStream = inputStream;
	}

	@Override
	public StreamSource getSource() throws TemplateFileNotFoundException
	{
		if (this.inputStream == null)
		{
			throw new TemplateFileNotFoundException("<stream>");
		}
		else
		{
			// Each call wraps the same stream object rather than opening anything new.
			return new StreamSource(this.inputStream);
		}
	}

	@Override
	public File getWorkingDirectory()
	{
		return new File(System.getProperty("user.dir"));
	}
}
