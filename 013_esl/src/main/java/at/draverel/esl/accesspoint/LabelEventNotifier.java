/*
 * Lets callers add and remove label event listeners; delivery is left to implementers.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.core.LabelEventListener;

public interface LabelEventNotifier {
    void registerLabelEventListener(LabelEventListener listener);
    void unregisterLabelEventListener(LabelEventListener listener);
}
