/*
 * Wakeup command for the address in a ForceWakeup, with no key; the data is the slots-to-sleep
 * count as one 16-bit word, printed as +n.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.accesspoint.ForceWakeup;
import at.draverel.esl.accesspoint.serial.FrameOutputStream;

import java.io.IOException;

public class ForceWakeupCommand extends TransmissionCommand {
    public static final int COMMAND_ID = 0x0B;

    private final int slotsToSleep;

    public ForceWakeupCommand(ForceWakeup forceWakeup) {
        super(COMMAND_ID, forceWakeup.getAddress(), null);
        this.slotsToSleep = forceWakeup.getSlotsToSleep();
    }

    public int getSlotsToSleep() {
        return slotsToSleep;
    }

    @Override
    protected void writeCommandData(FrameOutputStream serialStream) throws IOException {
        serialStream.writeWord(slotsToSleep);
    }

    @Override
    public String toString() {
        return String.format("WAKEUP %s +%d", getAddress(), slotsToSleep);
    }
}
