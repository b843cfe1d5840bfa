/*
 * Collects one CSV record per imported value and its enum status, then writes the report to a
 * stream or a file. Subclasses turn each value and status into fields through statusToRecord.
 * Records stay in memory in a CsvBuilder with its default semicolon delimiter until writeTo or
 * writeToFile is called. The static helpers name report files with the current time in
 * yyyyMMddHHmmss form.
 */
package at.draverel.toolkit.file;

import at.draverel.toolkit.StreamUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public abstract class AbstractImportReport<V, S extends Enum<?>>
{

    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormat.forPattern("yyyyMMddHHmmss");

    public static String getReportFileNameFromImportFileName(String importFileName)
    {
        // Example: the import file orders.xml gives orders_report_ followed by the 14-digit
        // timestamp and .csv.
        return String.format("%s_report_%s.csv", FilenameUtils.removeExtension(importFileName),
                DATE_TIME_FORMATTER.print(DateTime.now()));
    }

    public static String getReportFileName()
    {
        return String.format("report_%s.csv", DATE_TIME_FORMATTER.print(DateTime.now()));
    }

    private final CsvBuilder reportBuilder = new CsvBuilder();

    public AbstractImportReport()
    {
    }

    public void addStatus(V value, S status)
    {
        this.reportBuilder.addRecord(statusToRecord(value, status));
    }

    protected abstract List<String> statusToRecord(final V value, final S status);

    public void writeTo(OutputStream outputStream) throws IOException
    {
        this.reportBuilder.writeTo(outputStream);
    }

    public void writeToFile(File file) throws FileNotFoundException, IOException
    {
        OutputStream outputStream = null;
        try
        {
            outputStream = new FileOutputStream(file);
            writeTo(outputStream);
        }
        finally
        {
            StreamUtils.close(outputStream);
        }
    }

    /**
     * The whole string becomes a single field, so any delimiters must already be in it.
     */
    protected void addRecord(String record)
    {
        this.reportBuilder.addRecord(record);
    }

}
