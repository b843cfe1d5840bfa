/*
 * Decides per slot whether a join request may be accepted.
 */
package at.draverel.esl.accesspoint;

public interface RequestAllowanceEvaluator {

    /**
     * Default evaluator that accepts join requests in every slot.
     */
    public static final RequestAllowanceEvaluator ALLOW_JOIN_REQUESTS = new RequestAllowanceEvaluator() {

        @Override
        public boolean isJoinRequestAllowed(SlotId slotId) {
            return true;
        }
    };

    public boolean isJoinRequestAllowed(SlotId slotId);
}
