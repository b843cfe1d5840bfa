/*
 * Lists the warnings an access point can raise. Each constant wraps one MessageProblem, built once
 * with an identifier and a text. toProblem hands out that same instance on every call.
 */
package at.draverel.esl.accesspoint;

import at.draverel.toolkit.problem.MessageProblem;
import at.draverel.toolkit.problem.Problem;

public enum AccessPointProblem {
    OTHER_SYNC_DETECTED(MessageProblem.createWarning("channel-used", "Other access point on channel detected")),
    CHANNEL_OCCUPIED(MessageProblem.createWarning("channel-occupied", "Channel occupied by other application")),
    UART_COMMUNICATION(MessageProblem.createWarning("transmitter-communication",
            "High error rate during communication with transmitter"));

    private Problem problem;

    AccessPointProblem(Problem problem) {
        this.problem = problem;
    }

    public Problem toProblem() {
        return problem;
    }
}
