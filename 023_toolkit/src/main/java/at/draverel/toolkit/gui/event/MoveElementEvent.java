package at.draverel.toolkit.gui.event;

/**
 * Fired when the user uses the arrow keys to move the selected element to a different location.
 */
public class MoveElementEvent implements Event {

    /**
     * The fieldID of the element that should be moved
     */
    private final int fieldId;

    /**
     * The direction the element should be moved to
     */
    private final MoveDirection direction;


    /**
     * The event holds no distance. MoveDirection.getTransformation takes the distance as a
     * separate argument.
     */
    public MoveElementEvent(int fieldId, MoveDirection direction) {
        this.fieldId = fieldId;
        this.direction = direction;
    }

    public int getFieldId() {
        return fieldId;
    }

    public MoveDirection getDirection() {
        return direction;
    }



}
