/*
 * Shows a modal dialog that steps through the panels of a WizardModel on a CardLayout, with
 * Previous, Next/Finish and Cancel buttons. One shared data map travels through every step: each
 * panel's proceed result is merged into it before the next card is shown, and onPrevious results
 * are merged when going back. Panels report validity through the ValidationListener callback,
 * which toggles the Next button. The constructor builds the dialog, then shows the first panel or
 * auto-advances, and finally blocks in setVisible(true) until finishing or cancelling hides the
 * dialog.
 */
package at.draverel.toolkit.gui.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class WizardDialog extends JDialog implements ValidationListener {
    private JButton previousButton;
    private JButton nextButton;
    private JButton cancelButton;

    private CardLayout cardLayout;
    private JPanel mainPanel;

    /**
     * Accumulates values across steps. It is either supplied by the caller or a fresh HashMap, and
     * getData returns this same instance, so callers see every merge.
     */
    private Map<String, Object> data;

    private final WizardModel model;

    public WizardDialog(final JFrame owner, final String title, final WizardModel model) {
        this(owner, title, model, new HashMap<String, Object>(), false);
    }

    /**
     * With autoProceedOnStart, the constructor presses Next repeatedly before the dialog appears,
     * so panels that can already proceed are passed over; the caller's map is modified in place.
     */
    public WizardDialog(final JFrame owner, final String title, final WizardModel model, final Map<String, Object> data, final boolean autoProceedOnStart) {
        super(owner);
        this.model = model;
        // Modal, so the setVisible(true) at the end of the constructor does not return until the
        // wizard is hidden.
        setModal(true);
        setTitle(title);
        setLayout(new BorderLayout());
        this.data = data;
        // Closing from the window frame goes through onCancelButton, so the current panel can veto
        // it through onCancel.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
                onCancelButton();
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout());
        //**************The Previous Button ********************
        previousButton = new JButton("Previous");
        // All buttons start disabled; the first Next handling enables them through updateButtons.
        previousButton.setEnabled(false);
        previousButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                onPreviousButton();
            }
        });
        buttonPanel.add(previousButton);
        //**************The Next Button ********************
        nextButton = new JButton("Next");
        nextButton.setEnabled(false);
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                onNextButton();
            }
        });
        buttonPanel.add(nextButton);
        //**************The Cancel Button ********************
        cancelButton = new JButton("Cancel");
        cancelButton.setEnabled(false);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                onCancelButton();
            }
        });
        buttonPanel.add(cancelButton);

        add(buttonPanel, BorderLayout.SOUTH);
        mainPanel = new JPanel();
        cardLayout = new CardLayout();
        mainPanel.setLayout(cardLayout);
        //add all the constructed wizards to the panel
        for (WizardPanel panel : model.getPanels()) {
            // Each panel becomes a card keyed by its identifier, which is the name cardLayout.show
            // uses to select it.
            mainPanel.add(panel.getPanel(), panel.getIdentifier());
        }

        add(mainPanel, BorderLayout.CENTER);
        registerEscapeKeyAction();

        getRootPane().setDefaultButton(nextButton);//Next button is the default button
        setPreferredSize(new Dimension(600, 600));
        pack();
        setLocationRelativeTo(owner);

        //proceed to the first wizard, or as far as possible when auto proceeding
        if (autoProceedOnStart) {
            // The empty body is intended. Next is pressed repeatedly and stops as soon as
            // onNextButton returns false or the last panel is shown.
            while (model.hasNextWizard() && onNextButton()) {
            }
        } else {
            // When the model has no current panel yet, this press skips the panel checks and only
            // shows the model's next panel.
            changeToNextWizard();
        }

        this.setVisible(true);//making the dialog visible
    }

    @Override
    public void setVisible(final boolean visible) {
        super.setVisible(visible);

        // Hiding the dialog, whether by finishing or by cancelling, also disposes an owning
        // JFrame.
        if (visible == false && getParent() instanceof JFrame) {
            ((JFrame) getParent()).dispose();
        }
    }

    /**
     * Changes the wizard model to the next one.
     */
    private void changeToNextWizard() {
        // The boolean result is ignored, so if the press is refused the wizard stays where it is.
        onNextButton();
    }

    protected void onCancelButton() {
        // A showing panel can refuse cancellation by returning false from onCancel; with no panel,
        // the dialog always closes.
        if (model.hasCurrentPanel()) {
            if (model.getCurrentPanel().onCancel()) {
                setVisible(false);
            }
        } else {
            setVisible(false);
        }
    }

    /**
     * @return {@code true} if the click was successful, {@code false} otherwise.
     */
    protected boolean onNextButton() {
        // These checks apply only while a panel is showing. If canProceed is false or proceed
        // returns null, the wizard stays on the current card and the method returns false, which
        // also stops the auto-proceed loop.
        if (model.hasCurrentPanel() && !model.getCurrentPanel().canProceed()) {
            return false;
        }
        if (model.hasCurrentPanel()) {
            Map<String, Object> newData = model.getCurrentPanel().proceed(data);
            if (newData == null) {
                return false;
            }
            // putAll overwrites existing keys, so a later step's value for a key replaces an
            // earlier one.
            data.putAll(newData);
        }
        if (model.hasNextWizard()) {
            cardLayout.show(mainPanel, model.getNextPanel().getIdentifier());
            // getCurrentPanel is queried after getNextPanel, so the panel just shown is treated as
            // current. Previous is enabled only if an earlier panel exists and this panel allows
            // going back.
            updateButtons(true, model.getCurrentPanel().canProceed(), model.hasPreviousWizard() && model.getCurrentPanel().canPrevious());
            // The label reads Finish when no further panel exists, and the next press on it
            // reaches finishWizard.
            changeProceedButtonText(model.hasNextWizard() ? "Next" : "Finish");
            model.getCurrentPanel().wizardWillBeShown(data, this, this);
        } else {
            // The last panel's data has already been merged, so hiding the dialog ends the wizard
            // and returns control to the constructor's caller.
            finishWizard();
        }
        return true;
    }

    private void finishWizard() {
        setVisible(false);
    }

    protected void onPreviousButton() {
        if (model.hasPreviousWizard() && model.getCurrentPanel().canPrevious()) {
            // Before the earlier card is shown, the panel being left adds its onPrevious result to
            // the shared data.
            data.putAll(model.getCurrentPanel().onPrevious(data));
            cardLayout.show(mainPanel, model.getPreviousPanel().getIdentifier());
            updateButtons(true, model.getCurrentPanel().canProceed(), model.hasPreviousWizard() && model.getCurrentPanel().canPrevious());
            changeProceedButtonText(model.hasNextWizard() ? "Next" : "Finish");
            model.getCurrentPanel().wizardWillBeShown(data, this, this);
        }
    }

    /**
     * Changes the button text of the proceed button to the one provided in {@code text}.
     *
     * @param text The new text of the proceed button.
     */
    public void changeProceedButtonText(final String text) {
        // Queued on the event thread, so the change may take effect only after the current handler
        // and wizardWillBeShown have run.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                nextButton.setText(text);
                nextButton.requestFocus();
            }
        });
    }

    /**
     * Updates the enabled state of the buttons programmatically.
     *
     * @param cancelEnabled   whether the cancel button is enabled
     * @param nextEnabled     whether the next button is enabled
     * @param previousEnabled whether the previous button is enabled
     */
    public void updateButtons(final boolean cancelEnabled, final boolean nextEnabled, final boolean previousEnabled) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                cancelButton.setEnabled(cancelEnabled);
                nextButton.setEnabled(nextEnabled);
                previousButton.setEnabled(previousEnabled);
            }
        });
    }

    public Map<String, Object> getData() {
        return data;
    }

    @Override
    public void validated(final boolean valid) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The text is read when the queued task runs. On the Finish step the button stays
                // enabled whatever the reported validity; on other steps it follows valid. A
                // validation queued after updateButtons lands later and therefore wins.
                if (nextButton.getText().equals("Finish")) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(valid);
                }
            }
        });
    }

    private void registerEscapeKeyAction() {
        getRootPane().registerKeyboardAction(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                onCancelButton();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Queued rather than called directly, so a panel callback can request a step without
     * re-entering the Next handling that is currently running.
     */
    public void forceProceed() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                onNextButton();
            }
        });
    }

    /**
     * Restarts the dialog from the beginning.
     */
    public void restartDialog() {
        // Resets the model and advances once; the data map is not cleared, so earlier answers
        // remain available to the panels.
        model.reset();
        changeToNextWizard();
    }

    /**
     * Runs synchronously on the calling thread, unlike forceProceed.
     */
    public void forcePrevious() {
        onPreviousButton();
    }
}
