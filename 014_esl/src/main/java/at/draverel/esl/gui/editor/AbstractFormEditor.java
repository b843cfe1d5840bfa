/*
 * Base for form field editors. Each editor keeps a list of error messages and shows them by
 * tinting its component and joining them into the tooltip. Subclasses override validate(), call
 * super first to clear old errors, then call addError for each problem. contentChanged() runs
 * validate() and then tells every registered listener whether the content is valid or invalid.
 */
package at.draverel.esl.gui.editor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.UIManager;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractFormEditor<T> implements FormEditor<T> {
	protected final static Color ERROR_COLOR;
	protected final static Color NO_ERROR_COLOR_ENABLED;
	protected final static Color NO_ERROR_COLOR_DISABLED;

	/**
	 * Because this is a set, a listener registered twice is notified only once, and the
	 * notification order is unspecified.
	 */
	private final Set<FormEditorEventListener> listeners = new HashSet<>();
	private final List<String> errors = new ArrayList<>();

	private boolean canBeNull;

	static {
		ERROR_COLOR = new Color(255, 159, 159);
		// The colors come from the look and feel active when the class loads. A later
		// look-and-feel switch is not picked up.
		NO_ERROR_COLOR_ENABLED = UIManager.getColor("TextField.background");
		NO_ERROR_COLOR_DISABLED = UIManager.getColor("TextField.disabledBackground");
	}

	public void setCanBeNull(boolean canBeNull) {
		this.canBeNull = canBeNull;
	}

	public void validate() {
		clearErrors();
	}

	public boolean hasErrors() {
		return !errors.isEmpty();
	}

	public List<String> getErrors() {
		// Returns the internal list itself rather than a copy, so the next validate() or
		// clearErrors() empties it.
		return errors;
	}

	public void clearErrors() {
		errors.clear();
		JComponent editorComponent = getEditorComponent();
		// The background color depends on the enabled state, so a disabled editor regains the
		// disabled background.
		editorComponent.setBackground(
				editorComponent.isEnabled()
						? NO_ERROR_COLOR_ENABLED
						: NO_ERROR_COLOR_DISABLED);
		editorComponent.setToolTipText(null);
	}

	public void addError(String error) {
		errors.add(error);
		JComponent editorComponent = getEditorComponent();
		editorComponent.setBackground(ERROR_COLOR);
		// The tooltip shows all errors collected so far, joined with ", ".
		editorComponent.setToolTipText(StringUtils.join(errors, ", "));
	}

	public void registerEventListener(FormEditorEventListener listener) {
		listeners.add(listener);
	}

	public void unregisterEventListener(FormEditorEventListener listener) {
		listeners.remove(listener);
	}

	protected void contentChanged() {
		// validate() runs before the check, so listeners see the result for the current content
		// and not stale errors.
		validate();
		if (hasErrors())
			notifyContentInvalid();
		else
			notifyContentValid();
	}

	protected void notifyContentValid() {
		for (FormEditorEventListener listener : listeners) {
			listener.contentValid();
		}
	}

	protected void notifyContentInvalid() {
		for (FormEditorEventListener listener : listeners) {
			listener.contentInvalid();
		}
	}

	protected boolean canBeNull() {
		return canBeNull;
	}

}
