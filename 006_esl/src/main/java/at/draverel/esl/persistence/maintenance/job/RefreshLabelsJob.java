/*
 * Queues display refreshes for labels whose last refresh is older than a configured number of
 * hours. executeInternal reads three settings: the age threshold, a label-type filter and a tag
 * filter. It loads every LabelInfo without a transaction and collects a low-priority
 * RefreshDisplayTask for each label that passes the filters and is overdue. All collected tasks go
 * to the Level1 implementation as a single TaskOrder, so a run produces at most one order. A
 * threshold of zero or less makes the run do nothing: no labels are queried and no tasks are
 * queued.
 */
package at.draverel.esl.persistence.maintenance.job;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.labeltype.DisplayColors;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.custom.impl.Level1Implementation;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.LabelInfoDataset;
import at.draverel.esl.persistence.dataset.NoTransaction;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.tasks.RefreshDisplayTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.type.LabelTypeStringParser;
import at.draverel.esl.type.TaskOrder;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.toolkit.log.ESLLogger;

import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.joda.time.DateTime;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class RefreshLabelsJob extends AbstractESLJob {

    static ESLLogger logger = ESLLogger.getLogger(RefreshLabelsJob.class);

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        // Hours a label may go without a refresh; the check further down uses this value to switch
        // the whole run on or off.
        int refreshAfterHours = Config.getAutomaticDisplayRefreshAfterHours();
        LabelTypeStringParser labelTypeParser = new LabelTypeStringParser();
        // Empty when the setting is null, empty or holds no parseable type; an empty set switches
        // the type filter off.
        Collection<LabelType> labelTypes = parseLabelTypesFromString(Config.getAutomaticDisplayRefreshLabelTypes(), labelTypeParser);
        // Tags are uppercased before use; an absent setting yields an empty set, which switches
        // the tag filter off.
        Collection<String> tags = parseTagsFromString(Config.getAutomaticDisplayRefreshTags());

        // Taken once, so every label in this run is compared against the same instant and stamped
        // with it.
        DateTime now = DateTime.now();
        if (refreshAfterHours > 0) {
            List<Task> refreshTasks = new ArrayList<Task>();

            LabelInfoDataset labelInfoDataset = getLabelInfoDataset(context);
            // Loads every label record; both filters are then applied in memory, one label at a
            // time.
            List<LabelInfo> labelInfoList = labelInfoDataset.queryAll(NoTransaction.get());
            for (LabelInfo labelInfo : labelInfoList) {
                // A label is kept if it matches either the type filter or the tag filter. An empty
                // filter is ignored, and when both filters are empty every label qualifies.
                if (!(labelTypes.isEmpty() && tags.isEmpty())
                        && !(!labelTypes.isEmpty() && isValidLabelType(labelInfo, labelTypes))
                        && !(!tags.isEmpty() && isValidLabelTag(labelInfo, tags))) {
                    continue;
                }
                DateTime lastRefreshTime = labelInfo.getLastRefreshTime();
                // Labels without a timestamp are skipped, so this job never queues them.
                if (lastRefreshTime != null) {
                    DateTime refreshTime = lastRefreshTime.plusHours(refreshAfterHours);
                    // Example: with 24 hours and a last refresh yesterday at 10:00, refreshTime is
                    // 10:00 today; at 10:05 the label is queued, while at exactly 10:00 isBefore
                    // is false and it waits for a later run.
                    if (refreshTime.isBefore(now)) {
                        final LabelId labelId = labelInfo.getLabelId();
                        refreshTasks.add(new RefreshDisplayTask(labelId, TaskPriority.LOW, 0, false));
                        // Stamps the in-memory record with this run's time right after its task is
                        // queued.
                        labelInfo.setLastRefreshTime(now);
                    }
                }
            }

            // Skipping the empty case avoids handing Level1 an order with no tasks and logging a
            // count of zero.
            if (refreshTasks.size() > 0) {
                try {
                    Level1Implementation level1 = getLevel1(context);
                    String transactionTitle = String.format("Refreshing display of %d labels", refreshTasks.size());
                    // All overdue labels travel in one order whose title carries the count, e.g.
                    // "Refreshing display of 3 labels", which is also the log line.
                    TaskOrder taskOrder = new TaskOrder(transactionTitle, 0, refreshTasks);
                    level1.addTasks(taskOrder);
                    logger.info(transactionTitle);
                } catch (DatasetException exc) {
                    // executeInternal may only throw JobExecutionException, so the dataset error
                    // is wrapped to report the failed run to Quartz.
                    throw new JobExecutionException(exc);
                }
            }
        }
    }

    /**
     * True when the label carries at least one configured tag; executeInternal only calls this
     * with a non-empty set, so the shortcut is not reached from there.
     */
    private boolean isValidLabelTag(LabelInfo labelInfo, Collection<String> tags) {
        if (tags.isEmpty()) {
            return true;
        }
        return !Collections.disjoint(tags, labelInfo.getTags());
    }

    /**
     * Matches on the type held in the label's id; as with tags, an empty set would accept every
     * label.
     */
    private boolean isValidLabelType(LabelInfo labelInfo, Collection<LabelType> labelTypes) {
        if (labelTypes.isEmpty()) {
            return true;
        }
        return labelTypes.contains(labelInfo.getLabelId().getLabelType());
    }

    /**
     * Splits on ';' after uppercasing, e.g. "promo;sale" becomes {PROMO, SALE}; repeated entries
     * collapse in the set.
     */
    private Collection<String> parseTagsFromString(String tagsString) {
        return tagsString != null ? Sets.newHashSet(Splitter.on(";").split(tagsString.toUpperCase())) : new HashSet<String>();
    }

    /**
     * Each ';'-separated entry is either the keyword red, in any letter case, or a type name that
     * is parsed in upper case.
     */
    private Collection<LabelType> parseLabelTypesFromString(String labelTypesString, LabelTypeStringParser labelTypeParser) {
        Collection<LabelType> types = new HashSet<LabelType>();
        if (labelTypesString != null && !labelTypesString.isEmpty()) {
            Iterable<String> splitted = Splitter.on(";").split(labelTypesString);
            for (String type : splitted) {
                if (type.toLowerCase().equals("red")) {
                    // The keyword expands to every type whose display colors are black, white and
                    // red.
                    types.addAll(getRedLabelTypes());
                } else {
                    try {
                        // Entries the parser rejects, by exception or by returning null, are
                        // dropped, so one bad entry does not stop the others.
                        LabelType labelType = labelTypeParser.parseLabelType(type.toUpperCase());
                        if (labelType != null) {
                            types.add(labelType);
                        }
                    } catch (Exception exc) {
                        //whatever, just discard it
                    }
                }
            }
        }
        return types;
    }

    private Collection<LabelType> getRedLabelTypes() {
        // Collections2.filter returns a filtered view over a fresh list copied from all LabelType
        // values.
        Collection labelTypes = Collections2.filter(Lists.newArrayList(LabelType.values()), new Predicate<LabelType>() {
            @Override
            public boolean apply(LabelType labelType) {
                return labelType.getDisplayColors() == DisplayColors.BLACK_WHITE_RED;
            }
        });

        return labelTypes;
    }
}
