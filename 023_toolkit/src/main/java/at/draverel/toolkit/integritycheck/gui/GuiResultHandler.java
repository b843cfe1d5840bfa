/*
 * Adds a Swing window on top of the result handling of AbstractResultHandler. The constructor,
 * handleResult and finished may run off the event dispatch thread. Each of them hands its Swing
 * work to invokeLater. That queue runs tasks in the order they were posted, so the frame is set up
 * before the first row is added, and rows appear in the order their results arrived.
 */
package at.draverel.toolkit.integritycheck.gui;

import at.draverel.toolkit.integritycheck.AbstractResultHandler;
import at.draverel.toolkit.integritycheck.FileIntegrityResult;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Shows each result of the validation in a window, and the summary below the list when it has
 * finished. Closing the window ends the program.
 */
public class GuiResultHandler extends AbstractResultHandler {
    private final JFrame frame = new JFrame("Installation integrity check");
    private final DefaultListModel model = new DefaultListModel();
    private final JLabel summary = new JLabel("Validating...");

    public GuiResultHandler() {
        super();
        // The frame is built on the event dispatch thread; any row or summary task posted later
        // runs after this setup.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.getContentPane().add(new JScrollPane(new JList(model)), BorderLayout.CENTER);
                frame.getContentPane().add(summary, BorderLayout.SOUTH);
                frame.setSize(800, 500);
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }
        });
    }

    @Override
    public void handleResult(final FileIntegrityResult result) {
        // The base class sees the result at once, on the calling thread; only the new list row
        // waits for the event thread.
        super.handleResult(result);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                model.addElement(result.toString());
            }
        });
    }

    @Override
    public void finished() {
        // The text is built on the caller's thread, so it shows the counts as they stand when
        // finished is called; only the label update is deferred.
        final String text = String.format("Validation of %d files finished within %d milliseconds (%d valid, %d failed): %s",
                getTotalFiles(), getTimeElapsed(), getValidFiles(), getFailedFiles(), isFailed() ? "FAILED" : "SUCCESSFUL");
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                summary.setText(text);
            }
        });
    }
}
