/*
 * An update configuration built from a list of LabelUpdate objects. createTasks joins the tasks
 * each update generates, in list order. getLabelFilter combines the base restrictions with every
 * non-null filter of the updates, and a label passes only if all of them accept it. Because
 * generateTasks calls getLabelFilter, this combined filter decides which labels reach createTasks.
 * hasRestrictions and toString also take the updates into account.
 */
package at.draverel.esl.tools.config;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.processing.SimpleESLServerProcessing;
import at.draverel.esl.tools.config.update.LabelUpdate;
import at.draverel.esl.tools.config.wizard.ExecutableUpdate;
import at.draverel.toolkit.Range;
import at.draverel.toolkit.RequiredVersion;
import at.draverel.toolkit.Version;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class UpdateConfiguration extends AbstractUpdateConfiguration {
    private final Collection<LabelUpdate> updates;

    public UpdateConfiguration(Collection<LabelType> validTypes, Collection<Range<LabelId>> validRanges, RequiredVersion requiredVersion, Collection<LabelUpdate> updates) {
        super(validTypes, validRanges, requiredVersion);
        this.updates = updates;
    }

    @Override
    protected Collection<ExecutableUpdate> createTasks(Collection<LabelId> labels, SimpleESLServerProcessing processing) {
        Collection<ExecutableUpdate> tasks = new ArrayList<ExecutableUpdate>();
        for (final LabelUpdate update : updates) {
            Collection<ExecutableUpdate> currentTasks = new ArrayList<ExecutableUpdate>();
            // Every update receives the same filtered label collection.
            currentTasks.addAll(update.generateTasks(labels, processing));
            tasks.addAll(currentTasks);
        }
        return tasks;
    }

    public Collection<LabelUpdate> getUpdates() {
        return updates;
    }

    @Override
    public LabelFilter getLabelFilter() {
        final LabelFilter labelFilter = super.getLabelFilter();
        // A HashSet has no defined order, so the filters are checked in arbitrary order; the first
        // rejection ends the check.
        final Collection<LabelFilter> filters = new HashSet<LabelFilter>();
        filters.add(labelFilter);
        for (LabelUpdate update : updates) {
            LabelFilter subFilter = update.getLabelFilter();
            if (subFilter != null) {
                filters.add(subFilter);
            }
        }
        return new LabelFilter() {
            @Override
            public boolean isApplicable(Version version) {
                // Logical AND: returns false as soon as one filter rejects the version, and true
                // only if all accept it.
                for (final LabelFilter filter : filters) {
                    if (!filter.isApplicable(version)) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public boolean isApplicable(LabelId labelId) {
                for (final LabelFilter filter : filters) {
                    if (!filter.isApplicable(labelId)) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public boolean isApplicable(PowerStatus powerStatus) {
                for (final LabelFilter filter : filters) {
                    if (!filter.isApplicable(powerStatus)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    @Override
    public boolean hasRestrictions() {
        boolean restrictions = super.hasRestrictions();
        for (LabelUpdate update : updates) {
            // One update with a filter is enough to report restrictions, even when the base class
            // has none.
            if (update.getLabelFilter() != null) {
                return true;
            }
        }
        return restrictions;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        for (LabelUpdate update : updates) {
            builder.append("Update: ").append(update.toString()).append("\n");
        }
        // The update lines come first, then the base class restriction summary.
        builder.append(super.toString());
        return builder.toString();
    }
}
