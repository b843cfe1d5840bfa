/*
 * Message drawn in its own warning color while not selected; selected rows keep the list's
 * selection colors, otherwise it behaves like InfoMessage.
 */
package at.draverel.esl.gui.userinfo;

import java.awt.Color;

import javax.swing.JLabel;

import org.joda.time.format.DateTimeFormatter;

public class WarningMessage extends InfoMessage {

    private static final Color COLOR = new Color(255, 63, 0);

    public WarningMessage(String message, Object... args) {
        super(message, args);
    }

    @Override
    public void formatLabel(JLabel label, boolean isSelected, DateTimeFormatter formatter) {
        super.formatLabel(label, isSelected, formatter);
        if (!isSelected) {
            label.setForeground(COLOR);
        }
    }

}
