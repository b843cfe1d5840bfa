/*
 * Callback that receives each LabelEvent delivered to it.
 */
package at.draverel.esl.core;

public interface LabelEventListener {

    void receivedLabelEvent(LabelEvent labelEvent);

}
