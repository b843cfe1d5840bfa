package at.draverel.esl.server;

import at.draverel.esl.update.Update;

/**
 * Decides whether an update must queue behind other sequential updates for the same label.
 */
public class UpdateExecutionStrategy {

    public enum ExecutionAction {
        /** Update can be sent concurrently to other updates for the same label.
         */
        CONCURRENT,

        /** Update has to wait until all sequential updates to this label are finished.
         */
        SEQUENTIAL;

        public boolean isSequential(){
            return this==SEQUENTIAL;
        }
        public boolean isConcurrent(){
            return this==CONCURRENT;
        }
    }

    public ExecutionAction getAction(Update update){
        switch (update.getTaskType()){
            case AUX_PAGE:
                return ExecutionAction.CONCURRENT;
            case FORCE_CHANNEL_SCAN:
                return ExecutionAction.CONCURRENT;
            case GET_CONFIG:
                return ExecutionAction.CONCURRENT;
            case PING:
                return ExecutionAction.CONCURRENT;

            case QUERY_COUNTER:
                return ExecutionAction.CONCURRENT;
            case QUERY_SENSOR:
                return ExecutionAction.CONCURRENT;

            // Every task type not listed above, including new ones, is sequential by default.
            default:
                return ExecutionAction.SEQUENTIAL;
        }
    }
}
