/*
 * Maintenance task that registers a label with an optional PIN and a set of tags. getData packs
 * both into one "pin:tags" string, with the PIN in Base64 and the tags formatted by TagUtils. The
 * static parse helpers split such a string back apart when a task is rebuilt from stored data.
 */
package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.TagUtils;
import at.draverel.esl.core.security.Pin;
import at.draverel.esl.updatetask.TaskPriority;

import com.google.common.base.Strings;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class RegisterLabelTask extends LabelMaintenanceTask {

    private final Pin pin;
    private final Set<String> tags;

    public RegisterLabelTask(LabelId labelId, Pin pin, Set<String> tags, long externalId, boolean replaceWaitingTasks) {
        super(labelId, TaskPriority.NORMAL, externalId, replaceWaitingTasks);
        this.pin = pin;
        // The tags are copied, so later changes to the caller's set do not reach the task; a null
        // set throws here.
        this.tags = new HashSet<>(tags);
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.REGISTER_LABEL;
    }

    @Override
    public String getData() {
        // Null data stands for "no PIN and no tags". With tags but no PIN, the string starts with
        // ":".
        if ((pin == null) && tags.isEmpty()) {
            return null;
        }
        return (pin != null ? pin.toBase64() : "") + ":" + TagUtils.toString(tags);
    }

    public Pin getPin() {
        return pin;
    }

    public Set<String> getTags() {
        return Collections.unmodifiableSet(tags);
    }

    public static Set<String> parseTagsFromData(String data) {
        if (Strings.isNullOrEmpty(data)) {
            return Collections.emptySet();
        }
        // substringAfter returns "" when there is no ":", so a string without a colon yields the
        // tags parsed from an empty string.
        return TagUtils.parse(StringUtils.substringAfter(data, ":"));
    }

    public static Pin parsePinFromData(String data) {
        if (Strings.isNullOrEmpty(data)) {
            return null;
        }
        // substringBefore returns the whole string when there is no ":", so such a string is read
        // entirely as a Base64 PIN; an empty part before ":" gives a null PIN.
        return parsePinFromPinSubstring(StringUtils.substringBefore(data, ":"));
    }

    private static Pin parsePinFromPinSubstring(String data) {
        if (Strings.isNullOrEmpty(data)) {
            return null;
        }
        return Pin.fromBase64(data);
    }

}
