/*
 * Decides, behind compile-time test switches, whether to close a connection once a delay after the
 * first accept has passed; reset clears the timing and one-shot flags.
 */
package at.draverel.esl.accesspoint.tcp;

public class TestingTcpTLS {

    private static final boolean TRIGGER_CLOSE_TEST_ENABLED = false;
    private static final boolean DISABLE_FORWARDING_TEST_ENABLED = false;

    private static final long CLOSE_CONNECTION_AFTER_X_MS = 20000;
    private static final long DO_NOT_FORWARD_AFTER_X_MS = 20000;

    /**
     * -1 means no accept yet; gotAccept sets it only then, so the first accept time is kept.
     */
    private long initialAcceptTime;
    private boolean closeTriggered;
    private boolean forwardingDisabledTriggered;


    public TestingTcpTLS() {
        reset();
    }

    public void gotAccept() {
        if(initialAcceptTime == -1) {
            initialAcceptTime = System.currentTimeMillis();
        }
    }

    public void reset() {
        initialAcceptTime = -1;
        closeTriggered = false;
        forwardingDisabledTriggered = false;
    }

    public boolean shouldConnectionBeClosed() {
        if(!TRIGGER_CLOSE_TEST_ENABLED) {
            return false;
        }
        // One-shot: the first call past 20000 ms returns true and sets closeTriggered, so later
        // calls return false until reset.
        if(!closeTriggered && System.currentTimeMillis() - initialAcceptTime > CLOSE_CONNECTION_AFTER_X_MS) {
            closeTriggered = true;
            return true;
        }
        return false;
    }

    public boolean forwardSyncsInWirelessTransmitter() {
        if(!DISABLE_FORWARDING_TEST_ENABLED) {
            return true;
        }
        return true;
    }

}
