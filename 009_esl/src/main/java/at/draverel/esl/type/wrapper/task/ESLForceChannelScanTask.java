/*
 * A task that adds one required Boolean attribute, ScanAllChannels, to the shared ESLTask
 * attributes. newExample sets it to true, together with a sample label, external id and normal
 * priority.
 */
package at.draverel.esl.type.wrapper.task;

import at.draverel.esl.updatetask.TaskPriority;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ForceChannelScanTask")
@XmlRootElement(name = "ForceChannelScanTask")
public class ESLForceChannelScanTask extends ESLTask {

    /**
     * Declared as Boolean rather than boolean, so an absent attribute stays null instead of
     * defaulting to false.
     */
    @XmlAttribute(required = true)
    public Boolean ScanAllChannels;

    public static ESLForceChannelScanTask newExample() {
        ESLForceChannelScanTask eslForceChannelScanTask = new ESLForceChannelScanTask();

        eslForceChannelScanTask.LabelId = "B1001C4A";
        eslForceChannelScanTask.ExternalId = 4711L;
        eslForceChannelScanTask.TaskPriority = at.draverel.esl.updatetask.TaskPriority.NORMAL;
        eslForceChannelScanTask.ScanAllChannels = true;

        return eslForceChannelScanTask;
    }

}
