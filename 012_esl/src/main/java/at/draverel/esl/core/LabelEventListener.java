package at.draverel.esl.core;

import at.draverel.esl.wireless.Address;

/**
 * Service listener to receive information about label events.
 */
public interface LabelEventListener {

    /**
     * Is called when a label event was received
     * @param labelEvent The label event.
     */
    void receivedLabelEvent(LabelEvent labelEvent);

    /**
     * Is called when a event confirm message from a label was received.
     * @param labelAddress The label from which the confirmation was received.
     */
    void receivedEventConfirm(Address labelAddress);
}
