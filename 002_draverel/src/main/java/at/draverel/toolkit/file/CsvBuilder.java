/*
 * Builds CSV text in memory, one line per record, with fields joined by the delimiter (semicolon
 * by default) and each line ended by CRLF. Fields are not quoted or escaped. As an HttpCore
 * ContentProducer it can supply the text as the body of an HTTP entity.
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

    private final String delimiter;
    private final StringBuilder content;

    public CsvBuilder()
    {
        this(";");
    }

    public CsvBuilder(String delimiter)
    {
        this.delimiter = delimiter;
        this.content = new StringBuilder();
    }

    public void addRecord(String... fields)
    {
        content.append(StringUtils.join(fields, this.delimiter));
        content.append(NEWLINE);
    }

    public void addRecord(List<String> fields)
    {
        content.append(StringUtils.join(fields, this.delimiter));
        content.append(NEWLINE);
    }

    public String getContent()
    {
        return content.toString();
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException
    {
        // Encodes as UTF-8 and flushes without closing, so the caller keeps ownership of the
        // stream.
        Writer writer = new OutputStreamWriter(outputStream, "UTF-8");
        writer.write(getContent());
        writer.flush();
    }
}
