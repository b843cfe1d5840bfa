package at.draverel.toolkit.gui.event;

/**
 * Fired whenever an element's focus state has changed.
 */
public class FocusElementEvent implements Event {

    /**
     * The fieldID of the element that should be updated or NO_ELEMENT or CANVAS.
     */
    private final int fieldId;

    /**
     * Indicates whether the given view should also be activated.
     */
    private final boolean activateView;

    /**
     * fieldId is a field id, ViewState.NO_ELEMENT (-1) or ViewState.CANVAS (-2). activateView
     * additionally asks for the view to be activated.
     */
    public FocusElementEvent(int fieldId, boolean activateView) {
        this.fieldId = fieldId;
        this.activateView = activateView;
    }

    public int getFieldId() {
        return fieldId;
    }

    public boolean isActivateView() {
        return activateView;
    }

}
