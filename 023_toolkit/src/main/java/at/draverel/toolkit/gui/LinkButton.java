/*
 * Shows a label as a dark-blue, underlined HTML link on a borderless, unfocusable, left-aligned
 * button. The target URI doubles as the tooltip, and a click asks the platform's default browser
 * to open it.
 */
package at.draverel.toolkit.gui;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.JButton;
import javax.swing.SwingConstants;

public class LinkButton extends JButton
{
    public LinkButton(String label, final URI targetLink)
    {
        setText("<html><font color=\"#000099\"><u>" + label + "</u></font></html>");
        setHorizontalAlignment(SwingConstants.LEFT);
        setFocusable(false);
        setBorderPainted(false);
        setOpaque(false);
        setBackground(Color.WHITE);
        setToolTipText(targetLink.toString());

        this.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                open(targetLink);
            }
        });
    }

    private void open(URI uri)
    {
        try
        {
            // Where java.awt.Desktop is unsupported, a click does nothing. Any exception from
            // browse is swallowed, so a failed open also shows nothing to the user.
            if (Desktop.isDesktopSupported())
            {
                Desktop desktop = Desktop.getDesktop();
                desktop.browse(uri);
            }
        }
        catch (Exception ignore)
        {
        }
    }
}
