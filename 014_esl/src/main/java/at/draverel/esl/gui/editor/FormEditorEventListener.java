package at.draverel.esl.gui.editor;

/**
 * Callback told whether an editor's content passed validation after a change.
 */
public interface FormEditorEventListener {
	void contentValid();
	void contentInvalid();
}
