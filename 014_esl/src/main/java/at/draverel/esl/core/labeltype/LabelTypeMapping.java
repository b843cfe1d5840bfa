/*
 * Resolves a label type from a numeric label id; implementations choose how.
 */
package at.draverel.esl.core.labeltype;

public interface LabelTypeMapping {

    LabelType getTypeForLabelId(long labelId);
}
