/*
 * Runs a modal multi-step wizard that shows the WizardModel's panels as cards in a CardLayout,
 * with Previous, Next and Cancel buttons. A single data map is passed to every panel, and the maps
 * returned by a panel's proceed and onPrevious are merged into it. The constructor builds the UI,
 * advances once or repeatedly, and then blocks in setVisible(true) until the dialog is hidden.
 * Hiding the dialog by cancel or finish also disposes the owning frame. Button state and label
 * changes are posted through invokeLater, and panels report their validity back through validated.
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

public class WizardDialog extends JDialog implements ValidationListener
{

    private JButton previousButton;
    private JButton nextButton;
    private JButton cancelButton;
    private CardLayout cardLayout;
    private JPanel mainPanel;
    private Map<String, Object> data;
    private final WizardModel model;

    public WizardDialog(JFrame owner, String title, WizardModel model)
    {
        // Starts with an empty mutable map and without auto-advancing.
        this(owner, title, model, new HashMap<String, Object>(), false);
    }

    public WizardDialog(JFrame owner, String title, WizardModel model, Map<String, Object> data, boolean autoProceedOnStart)
    {
        super(owner);
        this.model = model;
        setModal(true);
        setTitle(title);
        setLayout(new BorderLayout());

        // The map is kept by reference, so the caller's map receives every panel's results and
        // getData returns that same map.
        this.data = data;

        // Closing the window goes through onCancelButton instead of closing directly, so the
        // current panel can refuse the cancel.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                onCancelButton();
            }
        });

        JPanel buttonPanel = new JPanel(new FlowLayout());

        previousButton = new JButton("Previous");
        // All three buttons start disabled; the first successful advance enables them through
        // updateButtons.
        previousButton.setEnabled(false);
        previousButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onPreviousButton();
            }
        });
        buttonPanel.add(previousButton);

        nextButton = new JButton("Next");
        nextButton.setEnabled(false);
        nextButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onNextButton();
            }
        });
        buttonPanel.add(nextButton);

        cancelButton = new JButton("Cancel");
        cancelButton.setEnabled(false);
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onCancelButton();
            }
        });
        buttonPanel.add(cancelButton);

        add(buttonPanel, BorderLayout.SOUTH);

        mainPanel = new JPanel();
        cardLayout = new CardLayout();
        mainPanel.setLayout(cardLayout);

        for (WizardPanel panel : model.getPanels())
        {
            // cardLayout.show later selects a card by this identifier.
            mainPanel.add(panel.getPanel(), panel.getIdentifier());
        }

        add(mainPanel, BorderLayout.CENTER);
        registerEscapeKeyAction();
        // Pressing Enter activates Next, or Finish on the last panel.
        getRootPane().setDefaultButton(nextButton);

        setPreferredSize(new Dimension(600, 600));
        pack();
        setLocationRelativeTo(owner);

        if (autoProceedOnStart)
        {
            // Keeps advancing until a panel cannot proceed, its proceed returns null or the last
            // panel is shown.
            while (model.hasNextWizard() && onNextButton())
            {
            }
        } else
        {
            // Advances once; if the model already has a current panel, its canProceed and proceed
            // checks still apply.
            changeToNextWizard();
        }

        // The dialog is modal, so the constructor does not return until the dialog is hidden.
        setVisible(true);
    }

    @Override
    public void setVisible(boolean visible)
    {
        // Every path that hides the wizard, including cancel and finish, also disposes the owning
        // frame.
        super.setVisible(visible);
        if (!visible)
        {
            ((JFrame) getParent()).dispose();
        }
    }

    private void changeToNextWizard()
    {
        onNextButton();
    }

    protected void onCancelButton()
    {
        if (model.hasCurrentPanel())
        {
            // The panel can refuse cancellation by returning false, which leaves the dialog open.
            if (model.getCurrentPanel().onCancel())
            {
                setVisible(false);
            }
        } else
        {
            setVisible(false);
        }
    }

    protected boolean onNextButton()
    {
        // Returning false keeps the current panel on screen; the auto-advance loop stops on it.
        if (model.hasCurrentPanel() && !model.getCurrentPanel().canProceed())
        {
            return false;
        }

        if (model.hasCurrentPanel())
        {
            // A null result vetoes the step; otherwise the returned entries are merged into the
            // shared map, and a key already present is overwritten.
            Map<String, Object> newData = model.getCurrentPanel().proceed(data);
            if (newData == null)
                return false;
            data.putAll(newData);
        }

        if (model.hasNextWizard())
        {
            // Previous is enabled only when an earlier panel exists and the newly shown panel
            // allows going back.
            cardLayout.show(mainPanel, model.getNextPanel().getIdentifier());
            updateButtons(true, model.getCurrentPanel().canProceed(), model.hasPreviousWizard() && model.getCurrentPanel().canPrevious());
            // The label becomes "Finish" once no later panel remains; validated relies on this
            // exact text.
            changeProceedButtonText(model.hasNextWizard() ? "Next" : "Finish");
            model.getCurrentPanel().wizardWillBeShown(data, this, this);
        } else
        {
            // With no later panel, finishing hides the dialog, which also disposes the owner.
            finishWizard();
        }
        // Returns true after finishing as well, so the auto-advance loop then ends through
        // hasNextWizard.
        return true;
    }

    private void finishWizard()
    {
        setVisible(false);
    }

    protected void onPreviousButton()
    {
        if (model.hasPreviousWizard() && model.getCurrentPanel().canPrevious())
        {
            // Whatever the panel returns from onPrevious is merged before the earlier panel is
            // shown.
            data.putAll(model.getCurrentPanel().onPrevious(data));
            cardLayout.show(mainPanel, model.getPreviousPanel().getIdentifier());
            updateButtons(true, model.getCurrentPanel().canProceed(), model.hasPreviousWizard() && model.getCurrentPanel().canPrevious());
            changeProceedButtonText(model.hasNextWizard() ? "Next" : "Finish");
            model.getCurrentPanel().wizardWillBeShown(data, this, this);
        }
    }

    public void changeProceedButtonText(final String text)
    {
        // Posted to the event thread so panels and background work can call this from any thread;
        // the update runs later, in posting order.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                nextButton.setText(text);
                nextButton.requestFocus();
            }
        });
    }

    public void updateButtons(final boolean cancelEnabled, final boolean nextEnabled, final boolean previousEnabled)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                cancelButton.setEnabled(cancelEnabled);
                nextButton.setEnabled(nextEnabled);
                previousButton.setEnabled(previousEnabled);
            }
        });
    }

    public Map<String, Object> getData()
    {
        return data;
    }

    public void validated(final boolean valid)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // On the last panel Finish stays enabled whatever validity is reported; on other
                // panels Next follows the reported validity.
                if (nextButton.getText().equals("Finish"))
                    nextButton.setEnabled(true);
                else
                    nextButton.setEnabled(valid);
            }
        });
    }

    private void registerEscapeKeyAction()
    {
        // Escape anywhere in the focused window goes through the same veto-able cancel path as the
        // Cancel button.
        getRootPane().registerKeyboardAction(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onCancelButton();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    public void forceProceed()
    {
        // The advance is deferred to the event thread, whereas forcePrevious acts at once on the
        // calling thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                onNextButton();
            }
        });

    }

    public void restartDialog()
    {
        // Resets the model and advances to show the first panel again; the data map is not
        // cleared, so earlier entries remain.
        model.reset();
        changeToNextWizard();
    }

    public void forcePrevious()
    {
        onPreviousButton();
    }

}
