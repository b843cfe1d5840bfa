/*
 * Collects records in memory as semicolon-joined lines ended by CRLF and emits the text as UTF-8,
 * so it can serve as HTTP entity content.
 */
package at.draverel.toolkit.file;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.entity.ContentProducer;

public class CsvBuilder implements ContentProducer
{

	private static String NEWLINE = "\r\n";

	private final StringBuilder content = new StringBuilder();

	/**
	 * Null fields become empty, so the fields a, null, b give a;;b.
	 */
	public void addRecord(String... fields)
	{
		content.append(StringUtils.join(fields, ";"));
		content.append(NEWLINE);
	}

	public void addRecord(List<String> fields)
	{
		content.append(StringUtils.join(fields, ";"));
		content.append(NEWLINE);
	}

	public String getContent()
	{
		return content.toString();
	}

	@Override
	public void writeTo(OutputStream outputStream) throws IOException
	{
		Writer writer = new OutputStreamWriter(outputStream, "UTF-8");
		writer.write(getContent());
		// Flushing rather than closing pushes the text out while leaving the caller's stream open.
		writer.flush();
	}

}
