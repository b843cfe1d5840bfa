/*
 * Reads fixed-width records by slicing each line at the configured column widths in place of
 * normal line parsing, and rejects any line whose length differs from the sum of the widths.
 */
package at.draverel.toolkit.file;

import at.draverel.toolkit.log.ESLLogger;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FixedLengthsReader extends CsvReader
{
	static ESLLogger logger = ESLLogger.getLogger(FixedLengthsReader.class);
	private final List<Integer> fixedLengths;
	private final int totalLength;

	public FixedLengthsReader(List<Integer> fixedLengths, boolean skipHeaderLine)
	{
		super("", skipHeaderLine);
		// The list is kept by reference and summed once, so later changes to it are not reflected
		// in the length check.
		this.fixedLengths = fixedLengths;
		// calculate total length in advance
		totalLength = getTotalLength();
	}

	@Override
	protected String[] readLine(String line) throws IllegalArgumentException
	{
		if (line.length() != totalLength)
		{
			throw new IllegalArgumentException(String.format("Length of line does not match fixed line length (%d != %d)", line.length(),
				totalLength));
		}

		// split by index
		int startIndex = 0;
		String[] record = new String[fixedLengths.size()];
		// Widths 3, 2 and 4 give a total of 9, and the line ABCDEFGHI splits into ABC, DE and
		// FGHI.
		for (int index = 0; index < fixedLengths.size(); index++)
		{
			final int length = fixedLengths.get(index);
			final String entry = StringUtils.substring(line, startIndex, startIndex + length);
			record[index] = entry;
			startIndex += length;
		}
		return record;
	}

	private int getTotalLength()
	{
		int sum = 0;
		for (final Integer length : fixedLengths)
		{
			sum += length;
		}
		return sum;
	}
}
