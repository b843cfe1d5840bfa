/*
 * Builds the command that switches a label to a page for a time; its two data bytes are the page
 * index and a packed duration code found in the switch-page timeout table.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.accesspoint.serial.FrameOutputStream;
import at.draverel.esl.core.labeltype.LabelLookupTables;
import at.draverel.esl.updatetask.SwitchPageUpdateTask;
import at.draverel.toolkit.firmware.LabelLookupTable;

import java.io.IOException;

public class SwitchPageCommand extends CommittedCommand<SwitchPageUpdateTask> {

    public static final int COMMAND_ID = 0x02;

    public SwitchPageCommand(SwitchPageUpdateTask updateTask) {
        super(COMMAND_ID, updateTask, null);
    }

    @Override
    protected void writeCommandData(FrameOutputStream serialStream) throws IOException {
        SwitchPageUpdateTask updateTask = getUpdateTask();
        serialStream.writeByte(updateTask.getPage().getPageIndex());
        serialStream.writeByte(getClosestDuration());
    }

    /**
     * The requested minutes rarely match a table entry exactly, so the nearest entry's base and
     * step indices are what get encoded.
     */
    private int getClosestDuration() {
        LabelLookupTable lookupTable = LabelLookupTables.SWITCH_PAGE_TIMEOUT.getLookupTable();
        LabelLookupTable.LookupTableIndex closestIndex = lookupTable.findClosestMatch(getUpdateTask().getDurationInMinutes());
        // Base index goes in bits 3–4 and step index in bits 0–2, with each masked to its width;
        // for example, base 2 and step 5 give (2 << 3) | 5 = 21.
        int data = (closestIndex.getBaseIndex() & 0x3) << 3;
        data |= closestIndex.getStepIndex() & 0x7;
        return data;
    }

    @Override
    public String toString() {
        int page = getUpdateTask().getPage().getPageIndex();
        int duration = getUpdateTask().getDurationInMinutes();
        return String.format("SWITCH_PAGE %s, page=%d, durationInMinutes=%d", getAddress(), page, duration);
    }
}
