/*
 * Shows a ConnectionStatus as a raised, centered label whose colors follow the state: black on
 * green when online, white on red when offline, and black on cyan otherwise.
 */
package at.draverel.esl.gui;

import at.draverel.esl.core.ConnectionStatus;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class ConnectionStatusLabel extends JLabel {

    public ConnectionStatusLabel(ConnectionStatus status) {

        setBorder(BorderFactory.createRaisedBevelBorder());
        setHorizontalAlignment(CENTER);
        // A JLabel is transparent by default, so the background colors would not be painted
        // without this call.
        setOpaque(true);
        setStatus(status);
    }

    /**
     * Can be called again later to update text and colors. A null status throws a
     * NullPointerException at toString.
     */
    public void setStatus(ConnectionStatus status) {

        setText(status.toString());

        if (status.isOnline()) {
            setForeground(Color.BLACK);
            setBackground(Color.GREEN);
        } else if (status.isOffline()) {
            setForeground(Color.WHITE);
            setBackground(Color.RED);
        } else {
            setForeground(Color.BLACK);
            setBackground(Color.CYAN);
        }
    }
}
