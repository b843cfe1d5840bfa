/*
 * Lists the kinds of sync packet with the numeric id each carries; EMPTY and INVALID share id 0.
 */
package at.draverel.esl.accesspoint.command;

public enum SyncCommandType {
    EMPTY(0),
    INVALID(0),
    DATA_INIT(4),
    DATA(8),
    COMMAND_LIST(12);

    private final int id;

    SyncCommandType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }

    public boolean isValid() {
        return this != INVALID;
    }

    public boolean isDataInit() {
        return this == DATA_INIT;
    }

    public boolean isData() {
        return this == DATA;
    }

    public boolean isCommandList() {
        return this == COMMAND_LIST;
    }

    /**
     * Join requests, like events, are allowed only for COMMAND_LIST and EMPTY.
     */
    public boolean isJoinRequestAllowed() {
        return this == COMMAND_LIST || this == EMPTY;
    }

    public boolean isEventAllowed() {
        return this == COMMAND_LIST || this == EMPTY;
    }

    /**
     * Returns the first constant whose id matches, so 0 always resolves to EMPTY and never to
     * INVALID, and an id with no match returns null.
     */
    public static SyncCommandType fromId(int id) {
        for (SyncCommandType type : SyncCommandType.values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
