/*
 * Builds the Swing panel showing a progress bar and a read-only text output for a run of label
 * updates. The bar starts at the given current count out of the given total. updateOutput appends
 * lines and taskFinished advances the bar, both by posting work to the event dispatch thread, so
 * they can be called from other threads. onDialogClose compares the bar value with the total given
 * to the constructor to decide whether to ask before calling close. Callers embed the panel
 * through getPanel.
 */
package at.draverel.esl.tools.config.gui;

import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.tools.config.wizard.ExecutableUpdate;
import at.draverel.esl.tools.config.wizard.SendUpdateWizard;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Panel showing the progress and the output of running label updates.
 * 
 */
public class UpdatePanel {

    /**
     * The total from the constructor, which onDialogClose compares against. It is not the bar's
     * maximum, which updateTaskFinished replaces with a recomputed sum.
     */
    private final int totalTaskCount;

    private final JPanel panel;
    private final JProgressBar progressBar;
    private JTextArea outputArea;

    /**
     * The bar runs from 0 to totalTasks and starts at currentTaskCount; for example 10 and 4 show
     * 40%.
     */
    public UpdatePanel(final SendUpdateWizard updateWizard, int totalTasks, int currentTaskCount, Collection<LabelInfo> labels, JFrame mainFrame) {
        super();
        this.totalTaskCount = totalTasks;

        this.panel = new JPanel();
        this.panel.setLayout(new BorderLayout());
        this.panel.setBorder(BorderFactory.createTitledBorder("Processing label updates.."));

        JPanel innerPanel = new JPanel();
        innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.Y_AXIS));

        this.progressBar = new JProgressBar(0, totalTasks);
        this.progressBar.setValue(currentTaskCount);
        this.progressBar.setStringPainted(true);
        this.progressBar.setPreferredSize(new Dimension(500, 30));
        this.progressBar.setMaximumSize(new Dimension(500, 30));
        // Setting preferred, maximum and minimum to the same size pins the bar at 500x30, since
        // BoxLayout would otherwise stretch it up to its maximum width.
        this.progressBar.setMinimumSize(new Dimension(500, 30));
        innerPanel.add(Box.createRigidArea(new Dimension(500, 30))); // Top spacing
        innerPanel.add(this.progressBar);

        this.outputArea = new JTextArea(20, 50);
        // Uses the default label font so the output matches the surrounding text instead of the
        // text area's own default font.
        this.outputArea.setFont(new JLabel().getFont());
        this.outputArea.setEditable(false);
        innerPanel.add(Box.createRigidArea(new Dimension(500, 30))); // Spacing between progress bar and output
        innerPanel.add(new JScrollPane(this.outputArea));

        this.panel.add(innerPanel, BorderLayout.CENTER);
        this.panel.setPreferredSize(new Dimension(400, 300));
    }

    public void onDialogClose() {
        // Any value other than the total, for example 7 of 10, asks for confirmation first; Cancel
        // or closing the prompt returns without calling close.
        if(this.progressBar.getValue() != this.totalTaskCount) {
            int n = JOptionPane.showConfirmDialog(this.panel,
                    "Do you want to abort all waiting updates?", "", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
            if(n == JOptionPane.OK_OPTION) {
            	this.close();
            }
        } else
        	this.close();
    }
    
    public void close() {}

    protected void onCancelButton() {
        this.onDialogClose();
    }

	public void showDialog() {
		this.panel.setVisible(true);
	}

    /**
     * Runs later on the event dispatch thread; moving the caret to the end of the document keeps
     * the scroll pane on the newest line.
     */
    public void updateOutput(final String text) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                UpdatePanel.this.outputArea.append (text + "\n");
                UpdatePanel.this.outputArea.setCaretPosition(UpdatePanel.this.outputArea.getDocument ().getLength());
            }
        });
    }

    /**
     * The new maximum is the sum of getAllTasks sizes over all updates, so updates with 3 and 5
     * tasks give 8. The bar value grows by one per call, whichever update finished.
     */
    private void updateTaskFinished(Collection<ExecutableUpdate> updates) {
        int totalTasks = 0;
        for (ExecutableUpdate update : updates) {
        	totalTasks += update.getAllTasks().size();
        }
        final int totalTaskCount = totalTasks;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                synchronized (UpdatePanel.this.progressBar) {
                    int value = UpdatePanel.this.progressBar.getValue();
                    value++;
                    UpdatePanel.this.progressBar.setValue(value);
                    UpdatePanel.this.progressBar.setMaximum(totalTaskCount);
                    if (value == totalTaskCount) {
                    }
                }
            }
        });
    }

    public JPanel getPanel() {
		return this.panel;
	}

	/**
	 * Public entry point that only forwards to the private updater.
	 */
	public void taskFinished(Collection<ExecutableUpdate> updates) {
		updateTaskFinished(updates);
	}
}
