/*
 * Loads a database connection URL from the first line of a text file when constructed and exposes
 * it; read errors and empty files are both reported as InitializationException.
 */
package at.draverel.esl.persistence;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.file.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class DatabaseConfiguration
{
	private String connectUrl;

	public DatabaseConfiguration(File configFile) throws InitializationException
	{
		try
		{
			List<String> lines = FileUtils.readLines(configFile);
			if (lines.size() < 1)
			{
				throw new InitializationException("No database connection URL found");
			}
			// Only the first line is used as the URL; any later lines are ignored.
			connectUrl = lines.get(0);
		}
		catch (IOException exc)
		{
			throw new InitializationException(exc);
		}
	}

	public String getConnectUrl()
	{
		return connectUrl;
	}
}
