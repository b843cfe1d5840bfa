/*
 * Three checks a label is matched against: its id, its version and its power status, where true
 * means the label is accepted.
 */
package at.draverel.esl.tools.config;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.PowerStatus;
import at.draverel.toolkit.Version;

public interface LabelFilter {
    boolean isApplicable(LabelId labelId);
    boolean isApplicable(Version version);
    boolean isApplicable(PowerStatus powerStatus);
}
