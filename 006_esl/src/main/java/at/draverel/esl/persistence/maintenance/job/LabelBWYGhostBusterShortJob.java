/*
 * Forces online labels of the configured types to switch to a configured page, repeating the push
 * a configured number of times. One SwitchPageTask is built per matching label from
 * LabelInfoDataset. Each iteration then submits the whole list as one TaskOrder through Level1 on
 * a single-thread executor, and polls that transaction's status every 5 seconds until it finishes
 * or the iteration timeout passes. Iterations run strictly in order with a fixed pause between
 * them. Failures inside the lambdas travel out wrapped in IllegalStateException and are unwrapped
 * back into JobExecutionException. Whether the short or long count and offset apply depends on
 * whether the instance is the long subclass.
 */
package at.draverel.esl.persistence.maintenance.job;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.core.labeltype.DisplayColors;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.custom.impl.Level1Implementation;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.LabelInfoDataset;
import at.draverel.esl.persistence.dataset.NoTransaction;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.persistence.record.TransactionStatusInfo;
import at.draverel.esl.tasks.SwitchPageTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.type.LabelTypeStringParser;
import at.draverel.esl.type.TaskOrder;
import at.draverel.esl.type.TaskTransaction;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.toolkit.log.ESLLogger;

import com.google.common.base.Splitter;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.stream.IntStream;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class LabelBWYGhostBusterShortJob extends AbstractESLJob {

    static ESLLogger logger = ESLLogger.getLogger(LabelBWYGhostBusterShortJob.class);

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        LabelTypeStringParser labelTypeParser = new LabelTypeStringParser();

        // An empty or missing setting yields an empty set, which isValidLabelType treats as
        // "accept every type".
        Collection<LabelType> labelTypes = parseLabelTypesFromString(Config.getGhostBustersRefreshLabelTypes(), labelTypeParser);
        Page page = Page.fromInteger(Config.getGhostBustersRefreshSwitchPage());
        int durationInMinutes = Config.getGhostBustersRefreshSwitchPageDurationInMinutes();

        // Built once and reused unchanged by every iteration, so each iteration resends the same
        // labels even if their online state changed meanwhile.
        final List<Task> switchTasks = new ArrayList<>();

        LabelInfoDataset labelInfoDataset = getLabelInfoDataset(context);
        List<LabelInfo> labelInfos = labelInfoDataset.queryAll(NoTransaction.get());
        for (LabelInfo labelInfo : labelInfos) {
            // Offline labels are skipped entirely, not just deferred.
            if (labelInfo.isOnline() && isValidLabelType(labelInfo, labelTypes)) {
                LabelId labelId = labelInfo.getLabelId();
                switchTasks.add(new SwitchPageTask(labelId, TaskPriority.LOW, 0, null, false, page, durationInMinutes));
            }
        }

        // With no matching labels, nothing is scheduled and the "finished" line is not logged.
        if (switchTasks.size() > 0) {
            final Level1Implementation level1 = getLevel1(context);

            final int numberOfIteration = getNumberOfIteration();
            final int offsetInMinutes = getOffsetBetweenIteration();
            final int iterationTimeoutInMinutes = Config.getGhostBustersRefreshIterationTimeoutInMinutes();

            // A single thread means only one iteration's transaction is in flight at a time; the
            // finally block shuts it down.
            final ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
            try {
            IntStream.rangeClosed(1, numberOfIteration)
                    .forEachOrdered(iteration -> {
                        try {
                            Future future = executorService.submit(() -> {
                                try {
                                    // Start time of this iteration, used for the timeout check.
                                    LocalDateTime then = LocalDateTime.now();
                                    String transactionTitle = String.format("Switch display of %d labels to page %s", switchTasks.size(), page);
                                    TaskOrder taskOrder = new TaskOrder(transactionTitle, 0, switchTasks);
                                    TaskTransaction taskTransaction = level1.addTasks(taskOrder);
                                    logger().info(transactionTitle);
                                    do {
                                        // Counts whole minutes only, and the check runs before
                                        // each sleep. With a timeout of 10, the loop stops at the
                                        // first check after 10 full minutes. With 0, it stops
                                        // before any status query.
                                        long minutes = ChronoUnit.MINUTES.between(then, LocalDateTime.now());
                                        if (minutes >= iterationTimeoutInMinutes) {
                                            break;
                                        }
                                        Thread.sleep(5000);
                                        DatasetQuery<TransactionStatusInfo, Long> query = level1.getQuery("transaction/status");
                                        List<TransactionStatusInfo> transStatusInfos = level1.executeQuery(query,
                                                QueryRestriction.newUnpagedSearchQuery(Long.class, taskTransaction.getId())).getRecords();
                                        // An empty status result means the transaction is not
                                        // visible yet, so polling continues; only the first record
                                        // is examined.
                                        if (transStatusInfos.size() > 0 && transStatusInfos.get(0).isFinished()) {
                                            break;
                                        }
                                    }
                                    while (true);
                                }
                                catch (InterruptedException | DatasetException exc) {
                                    logger().logException(exc);
                                    // Surfaces at future.get() as an ExecutionException whose
                                    // cause is this JobExecutionException.
                                    throw new JobExecutionException(exc);
                                }
                                return null;
                            });

                            logger().info("Waiting to the task iteration: %d finished", iteration);
                            // Polls the future every 500 ms; a failure inside the task is
                            // rethrown by get() below.
                            while (!future.isDone()) {
                                Thread.sleep(500);
                            }
                            future.get();
                            logger().info("Task iteration: %d finished", iteration);

                            // No pause after the last iteration: 3 iterations with an offset of 15
                            // give two 15-minute waits.
                            if (iteration != numberOfIteration) {
                                logger().info("Waiting %d min to start next iteration", offsetInMinutes);
                                Thread.sleep(60000 * offsetInMinutes);
                            }
                        }
                        catch (InterruptedException e) {
                            logger().logException(e);
                            // Restores the interrupt flag that catching InterruptedException
                            // cleared.
                            Thread.currentThread().interrupt();
                            throw new IllegalStateException(new JobExecutionException(e));
                        }
                        catch (ExecutionException e) {
                            // Unwraps the ExecutionException so the task's own exception becomes
                            // the cause.
                            throw new IllegalStateException(new JobExecutionException(e.getCause()));
                        }
                    });
            }
            catch (IllegalStateException e) {
                // Rethrows the JobExecutionException wrapped by the lambda; any other
                // IllegalStateException propagates unchanged.
                if (e.getCause() instanceof JobExecutionException) {
                    throw (JobExecutionException) e.getCause();
                }
                throw e;
            }
            finally {
                // shutdownNow also interrupts a polling task still running after a failure in the
                // waiting loop.
                executorService.shutdownNow();
            }
            logger().info("Job finished successfully with %d iteration", numberOfIteration);
        }
    }

    private boolean isValidLabelType(LabelInfo labelInfo, Collection<LabelType> labelTypes) {
        if (labelTypes.isEmpty()) {
            return true;
        }
        return labelTypes.contains(labelInfo.getLabelId().getLabelType());
    }

    /**
     * Splits the setting on ";". Tokens "yellow" and "red", in any case, expand to every LabelType
     * with that display colouring. Other tokens are uppercased and parsed, and null results or
     * parse exceptions drop the token silently. Splitter does not trim, so " yellow" is not
     * matched as a keyword. Example: "red;foo", where foo fails to parse, gives only the red
     * types.
     */
    private Collection<LabelType> parseLabelTypesFromString(String labelTypesString, LabelTypeStringParser labelTypeParser) {
        Collection<LabelType> types = new HashSet<>();

        if (labelTypesString != null && !labelTypesString.isEmpty()) {
            Iterable<String> splitted = Splitter.on(";").split(labelTypesString);
            for (String type : splitted) {
                if (type.equalsIgnoreCase("yellow")) {
                    types.addAll(getLabelTypesByDisplay(DisplayColors.BLACK_WHITE_YELLOW));
                    continue;
                }
                if (type.equalsIgnoreCase("red")) {
                    types.addAll(getLabelTypesByDisplay(DisplayColors.BLACK_WHITE_RED));
                    continue;
                }
                try {
                    LabelType labelType = labelTypeParser.parseLabelType(type.toUpperCase());
                    if (labelType != null) {
                        types.add(labelType);
                    }
                }
                catch (Exception ignored) {
                }
            }
        }
        return types;
    }

    private Collection<LabelType> getLabelTypesByDisplay(DisplayColors displayColors) {
        // Collections2.filter returns a filtered view; the caller's addAll copies it into the set.
        return Collections2.filter(Lists.newArrayList(LabelType.values()), labelType -> labelType.getDisplayColors() == displayColors);
    }

    private int getNumberOfIteration() {
        // The subclass check selects the long settings; otherwise the short settings apply.
        return (this instanceof LabelBWYGhostBusterLongJob)
                ? Config.getLongGhostBustersRefreshIteration()
                : Config.getShortGhostBustersRefreshIteration();
    }

    private int getOffsetBetweenIteration() {
        return (this instanceof LabelBWYGhostBusterLongJob)
                ? Config.getLongGhostBustersRefreshOffsetInMinutes()
                : Config.getShortGhostBustersRefreshOffsetInMinutes();
    }

    /**
     * Overridden by the long job so its iterations log under that class.
     */
    protected ESLLogger logger() {
        return logger;
    }
}
