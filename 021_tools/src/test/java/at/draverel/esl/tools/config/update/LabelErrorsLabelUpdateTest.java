/*
 * Feeds one update two label infos for the same label, first with error code 4 and then with 0. It
 * then checks that a ping task for that label is judged successful, so the later report replaces
 * the earlier one instead of both counting.
 */
package at.draverel.esl.tools.config.update;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.tasks.PingTask;
import at.draverel.esl.type.LabelErrors;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.toolkit.CompareOperator;

import java.util.Collections;
import java.util.HashSet;

import org.junit.Assert;
import org.junit.Test;

/**
 * A label is judged by the error code of the latest label info reported for it.
 */
public class LabelErrorsLabelUpdateTest {

    @Test
    public void testLatestInfoDecides() throws Exception {
        LabelId labelId = LabelId.fromString("B3000000");
        // One condition: the label's errors must be EQUAL to LabelErrors(0).
        LabelErrorsLabelUpdate update = new LabelErrorsLabelUpdate(Collections.singletonList(
                new LabelUpdateCondition<LabelErrors>(new LabelErrors(0), 0, CompareOperator.EQUAL)), false);

        LabelInfo before = new LabelInfo(labelId, null, new HashSet<String>());
        before.setLabelErrors(new LabelErrors(4));
        update.receivedLabelInfos(Collections.singletonList(before));
        LabelInfo after = new LabelInfo(labelId, null, new HashSet<String>());
        after.setLabelErrors(new LabelErrors(0));
        update.receivedLabelInfos(Collections.singletonList(after));

        // The ping task only names the label; with the latest info at 0 the condition holds, while
        // the first info at 4 alone would not meet it.
        Assert.assertEquals(LabelUpdateStatus.SUCCESSFUL,
                update.evaluateUpdate(new PingTask(labelId, TaskPriority.DEFAULT, 0, true), null).getStatus());
    }
}
