/*
 * Callback contract: register a label with its PIN, or unregister it by id.
 */
package at.draverel.esl.server;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.security.Pin;

public interface LabelRegisterListener {

    void registerLabel(LabelId labelId, Pin pin);

    void unregisterLabel(LabelId labelId);

}
