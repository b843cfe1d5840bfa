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

/**
 * Generic report implementation for import operations.
 */
public abstract class AbstractImportReport<V, S extends Enum<?>>
{

	private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormat.forPattern("yyyyMMddHHmmss");

	public static String getReportFileNameFromImportFileName(String importFileName)
	{
		// The timestamp has second precision, so two reports for the same file within one second
		// get the same name. The directory part of the name is kept, so "dir/orders.csv" becomes
		// "dir/orders_report_<yyyyMMddHHmmss>.csv".
		return String.format("%s_report_%s.csv", FilenameUtils.removeExtension(importFileName), DATE_TIME_FORMATTER.print(DateTime.now()));
	}

	public static String getReportFileName()
	{
		return String.format("report_%s.csv", DATE_TIME_FORMATTER.print(DateTime.now()));
	}

	/**
	 * Records stay in memory in the order addStatus is called, until the report is written.
	 */
	private final CsvBuilder reportBuilder = new CsvBuilder();

	public void addStatus(V value, S status)
	{
		reportBuilder.addRecord(statusToRecord(value, status));
	}

	/**
	 * Generate a record for a specific status.
	 *
	 * @param value
	 * @param status
	 * @return the record that can be added to a {@link CsvBuilder}
	 */
	protected abstract List<String> statusToRecord(V value, S status);

	/**
	 * Write report to given stream.
	 *
	 * @param outputStream
	 * @throws IOException if there is an I/O failure.
	 */
	public void writeTo(OutputStream outputStream) throws IOException
	{
		reportBuilder.writeTo(outputStream);
	}

	/**
	 * FileOutputStream replaces an existing file, and the stream is closed even when writing
	 * fails.
	 */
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
}
