/*
 * Callback interface through which a finished update's UpdateResult is handed to a listener.
 */
package at.draverel.esl.core;

import at.draverel.esl.type.UpdateResult;

public interface UpdateResultListener {

    void updateFinished(UpdateResult updateResult);

}
