/*
 * Timestamped message for the message list, shown as "[time] text". The text is formatted once at
 * creation. Subclasses change the label styling or execute().
 */
package at.draverel.esl.gui.userinfo;

import javax.swing.JLabel;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class InfoMessage {

    /**
     * Style "-M": no date, medium time.
     */
    private static final DateTimeFormatter DEFAULT_FORMATTER = DateTimeFormat.forStyle("-M");

    private final String message;
    private final DateTime dateTime;

    public InfoMessage(String message, Object... args) {
        // A null template becomes the text "null" and the args are ignored.
        this.message = message == null ? "null" : String.format(message, args);
        dateTime = new DateTime();
    }

    public boolean isEmpty() {
        return message.trim().isEmpty();
    }

    public void formatLabel(JLabel label, boolean isSelected, DateTimeFormatter formatter) {
        label.setText(toString(formatter));
    }

    @Override
    public String toString() {
        return toString(DEFAULT_FORMATTER);
    }

    public String toString(DateTimeFormatter formatter) {
        return String.format("[%s] %s", formatter.print(dateTime), message);
    }

    /**
     * Called on double-click in the list; does nothing here.
     */
    public void execute() {

    }

}
