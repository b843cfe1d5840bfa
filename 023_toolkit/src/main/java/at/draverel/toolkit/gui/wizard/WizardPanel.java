package at.draverel.toolkit.gui.wizard;

import java.util.Map;

import javax.swing.JPanel;

/**
 * A single panel contained within a {@link WizardModel}.
 */
public interface WizardPanel {

	/**
	 * A little string keyword, to identify this kind of panel use a unique
	 * key name to display the new panel if you can go on.
	 * 
	 * @return the identifier for this panel.
	 */
	String getIdentifier();

	/**
	 * The JPanel which is going to be shown when this wizard needs to be
	 * displayed to the view.
	 * 
	 * @return the panel of this wizard.
	 */
	JPanel getPanel();

	/**
	 * Checks if this panel can be proceeded.
	 * 
	 * @return if the next button can be pressed.
	 */
	boolean canProceed();

	/**
	 * Gets called when the wizard of this panel will be shown in the view, so
	 * there is some time to prepare all resources.
	 * 
	 * @param data
	 *            the map of all wizard information put inside this wizard.
	 * @param validationListener
	 *            a listener which needs to be informed if a data changing in
	 *            the panel occurred so the "next" button will be enabled or
	 *            disabled depending on the wizards state.
	 * 
	 * @param wizardDialog
	 *            the dialog in which this panel will be shown.
	 */
	void wizardWillBeShown(Map<String, Object> data,
			ValidationListener validationListener, WizardDialog wizardDialog);

	/**
	 * A method which gets called when the panel can proceed to the next one.
	 * 
	 * @param data
	 *            the map of all wizard information put inside this wizard.
	 * @return a map containing all new and required informations to let the
	 *         wizard go on. return <code>null</code> to cancel going to the
	 *         next wizard.
	 */
	Map<String, Object> proceed(Map<String, Object> data);

	/**
	 * Calls the first chance of getting informed for the panel to clear
	 * itself.
	 * 
	 * @return true if the canceling should cascade, false if not.
	 */
	boolean onCancel();

	/**
	 * Called when the previous button was pressed.
	 * 
	 * @param data
	 *            the data stored in the map.
	 * @return the new map to send to previous layers.
	 */
	Map<String, Object> onPrevious(Map<String, Object> data);

	/**
	 * Checks if this panel can go back to the previous one.
	 * 
	 * @return if the previous button can be pressed.
	 */
	boolean canPrevious();
}
