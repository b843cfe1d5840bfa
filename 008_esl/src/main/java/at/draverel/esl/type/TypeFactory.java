/*
 * Converts between strings or raw values and the program's typed values. valueOf with a string
 * parses by testing the requested class against a fixed chain. valueOf with an object wraps raw
 * values in a few value types. toString turns values back into text. The class only has static
 * methods and cannot be created.
 */
package at.draverel.esl.type;

import at.draverel.esl.admin.platform.config.LogLevel;
import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.SecurityStatus;
import at.draverel.esl.core.Status;
import at.draverel.esl.core.SyncQuality;
import at.draverel.esl.core.UpdateTaskStatus;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.persistence.record.CommitState;
import at.draverel.esl.tasks.TaskType;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.toolkit.Money;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.text.ParseException;
import java.util.UUID;

import org.joda.time.DateTime;

public class TypeFactory {
	static ESLLogger logger = ESLLogger.getLogger(TypeFactory.class);

	private TypeFactory() {
	}

	/**
	 * A null type or string throws NullPointerException before any parsing. An empty string
	 * returns null for every type.
	 */
	public static <S> S valueOf(Class<S> type, String valueString) throws SerializeException {
		if (type == null || valueString == null)
			throw new NullPointerException();
		try {
			if (valueString.isEmpty()) {
				return null;
			} else if (type == Integer.class) {
				return type.cast(Integer.parseInt(valueString));
			} else if (type == Long.class) {
				return type.cast(Long.parseLong(valueString));
			} else if (type == Boolean.class) {
				return type.cast(Boolean.valueOf(valueString));
			} else if (type == String.class) {
				return type.cast(valueString);
			} else if (type == DateTime.class) {
				return type.cast(DateTime.parse(valueString));
			} else if (type == UUID.class) {
				return type.cast(UUID.fromString(valueString));
			} else if (type == LabelId.class) {
				return type.cast(LabelId.fromString(valueString));
			} else if (type == LabelType.class) {
				return type.cast(LabelType.fromString(valueString));
			} else if (type == Status.class) {
				// The text is upper-cased first, so "ready" is looked up as the constant READY.
				// The same holds for every branch that calls toUpperCase.
				return type.cast(Status.valueOf(valueString.toUpperCase()));
			} else if (type == UpdateTaskStatus.class) {
				return type.cast(UpdateTaskStatus.valueOf(valueString.toUpperCase()));
			} else if (type == UpdateError.class) {
				// This type is looked up by its integer code, not by name, so the text must be a
				// number.
				return type.cast(UpdateError.valueOf(Integer.parseInt(valueString)));
			} else if (type == CommitState.class) {
				return type.cast(CommitState.valueOf(valueString.toUpperCase()));
			} else if (type == ConnectionStatus.class) {
				return type.cast(ConnectionStatus.valueOf(valueString.toUpperCase()));
			} else if (type == SecurityStatus.class) {
				return type.cast(SecurityStatus.valueOf(valueString.toUpperCase()));
			} else if (type == PowerStatus.class) {
				return type.cast(PowerStatus.valueOf(valueString.toUpperCase()));
			} else if (type == Role.class) {
				return type.cast(Role.valueOf(valueString.toUpperCase()));
			} else if (type == BasicType.class) {
				return type.cast(BasicType.valueOf(valueString.toUpperCase()));
			} else if (type == at.draverel.esl.core.WirelessChannel.class) {
				return type.cast(WirelessChannel.fromString(valueString));
			} else if (type == TaskType.class) {
				return type.cast(TaskType.valueOf(valueString.toUpperCase()));
			} else if (type == TaskPriority.class) {
				return type.cast(TaskPriority.valueOf(valueString.toUpperCase()));
			} else if (type == SyncQuality.class) {
				// SyncQuality and LabelErrors are matched without upper-casing, so the text must
				// have the exact case of the constant.
				return type.cast(SyncQuality.valueOf(valueString));
			} else if (type == LabelErrors.class) {
				return type.cast(LabelErrors.valueOf(valueString));
			} else if (type == Version.class) {
				return type.cast(Version.fromString(valueString));
			} else if (type == at.draverel.esl.core.Page.class) {
				return type.cast(at.draverel.esl.core.Page.fromString(valueString));
			} else if (type == LogLevel.class) {
				return type.cast(LogLevel.valueOf(valueString.toUpperCase()));
			} else if (type == ArticleNumber.class) {
				return type.cast(ArticleNumber.fromString(valueString));
			} else if (type == Gtin.class) {
				return type.cast(Gtin.fromString(valueString));
			}

		} catch (final Exception exc) {
			// Any failure, whether a bad number, an unknown constant or a cast, becomes a
			// SerializeException that names the text and the simple class name. The original
			// exception is logged only when debug logging is on.
			logger.logExceptionIfDebugEnabled(exc);
			throw new SerializeException("%s could not be parsed to an instance of %s", valueString,
					type.getSimpleName());
		}

		// A class that is not in the chain gives null, the same result as an empty string.
		return null;
	}

	/**
	 * Null gives null. Types with no branch here get the value back unchanged.
	 */
	public static Object valueOf(final Class<?> type, final Object value)
			throws NumberFormatException, ParseException {
		if (value == null)
			return null;
		if (type == LabelId.class)
			return new LabelId((long) value);
		if (type == EANCode.class)
			return new EANCode((String) value);
		if (type == Money.class)
			return new Money((String) value);
		return value;
	}

	public static String toString(final Object value) {
		// Null becomes an empty string, the same text that valueOf(Class, String) reads back as
		// null.
		if (value == null)
			return new String();
		if (value instanceof org.joda.time.DateTime)
			return ((DateTime) value).toLocalDateTime().toString();
		if (value instanceof at.draverel.esl.core.SyncQuality)
			return Integer.toString(((SyncQuality) value).getSyncQualityValue());
		if (value instanceof Page)
			return Integer.toString(((Page) value).getPageIndex());
		return value.toString();
	}
}
