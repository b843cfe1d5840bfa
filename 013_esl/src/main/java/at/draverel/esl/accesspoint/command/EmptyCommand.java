/*
 * A placeholder command with id 0, an undefined address and no key, shared through INSTANCE and
 * printed as EMPTY.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.wireless.Address;

public class EmptyCommand extends TransmissionCommand {
    public static TransmissionCommand INSTANCE = new EmptyCommand();

    public static final int COMMAND_ID = 0;

    public EmptyCommand() {
        super(COMMAND_ID, Address.UNDEFINED, null);
    }

    @Override
    public String toString() {
        return "EMPTY";
    }
}
