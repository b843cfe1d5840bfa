/*
 * Supplies the file and default-charset overloads of the reader contract by passing each of them
 * to the subclass's read(InputStream, String), with UTF-8 as the default charset.
 */
package at.draverel.toolkit.file;

import at.draverel.toolkit.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

public abstract class AbstractFileReader implements FileReader
{

	@Override
	public List<String[]> read(File importFile) throws IOException, FileNotFoundException
	{
		return read(importFile, "UTF-8");
	}

	@Override
	public List<String[]> read(File importFile, String charsetName) throws IOException, FileNotFoundException, UnsupportedEncodingException
	{
		FileInputStream inputStream = null;
		try
		{
			// The lock below is shared because the stream is read-only; lock blocks until no
			// conflicting lock is held, and closing the stream in finally releases it.
			inputStream = new FileInputStream(importFile);
			// make sure file lock can be acquired
			inputStream.getChannel().lock(0, Long.MAX_VALUE, true);

			return read(inputStream, charsetName);
		}
		finally
		{
			StreamUtils.close(inputStream);
		}
	}

	@Override
	public List<String[]> read(InputStream inputStream) throws IOException
	{
		return read(inputStream, "UTF-8");
	}
}
