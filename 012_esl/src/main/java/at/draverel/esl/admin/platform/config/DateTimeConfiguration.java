package at.draverel.esl.admin.platform.config;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Wrapper for date/time, which can be set using clock synchronization task.
 * The value will be automatically adapted using an offset between the applied
 * task and the current offset.
 *
 */
public class DateTimeConfiguration {
	
	private static final DateTimeFormatter fullFormatter = DateTimeFormat.forPattern("dd.MM.yyyy,HH:mm:ss.SSS");
	private static final DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("dd.MM.yyyy");
	private static final DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HH:mm");
	private static final DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm:ss");
	private static final DateTimeFormatter shortDateTimeFormatter = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm");
	
	private DateTime dateTimeToSet;
	/**
	 * This is the wall-clock moment at which dateTimeToSet was given. The pair lets getDateTime
	 * move the set time forward with real elapsed time.
	 */
	private final DateTime dateTimeOffset;

	private DateTime fixedDateTime;
	
	/**
	 * Empty constructor setting all values to null.
	 */
	public DateTimeConfiguration() {
		this.dateTimeToSet = null;
		this.dateTimeOffset = null;
		this.fixedDateTime = null;
	}
	
	public DateTimeConfiguration(DateTime dateTimeToSet, DateTime fixedDateTime) {
		this.dateTimeToSet = dateTimeToSet;
		this.fixedDateTime = fixedDateTime;
		// Only this constructor sets the offset. The empty constructor leaves it null, so
		// hasConfiguration stays false.
		this.dateTimeOffset = DateTime.now();
	}
	
	public boolean hasConfiguration() {
		return this.dateTimeOffset != null && this.dateTimeToSet != null;
	}
	
	/**
	 * Get the current date time which is adjusted using the given
	 * offsets when the time has been set.
	 * 
	 * @return System date time including offset
	 */
	public DateTime getDateTime() {
		if (hasConfiguration()) {
			final DateTime now = DateTime.now();
			// Example: the set time is 10:00:00, taken when the clock read 09:30:00. At 09:35:00
			// the offset is 300000 ms, so the result is 10:05:00.
			final long offset = now.getMillis() - this.dateTimeOffset.getMillis();
			return this.dateTimeToSet.plus(offset);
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
	 * Both instants use the millisecond pattern and are separated by one space. It is meant for
	 * instances where hasConfiguration is true.
	 */
	public String getTaskArgumentString() {
		return String.format("%s %s", 
				DateTimeConfiguration.fullFormatter.print(this.dateTimeToSet), 
				DateTimeConfiguration.fullFormatter.print(this.dateTimeOffset));
	}
	
	public DateTime getFixedDateTime() {
		return fixedDateTime;
	}
	
	public String getFixedDateTimeString() {
		return fixedDateTime != null ? DateTimeConfiguration.dateTimeFormatter.print(fixedDateTime) : null;
	}
	
	/**
	 * Returns the current date from the local system clock.
	 * 
	 * @return local date (dd.MM.yyyy)
	 */
	public static String getLocalDate() {
		return DateTimeConfiguration.dateFormatter.print(DateTime.now());
	}
	
	/**
	 * Returns the current time from the local system clock.
	 * 
	 * @return local time (HH:mm)
	 */
	public static String getLocalTime() {
		return DateTimeConfiguration.timeFormatter.print(DateTime.now());
	}
	
	/**
	 * Returns the current date and time from the local system clock.
	 * 
	 * @return local date and time (dd.MM.yyyy HH:mm)
	 */
	public static String getLocalDateTime() {
		return DateTimeConfiguration.shortDateTimeFormatter.print(DateTime.now());
	}
	
	/**
	 * Fix the current date time. If it was already fixed it won't be
	 * fixed a second time.
	 */
	public void fixDateTime() {
		// Later calls keep the first captured moment.
		if (this.fixedDateTime == null) {
			this.fixedDateTime = DateTime.now();
		}
	}
	
	/**
	 * Transform the date and time Strings into a joda {@link DateTime}.
	 * 
	 * If one of the parameters is null or empty, it will be
	 * taken from the current system clock.
	 * 
	 * @param date Date String (dd.MM.yyyy)
	 * @param time Time String (HH:mm)
	 * @return {@link DateTime} representing both
	 * @throws IllegalArgumentException if the given date or time is not parsable.
	 */
	public static DateTime getDateTime(String date, String time) throws IllegalArgumentException {
		if (date == null || date.isEmpty()) {
			date = DateTimeConfiguration.dateFormatter.print(DateTime.now());
		}
		if (time == null || time.isEmpty()) {
			time = DateTimeConfiguration.timeFormatter.print(DateTime.now());
		}
		
		// The date and time are joined with a space and parsed as "dd.MM.yyyy HH:mm". A missing
		// part is filled from the current clock, so a time alone means today. Bad input throws
		// IllegalArgumentException.
		return DateTimeConfiguration.shortDateTimeFormatter.parseDateTime(String.format("%s %s", date, time));
	}	

	/**
	 * Parses the given fixed date time string (dd.MM.yyyy HH:mm:ss)
	 * 
	 * @param dateTimeString fixed date time String
	 * @return joda {@link DateTime}
	 * @throws IllegalArgumentException If the given string is not parsable
	 */
	public static DateTime parseFixedDateTime(String dateTimeString) {
		return dateTimeFormatter.parseDateTime(dateTimeString);
	}
	
	/**
	 * Returns if the date time to set of this instance differs from
	 * the fixed date time, compared down to the minute.
	 * 
	 * @return changed
	 */
	public boolean hasChanged() {
		// Both dateTimeToSet and fixedDateTime must be non-null, or this throws
		// NullPointerException. Seconds and milliseconds are ignored.
		final DateTime effectiveDateTimeToSet = getDateTimeToSet();
		final DateTime currentDateTime = getFixedDateTime();
		
		return effectiveDateTimeToSet.getYear() != currentDateTime.getYear() 
				|| effectiveDateTimeToSet.getMonthOfYear() != currentDateTime.getMonthOfYear()
				|| effectiveDateTimeToSet.getDayOfMonth() != currentDateTime.getDayOfMonth()
				|| effectiveDateTimeToSet.getHourOfDay() != currentDateTime.getHourOfDay()
				|| effectiveDateTimeToSet.getMinuteOfHour() != currentDateTime.getMinuteOfHour();
	}
}
