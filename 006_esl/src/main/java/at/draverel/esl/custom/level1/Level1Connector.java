package at.draverel.esl.custom.level1;

import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.custom.ESLConnector;
import at.draverel.esl.type.UpdateResult;

/**
 * Default interface connector for all level 1 connectors.
 *
 * @see Level1Interface
 */
public interface Level1Connector extends ESLConnector {

    /**
     * Can be implemented in order to receive update finished notifications.
     *
     * @param updateResult Result of update.
     */
    void notifyUpdateFinished(UpdateResult updateResult);

    /**
     * Can be implemented to receive an event when the label status has changed.
     */
    void notifyLabelStatusChanged();

    /**
     * Can be implemented to receive an event when a label event has been reported by the label.
     *
     * @param labelEvent Reported label event.
     */
    void notifyLabelEvent(LabelEvent labelEvent);

    /**
     * Can be implemented to receive an event when one or more ESL problems have been reported.
     */
    void notifyEslProblem();
}
