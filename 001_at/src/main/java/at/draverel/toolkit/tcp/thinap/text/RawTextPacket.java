package at.draverel.toolkit.tcp.thinap.text;

import java.util.ArrayList;
import java.util.List;

/**
 * A text packet as read off the line, before it is mapped to a typed packet: the first line (the
 * message kind), the Message-Type line and the header lines up to the empty line.
 */
public class RawTextPacket {

    private String messageKind;
    private String messageType;
    private final List<String> headerLines = new ArrayList<String>();

    public String getMessageKind() {
        return messageKind;
    }

    public void setMessageKind(String messageKind) {
        this.messageKind = messageKind;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public List<String> getHeaderLines() {
        return headerLines;
    }

    public void addHeaderLine(String headerLine) {
        headerLines.add(headerLine);
    }

    /**
     * A packet can only be valid once both its kind line and its Message-Type line were read.
     */
    public boolean couldBeValid() {
        return messageKind != null && messageType != null;
    }

    @Override
    public String toString() {
        return String.format("%s / %s / %s", messageKind, messageType, headerLines);
    }
}
