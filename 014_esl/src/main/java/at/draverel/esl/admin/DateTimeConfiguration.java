/*
 * Holds a requested clock setting and derives the effective date and time from it. The
 * two-argument constructor records the moment of construction as dateTimeOffset, and getDateTime
 * moves dateTimeToSet forward by the time elapsed since then. Without such a setting, getDateTime
 * returns the instant captured by fixDateTime, or else the current time. Static helpers format and
 * parse text in the same dd.MM.yyyy based patterns the date form uses.
 */
package at.draverel.esl.admin;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Wrapper for date and time.
 *
 */
public class DateTimeConfiguration
{

	private static final DateTimeFormatter	fullFormatter			= DateTimeFormat
			.forPattern("dd.MM.yyyy,HH:mm:ss.SSS");
	private static final DateTimeFormatter	dateFormatter			= DateTimeFormat
			.forPattern("dd.MM.yyyy");
	private static final DateTimeFormatter	timeFormatter			= DateTimeFormat
			.forPattern("HH:mm");
	private static final DateTimeFormatter	dateTimeFormatter		= DateTimeFormat
			.forPattern("dd.MM.yyyy HH:mm:ss");
	private static final DateTimeFormatter	shortDateTimeFormatter	= DateTimeFormat
			.forPattern("dd.MM.yyyy HH:mm");

	private DateTime						dateTimeToSet			= null;
	/**
	 * Null after the no-argument constructor, which makes hasConfiguration false.
	 */
	private final DateTime					dateTimeOffset;
	private DateTime						fixedDateTime			= null;

	public DateTimeConfiguration() {
		dateTimeOffset = null;
	}

	public DateTimeConfiguration(DateTime dateTimeToSet,
			DateTime fixedDateTime) {
		this.dateTimeToSet = dateTimeToSet;
		this.fixedDateTime = fixedDateTime;

		// Captured at construction, so elapsed time is measured from when the requested setting
		// was created.
		dateTimeOffset = DateTime.now();
	}

	/**
	 * @return Returns if any date time information was set.
	 */
	public boolean hasConfiguration() {
		return dateTimeOffset != null && dateTimeToSet != null;
	}

	public DateTime getDateTime() {
		// Example: dateTimeToSet is 10:00 and the object was built at 09:30 real time; five
		// minutes later the offset is 300000 ms and the result is 10:05.
		if (hasConfiguration()) {
			final long offset = DateTime.now().getMillis()
					- dateTimeOffset.getMillis();
			return dateTimeToSet.plus(offset);
		} else if (fixedDateTime != null) {
			return fixedDateTime;
		} else {
			return DateTime.now();
		}
	}

	public DateTime getDateTimeToSet() {
		return dateTimeToSet;
	}

	public DateTime getDateTimeOffset() {
		return dateTimeOffset;
	}

	/**
	 * Both values use the comma-joined full pattern, so the single space is what separates them;
	 * both fields need to be set.
	 */
	public String getTaskArgumentString() {
		return String.format("%s %s", fullFormatter.print(dateTimeToSet),
				fullFormatter.print(dateTimeOffset));
	}

	public DateTime getFixedDateTime() {
		return fixedDateTime;
	}

	public String getFixedDateTimeString() {
		return fixedDateTime != null ? dateTimeFormatter.print(fixedDateTime)
				: null;
	}

	public static String getLocalDate() {
		return dateFormatter.print(DateTime.now());
	}

	public static String getLocalTime() {
		return timeFormatter.print(DateTime.now());
	}

	public static String getLocalDateTime() {
		return shortDateTimeFormatter.print(DateTime.now());
	}

	/**
	 * Captures the current time only on the first call; later calls keep the earlier instant.
	 */
	public void fixDateTime() {
		if (fixedDateTime == null) {
			fixedDateTime = DateTime.now();
		}
	}

	/**
	 * A missing date or time is filled from the current clock, so a date with an empty time yields
	 * that date at the current HH:mm. Text that does not match dd.MM.yyyy HH:mm throws
	 * IllegalArgumentException.
	 */
	public static DateTime getDateTime(String date, String time)
			throws IllegalArgumentException {
		if (date == null || date.isEmpty()) {
			date = dateFormatter.print(DateTime.now());
		}

		if (time == null || time.isEmpty()) {
			time = timeFormatter.print(DateTime.now());
		}

		return shortDateTimeFormatter.parseDateTime(String.format("%s %s",
				date, time));
	}

	/**
	 * Parses the full datetime text in the format dd.MM.yyyy HH:mm:ss.
	 * 
	 * @param dateTimeString
	 * @return Returns the parsed date time.
	 */
	public static DateTime parseFixedDateTime(String dateTimeString) {
		return dateTimeFormatter.parseDateTime(dateTimeString);
	}

	/**
	 * @return Returns if the current minute is different to a previous set
	 *         time, year, month or day.
	 */
	public boolean hasChanged() {
		// Compares the requested instant with the fixed instant, not the live clock, down to the
		// minute; seconds and milliseconds are ignored, and both values must be non-null.
		final DateTime effectiveDateTimeToSet = getDateTimeToSet();
		final DateTime currentDateTime = getFixedDateTime();

		return effectiveDateTimeToSet.getYear() != currentDateTime.getYear()
				|| effectiveDateTimeToSet.getMonthOfYear() != currentDateTime
						.getMonthOfYear()
				|| effectiveDateTimeToSet.getDayOfMonth() != currentDateTime
						.getDayOfMonth()
				|| effectiveDateTimeToSet.getHourOfDay() != currentDateTime
						.getHourOfDay()
				|| effectiveDateTimeToSet.getMinuteOfHour() != currentDateTime
						.getMinuteOfHour();
	}

}
