/*
 * Lists connection states with display text; NOT_CONNECTED's text is DISCONNECTED rather than its
 * constant name.
 */
package at.draverel.esl.accesspoint;

public enum ChannelStatus {
    CONNECTED("CONNECTED"), NOT_CONNECTED("DISCONNECTED");

    private final String text;

    ChannelStatus(final String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
