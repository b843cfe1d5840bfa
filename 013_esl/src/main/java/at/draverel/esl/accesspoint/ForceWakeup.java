/*
 * Pairs a data command with a sleep length in slots; the address is read from the command, so the
 * two always agree. It holds values only and checks nothing.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.accesspoint.command.DataCommand;
import at.draverel.esl.wireless.Address;

public class ForceWakeup {

    private final DataCommand dataCommand;
    private final int slotsToSleep;

    public ForceWakeup(final DataCommand dataCommand, final int slotsToSleep) {
        this.dataCommand = dataCommand;
        this.slotsToSleep = slotsToSleep;
    }

    public Address getAddress() {
        return dataCommand.getAddress();
    }

    public DataCommand getDataCommand() {
        return dataCommand;
    }

    public int getSlotsToSleep() {
        return slotsToSleep;
    }
}
