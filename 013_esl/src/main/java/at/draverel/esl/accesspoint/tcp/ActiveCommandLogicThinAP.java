/*
 * Tracks queued data commands against consecutive radio slots and decides, slot by slot, which
 * command is running, which has just finished and which must be dropped with an error. Commands
 * are queued with add, and then delayedProcess is called once per slot; reset clears both the
 * queue and the running command.
 */
package at.draverel.esl.accesspoint.tcp;

import at.draverel.esl.accesspoint.SlotId;
import at.draverel.esl.accesspoint.TransmissionStatus;
import at.draverel.esl.accesspoint.taskqueue.ActiveDataCommand;

import java.util.LinkedList;
import java.util.UUID;

public class ActiveCommandLogicThinAP {

    /**
     * Waiting commands in add order; only the head is ever examined, so a later command can start
     * only after all earlier ones have started or been dropped.
     */
    private final LinkedList<ActiveDataCommand> activeDataCommands = new LinkedList<>();
    private ActiveDataCommand currentCommand = null;

    public void reset() {
        activeDataCommands.clear();
        currentCommand = null;
    }

    public void add(ActiveDataCommand dataCommand) {
        activeDataCommands.add(dataCommand);
    }

    /**
     * A queued head becomes due when slotId is the slot after its own; for example, a head at slot
     * n is due on the call with slot n+1. A due command starts only if nothing is running and the
     * status is RUNNING; otherwise it is removed with NOT_STARTED or PIPELINE_HAZARD.
     */
    public CommandProcessResult delayedProcess(SlotId slotId, TransmissionStatus transmissionStatus) {

        UUID errorCommandId = null;
        CommandErrorType commandErrorType = CommandErrorType.NO_ERROR;
        ActiveDataCommand finishedCommand = null;

        if (transmissionStatus.isFinished() || transmissionStatus.isNoTransmission()) {
            finishedCommand = currentCommand;
            currentCommand = null;

            if (finishedCommand != null) {
                finishedCommand.countSlot();
            }
        }

        if (currentCommand != null) {
            currentCommand.countSlot();
        }

        if (activeDataCommands.size() > 0) {

            SlotId firstSlotId = activeDataCommands.get(0).getSlotId();

            if (slotId.equals(firstSlotId.next())) {

                if (currentCommand == null) {

                    if (transmissionStatus == TransmissionStatus.RUNNING) {
                        currentCommand = activeDataCommands.remove();

                        if (currentCommand != null) {
                            currentCommand.countSlot();
                        }
                    } else {
                        commandErrorType = CommandErrorType.NOT_STARTED;
                        errorCommandId = activeDataCommands.remove().getCommandId();
                    }
                } else {
                    commandErrorType = CommandErrorType.PIPELINE_HAZARD;
                    errorCommandId = activeDataCommands.remove().getCommandId();
                }
            }
        }

        return new CommandProcessResult(commandErrorType, errorCommandId, finishedCommand != null ? finishedCommand : currentCommand);
    }
}
