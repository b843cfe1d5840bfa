package at.draverel.toolkit.file;

import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.log.ESLLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;
import org.apache.commons.lang.StringUtils;

public class CsvReader extends AbstractFileReader
{
	static ESLLogger logger = ESLLogger.getLogger(CsvReader.class);
	private final String delimiter;
	private final boolean skipHeaderLine;

	public CsvReader()
	{
		this(";", false);
	}

	public CsvReader(String delimiter, boolean skipHeaderLine)
	{
		this.delimiter = delimiter;
		this.skipHeaderLine = skipHeaderLine;
	}

	@Override
	public List<String[]> read(final InputStream inputStream, String charsetName) throws IOException, UnsupportedEncodingException
	{
		BufferedReader reader = null;
		String line;
		try
		{
			final BOMInputStream bomInputStream = new BOMInputStream(inputStream, new ByteOrderMark[] { ByteOrderMark.UTF_8, ByteOrderMark.UTF_16LE,
				ByteOrderMark.UTF_16BE, ByteOrderMark.UTF_32BE, ByteOrderMark.UTF_32LE });

			// A detected byte order mark overrides charsetName; without one, the given charset is
			// used.
			if (bomInputStream.hasBOM())
			{
				charsetName = bomInputStream.getBOMCharsetName();
				logger.info("Using charset %s from stream", charsetName);
			}
			else
			{
				logger.debug("Using charset %s", charsetName);
			}

			reader = new BufferedReader(new InputStreamReader(bomInputStream, charsetName));
			final List<String[]> lines = new ArrayList<>();
			// A line is a comment only if '#' is its first character, so " #x" is read as a
			// record.
			for (line = reader.readLine(); line != null; line = reader.readLine())
			{
				// empty or comments
				if (line.trim().isEmpty() || line.startsWith("#"))
				{
					continue;
				}
				try
				{
					final String[] record = readLine(line);

					lines.add(record);
				}
				catch (IllegalArgumentException exc)
				{
					// The logged number is the count of records kept so far, not the line number
					// in the file.
					logger.warn("Could not read line %d: %s", lines.size(), exc.getMessage());
					logger.logExceptionIfDebugEnabled(exc);
				}
			}
			// The header is the first kept record, after blank and comment lines are skipped. The
			// result is a view of the list.
			return skipHeaderLine ? lines.subList(1, lines.size()) : lines;
		}
		finally
		{
			StreamUtils.close(reader);
		}
	}

	protected String[] readLine(String line) throws IllegalArgumentException
	{
		// Every character of delimiter separates fields, and empty fields are kept: "a;;b;" gives
		// "a", "", "b", "".
		return StringUtils.splitPreserveAllTokens(line, delimiter);
	}
}
