/*
 * Sets up an update configuration for labels with battery trouble. It passes two empty lists and a
 * null to the superclass, together with three label updates built in this order: a counter check,
 * a counter reset and a ping. The counter check applies only to labels whose power status is
 * present and bad.
 */
package at.draverel.esl.tools.config.update;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.tools.config.LabelFilter;
import at.draverel.esl.tools.config.UpdateConfiguration;
import at.draverel.esl.updatetask.LabelCounter;
import at.draverel.toolkit.CompareOperator;
import at.draverel.toolkit.Version;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class BatteryReplacementUpdate extends UpdateConfiguration {

    public BatteryReplacementUpdate() {
        super(new ArrayList<>(), new ArrayList<>(), null, createUpdates());
    }

    private static Collection<LabelUpdate> createUpdates() {
        // A raw LabelUpdateCondition is built and assigned to the typed variable, hence the
        // suppressed warnings. It compares the brownout-reset counter with 5 using GREATER_THAN.
        @SuppressWarnings({"unchecked", "rawtypes"})
        LabelUpdateCondition<LabelCounter> labelUpdateCondition =
                new LabelUpdateCondition(LabelCounter.BROWNOUT_RESETS, 5, CompareOperator.GREATER_THAN);

        CounterLabelUpdate update = new CounterLabelUpdate(Collections.<LabelUpdateCondition<LabelCounter>> singleton(
                labelUpdateCondition), new LabelFilter() {

            @Override
            public boolean isApplicable(PowerStatus powerStatus) {
                // A null power status never matches, so labels with no reported status are left
                // out.
                return powerStatus != null && powerStatus.isBad();
            }

            @Override
            public boolean isApplicable(Version version) {
                return true;
            }

            @Override
            public boolean isApplicable(LabelId label) {
                return true;
            }
        }, false);

        Collection<LabelUpdate> updates = new ArrayList<LabelUpdate>();
        updates.add(update);
        // ClearCounterLabelUpdate splits these three counters into pairs, so each label gets two
        // reset tasks: brownout and external resets first, then watchdog resets.
        updates.add(new ClearCounterLabelUpdate(Lists.newArrayList(LabelCounter.BROWNOUT_RESETS,
                LabelCounter.EXTERNAL_RESETS, LabelCounter.WATCHDOG_RESETS), false));
        updates.add(new PingLabelUpdate(false));
        return updates;
    }

}
