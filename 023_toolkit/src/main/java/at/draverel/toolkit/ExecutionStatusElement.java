/*
 * Base for status entries that carry a typed payload, string properties, and an error level. The
 * level stays ERROR unless a subclass assigns it.
 */
package at.draverel.toolkit;

import java.util.HashMap;
import java.util.Map;

public abstract class ExecutionStatusElement<T> {

	public enum ErrorLevel {
		WARNING,
		ERROR,
		INFO
	}

	private Map<String, String> properties = new HashMap<String, String>();

	protected ErrorLevel errorLevel = ErrorLevel.ERROR;

	public ErrorLevel getErrorLevel() {
		return errorLevel;
	}

	public String getProperty(String key) {
		return properties.get(key);
	}

	public abstract T getElement();
}
