/*
 * Builds a label configuration update whose task list starts empty and gets one firmware task per
 * call to updateTasks, each carrying its firmware image in memory.
 */
package at.draverel.esl.tools.config.wizard;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.firmware.MemoryFirmwareSource;
import at.draverel.esl.tasks.FirmwareTask;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.toolkit.firmware.Firmware;

import java.util.ArrayList;

public class ConditionalFirmwareConfigurationUpdate extends LabelConfigurationUpdate {

    public ConditionalFirmwareConfigurationUpdate(String description, boolean proceedIfFailed) {
        super(description, new ArrayList<>(), proceedIfFailed);
    }

    /**
     * Appends to the task list the superclass counts, so each call raises the number of results
     * isFinished waits for.
     */
    public void updateTasks(LabelId labelId, Firmware firmware) {
        taskCollection.add(new FirmwareTask(labelId, TaskPriority.DEFAULT, 0L, true, new MemoryFirmwareSource(
                firmware.getFirmwareImage())));
    }
}
