/*
 * Builds and shows a modal about box entirely inside its constructor. An optional logo goes at the
 * top, a line with name, version and build goes in the center, and an OK button goes at the
 * bottom. Clicking OK, pressing Esc and pressing Enter all end up disposing the dialog. The
 * constructor ends with setVisible(true) on a modal dialog, so it returns only after the dialog is
 * closed.
 */
package at.draverel.esl.gui;

import at.draverel.toolkit.Version;
import at.draverel.toolkit.gui.GUIUtils;
import at.draverel.toolkit.image.BufferedImagePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AboutDialog {

    private static final String COMPANY_LOGO = "/images/welrilix.png";

    public AboutDialog(JFrame parentFrame, String applicationName, Version version) throws IOException, URISyntaxException {

        // The dialog is declared final so that the anonymous close listener below can capture it.
        final JDialog dialog = new ESLDialog(parentFrame, "About " + applicationName, true);

        dialog.setLayout(new BorderLayout());
        dialog.setResizable(false);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.getContentPane().setBackground(Color.WHITE);

        // A single listener is shared by the OK button and the Esc key binding, so both close the
        // dialog the same way.
        ActionListener closeListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                dialog.dispose();
            }
        };

        JButton okButton = new JButton("OK");
        // The button takes no keyboard focus, but Enter still triggers it because it becomes the
        // root pane's default button further down.
        okButton.setFocusable(false);
        okButton.addActionListener(closeListener);

        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(okButton);

        // close the window on ESC
        GUIUtils.addEscapeListener(dialog, closeListener);

        JPanel infoPanel = new JPanel(new FlowLayout());
        infoPanel.setBackground(Color.WHITE);
        infoPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY));
        // The version is formatted with toString and the build with %d, giving text such as "Tool,
        // Version 1.2 (Build 45)".
        infoPanel.add(new JLabel(String.format("%s, Version %s (Build %d)", applicationName, version, version.getBuild())));

        InputStream logoStream = AboutDialog.class.getResourceAsStream(COMPANY_LOGO);

        // When the logo resource is absent, the NORTH area is simply left empty and the dialog
        // still opens.
        if (logoStream != null) {
            BufferedImage logo;
            try {
                logo = ImageIO.read(logoStream);
            } finally {
                // The stream is closed even if ImageIO.read throws. That IOException propagates
                // out of the constructor.
                logoStream.close();
            }
            BufferedImagePanel imagePanel = new BufferedImagePanel(logo, 1.0, 10, Color.WHITE);
            dialog.add(imagePanel, BorderLayout.NORTH);
        }

        dialog.add(infoPanel, BorderLayout.CENTER);
        dialog.add(buttonPanel, BorderLayout.SOUTH);
        dialog.getRootPane().setDefaultButton(okButton);

        // Packing happens after every component has been added, so the fixed-size dialog fits its
        // contents. It is then centered over the parent frame.
        dialog.pack();
        dialog.setLocationRelativeTo(parentFrame);
        dialog.setVisible(true);
    }
}
