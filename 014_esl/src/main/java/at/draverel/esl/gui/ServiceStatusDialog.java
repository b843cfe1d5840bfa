/*
 * Builds and shows a dialog listing service status properties as name and value rows, all inside
 * the constructor. The table is filled from the provider once on opening. Pressing F5 while the
 * table has keyboard focus queries the provider again and pushes the result into the model. The OK
 * button, the Escape listener and the window close control all end by disposing the dialog.
 */
package at.draverel.esl.gui;

import at.draverel.esl.core.ServiceStatusProvider;
import at.draverel.toolkit.gui.GUIUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;

public class ServiceStatusDialog {

    @SuppressWarnings("serial")
    public ServiceStatusDialog(ServiceStatusProvider serviceStatusProvider, JFrame parentFrame) {
        JDialog dialog = new ESLDialog(parentFrame, "Service Status", true);
        dialog.setLayout(new BorderLayout());
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // An action listener that disposes and closes the dialog.
        ActionListener closeListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                dialog.dispose();
            }
        };

        final ServiceStatusTableModel model = new ServiceStatusTableModel(serviceStatusProvider.getServiceStatus());

        JTable table = new JTable(model);
        table.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F5) {
                    model.update(serviceStatusProvider.getServiceStatus());
                }
            }
        });

        // Button for closing.
        JButton okButton = new JButton("OK");
        // The button cannot take focus, so keyboard focus stays on the table where F5 is handled;
        // Enter still triggers the button because it is the default button.
        okButton.setFocusable(false);
        okButton.addActionListener(closeListener);
        GUIUtils.addEscapeListener(dialog, closeListener);

        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(okButton);

        dialog.add(new JScrollPane(table), BorderLayout.CENTER);
        dialog.add(buttonPanel, BorderLayout.SOUTH);

        dialog.getRootPane().setDefaultButton(okButton);

        // Through pack, the preferred size opens the dialog at 400 by 500, and the minimum size
        // stops it shrinking below 100 by 100.
        dialog.setMinimumSize(new Dimension(100, 100));
        dialog.setPreferredSize(new Dimension(400, 500));
        dialog.pack();

        dialog.setLocationRelativeTo(parentFrame);
        dialog.setVisible(true);
    }

}
