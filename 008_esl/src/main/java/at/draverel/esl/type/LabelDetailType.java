package at.draverel.esl.type;

/**
 * TypeFactory parses these names case-sensitively, so stored values must match exactly.
 */
public enum LabelDetailType {
	QUERY_COUNTER,
	QUERY_SENSOR,
	GET_CONFIG,
	SET_CONFIG,
	/**
	 * A value the server calculated for the label itself, such as its battery classification.
	 */
	CALCULATED_VALUE
}
