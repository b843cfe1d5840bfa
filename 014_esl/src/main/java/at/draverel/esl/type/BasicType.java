/*
 * Names the value types allowed for configuration entries, each with a readable description;
 * fromClass maps a Java class to one of them.
 */
package at.draverel.esl.type;

/**
 * Types used for configuration entries on the remote server.
 */
public enum BasicType {

	BOOLEAN("Boolean value (true or false)"),

	INTEGER("Integer number"),

	FLOAT("Floating point number"),

	STRING("String");
	private final String description;

	private BasicType(String description) {
		this.description = description;
	}

	public static BasicType fromClass(Class<?> type) {
		// Only the primitive classes match here, so Boolean.class or Integer.class fall through to
		// the exception, and a null type fails at getName.
		if (type == Boolean.TYPE) {
			return BOOLEAN;
		} else if (type == Integer.TYPE) {
			return INTEGER;
		} else if (type == Float.TYPE) {
			return FLOAT;
		} else if (type == String.class) {
			return STRING;
		} else {
			throw new RuntimeException("Illegal type " + type.getName());
		}
	}

	public String getDescription() {
		return description;
	}
}
