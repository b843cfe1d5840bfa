/*
 * Message drawn in red in the message list while not selected; selected rows keep the list's
 * selection colors.
 */
package at.draverel.esl.gui.userinfo;

import java.awt.Color;

import javax.swing.JLabel;

import org.joda.time.format.DateTimeFormatter;

public class ErrorMessage extends InfoMessage {

    public ErrorMessage(String message, Object... args) {
        super(message, args);
    }

    @Override
    public void formatLabel(JLabel label, boolean isSelected, DateTimeFormatter formatter) {
        super.formatLabel(label, isSelected, formatter);
        if (!isSelected) {
            label.setForeground(Color.RED);
        }
    }

}
