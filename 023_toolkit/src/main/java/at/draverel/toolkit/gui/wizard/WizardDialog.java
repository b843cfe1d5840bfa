/*
 * Modal dialog that steps the user through the panels of a WizardModel, shown one at a time in a
 * CardLayout keyed by each panel's identifier. The model's index decides which panel is current;
 * onNextButton and onPreviousButton move it and then refresh the buttons. The data map is handed
 * to each panel and merged with what the panel returns. Panels report input validity through
 * validated, which toggles Next. Because the dialog is modal, the constructor blocks in
 * setVisible(true) until the dialog is hidden.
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

	private JButton previousButton, nextButton, cancelButton;

	private CardLayout cardLayout;

	private JPanel mainPanel;

	/**
	 * Shared wizard data; panel results are merged in with putAll, so later keys overwrite earlier
	 * ones.
	 */
	private Map<String, Object> data;

	private final WizardModel model;
	
	public WizardDialog(final JFrame owner, final String title,
			final WizardModel model) {
		// Starts with an empty map and shows the first panel without auto-proceeding.
		this(owner, title, model, new HashMap<String, Object>(), false);
	}

	public WizardDialog(final JFrame owner, final String title,
			final WizardModel model, final Map<String, Object> data,
			final boolean autoProceedOnStart) {
		super(owner);

		this.model = model;

		this.setModal(true);
		this.setTitle(title);
		this.setLayout(new BorderLayout());
		this.data = data;

		// Closing the window goes through onCancelButton, so the current panel can veto it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent e) {
				WizardDialog.this.onCancelButton();
			}
		});

		final JPanel buttonPanel = new JPanel(new FlowLayout());

		this.previousButton = new JButton("Previous");
		this.previousButton.setEnabled(false);
		this.previousButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				WizardDialog.this.onPreviousButton();
			}
		});
		buttonPanel.add(this.previousButton);

		this.nextButton = new JButton("Next");
		this.nextButton.setEnabled(false);
		this.nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				WizardDialog.this.onNextButton();
			}
		});
		buttonPanel.add(this.nextButton);

		this.cancelButton = new JButton("Cancel");
		this.cancelButton.setEnabled(false);
		this.cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				WizardDialog.this.onCancelButton();
			}
		});
		buttonPanel.add(this.cancelButton);

		this.add(buttonPanel, BorderLayout.SOUTH);

		this.mainPanel = new JPanel();
		this.cardLayout = new CardLayout();
		this.mainPanel.setLayout(this.cardLayout);

		// Every panel is added up front; CardLayout finds cards by name, so identifiers must be
		// unique.
		for (final WizardPanel panel : model.getPanels()) {
			this.mainPanel.add(panel.getPanel(), panel.getIdentifier());
		}

		this.add(this.mainPanel, BorderLayout.CENTER);

		this.registerEscapeKeyAction();
		getRootPane().setDefaultButton(this.nextButton);

		this.setPreferredSize(new Dimension(600, 600));

		this.pack();
		this.setLocationRelativeTo(owner);

		if (autoProceedOnStart) {
			// Calls onNextButton until it returns false, that is until a panel cannot proceed or
			// its proceed returns null, or until the last panel is shown.
			while (this.model.hasNextWizard() && this.onNextButton()) {
				// proceed until no wizard panel can be interacted with.
			}
		} else {
			// The index is still -1, so there is no current panel; onNextButton skips canProceed
			// and proceed and just shows the first panel.
			this.changeToNextWizard();
		}

		this.setVisible(true);

	}

	/**
	 * Hiding the dialog also disposes the owner frame, so finishing or cancelling closes the owner
	 * window too.
	 */
	@Override
	public void setVisible(final boolean visible) {
		super.setVisible(visible);
		if (!visible) {
			((JFrame) getParent()).dispose();
		}
	}

	private void changeToNextWizard() {
		this.onNextButton();
	}

	/**
	 * A false return from the panel's onCancel keeps the dialog open; before any panel is shown,
	 * the dialog closes at once.
	 */
	protected void onCancelButton() {
		if (this.model.hasCurrentPanel()) {
			if (this.model.getCurrentPanel().onCancel()) {
				this.setVisible(false);
			}
		} else {
			this.setVisible(false);
		}
	}

	/**
	 * Returns false, leaving data unchanged, when the current panel refuses (canProceed is false
	 * or proceed returns null); otherwise returns true after moving on or finishing. getNextPanel
	 * advances the model's index, so getCurrentPanel afterwards refers to the new panel.
	 */
	protected boolean onNextButton() {
		if (this.model.hasCurrentPanel()
				&& !this.model.getCurrentPanel().canProceed()) {
			return false;
		}

		if (this.model.hasCurrentPanel()) {
			/* current panel can proceed, let's do it. */
			final Map<String, Object> newData = this.model.getCurrentPanel()
					.proceed(this.data);

			if (newData == null) {
				return false;
			}

			this.data.putAll(newData);
		}

		if (this.model.hasNextWizard()) {
			this.cardLayout.show(this.mainPanel, this.model.getNextPanel()
					.getIdentifier());
			this.updateButtons(true, this.model.getCurrentPanel().canProceed(),
					this.model.hasPreviousWizard()
							&& this.model.getCurrentPanel().canPrevious());
			this.model.getCurrentPanel().wizardWillBeShown(this.data, this,
					this);
			// hasNextWizard is checked after moving, so the last panel shows Finish.
			this.changeProceedButtonText(this.model.hasNextWizard() ? "Next"
					: "Finish");
		} else {
			finishWizard();
		}

		return true;
	}

	private void finishWizard() {
		this.setVisible(false);
	}

	/**
	 * Merges the result of onPrevious into data, then moves back one panel; does nothing on the
	 * first panel or when the panel disallows going back.
	 */
	protected void onPreviousButton() {
		if (this.model.hasPreviousWizard()
				&& this.model.getCurrentPanel().canPrevious()) {
			this.data.putAll(this.model.getCurrentPanel().onPrevious(this.data));

			this.cardLayout.show(this.mainPanel, this.model
					.getPreviousPanel().getIdentifier());
			this.updateButtons(true, this.model.getCurrentPanel().canProceed(),
					this.model.hasPreviousWizard()
							&& this.model.getCurrentPanel().canPrevious());

			this.model.getCurrentPanel().wizardWillBeShown(this.data, this,
					this);
			changeProceedButtonText(this.model.hasNextWizard() ? "Next"
					: "Finish");
		}
	}

	public void changeProceedButtonText(final String text) {
		// Queued on the event thread, so the change applies after the current event finishes.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				WizardDialog.this.nextButton.setText(text);
				WizardDialog.this.nextButton.requestFocus();
			}
		});
	}

	public void updateButtons(final boolean cancelEnabled,
			final boolean nextEnabled, final boolean previousEnabled) {
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				WizardDialog.this.cancelButton.setEnabled(cancelEnabled);
				WizardDialog.this.nextButton.setEnabled(nextEnabled);
				WizardDialog.this.previousButton.setEnabled(previousEnabled);
			}
		});
	}

	public Map<String, Object> getData() {
		return this.data;
	}

	public void validated(final boolean passed) {
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				WizardDialog.this.nextButton.setEnabled(passed);
			}
		});
	}

	private void registerEscapeKeyAction() {
		getRootPane().registerKeyboardAction(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				WizardDialog.this.onCancelButton();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/**
	 * Runs onNextButton later on the event thread, so a panel can call it from within its own
	 * callbacks.
	 */
	public void forceProceed() {
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				WizardDialog.this.onNextButton();
			}
		});
	}

	/**
	 * Sets the index back to -1 and shows the first panel again; the data map keeps its contents.
	 */
	public void restartDialog() {
		this.model.reset();
		this.changeToNextWizard();
	}
	
	public void forcePrevious(){
		this.onPreviousButton();
	}

}
