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
	 * Values the server calculates from a label's readings, keyed by CalculatedLabelValue id.
	 */
	CALCULATED_VALUE
}
