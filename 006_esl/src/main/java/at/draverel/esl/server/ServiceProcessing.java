/*
 * Runs three periodic jobs on the inherited task executor: an automatic display refresh, a
 * database cleanup over the update status, history and event datasets, and persistence of the
 * cached label info. The constructor stores every collaborator before createProcessingTasks
 * registers the jobs, because the cleanup job is built from those fields at once. The refresh job
 * rereads its settings from Config on each run, selects matching labels whose last refresh is old
 * enough, and hands them to the Level1Interface as one low-priority task order.
 */
package at.draverel.esl.server;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.DefaultPeriodicTasksExecutor;
import at.draverel.esl.core.ESLProcessingTask;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.labeltype.DisplayColors;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.LabelEventDataset;
import at.draverel.esl.persistence.dataset.LabelInfoDataset;
import at.draverel.esl.persistence.dataset.LabelInfoHistoryDataset;
import at.draverel.esl.persistence.dataset.UpdateStatusDataset;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.tasks.RefreshDisplayTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.type.LabelTypeStringParser;
import at.draverel.esl.type.TaskOrder;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.toolkit.InitializationException;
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

public class ServiceProcessing extends DefaultPeriodicTasksExecutor {

	static ESLLogger logger = ESLLogger.getLogger(ServiceProcessing.class);

	private final Level1Interface eslInterface;
	private final LabelInfoDataset labelInfoDataset;
	private final UpdateStatusDataset updateStatusDataset;
	private final LabelInfoHistoryDataset labelInfoHistoryDataset;
	private final LabelEventDataset labelEventDataset;

	private final LabelTypeStringParser labelTypeParser = new LabelTypeStringParser();
	private final PersistLabelInfoCache persistLabelInfoCache;

	/**
	 * Starts at construction time, so the first refresh scan happens only once more than eight
	 * hours have passed after the service is built.
	 */
	private DateTime lastDisplayRefreshCheckTime = DateTime.now();

	public ServiceProcessing(Level1Interface eslInterface,
			LabelInfoDataset labelInfoDataset,
			UpdateStatusDataset updateStatusDataset,
			LabelInfoHistoryDataset labelInfoHistoryDataset,
			LabelEventDataset labelEventDataset,
			PersistLabelInfoCache persistLabelInfoCache) throws InitializationException {
		super(false);

		this.eslInterface = eslInterface;
		this.labelInfoDataset = labelInfoDataset;
		this.updateStatusDataset = updateStatusDataset;
		this.labelInfoHistoryDataset = labelInfoHistoryDataset;
		this.labelEventDataset = labelEventDataset;
		this.persistLabelInfoCache = persistLabelInfoCache;

        createProcessingTasks();
	}

	private void createProcessingTasks() throws InitializationException {
		addProcessingTask(new ESLProcessingTask() {
			@Override
			public void run() throws Exception {
				refreshDisplays();
			}
		});

		addProcessingTask(new DatabaseCleanupProcessingTask(
				new DatabaseCleanup(
						updateStatusDataset,
						labelInfoHistoryDataset,
						labelEventDataset)));

		addProcessingTask(new PersistLabelInfoTask(persistLabelInfoCache));
	}

	/**
	 * Look for labels whose display has not been refreshed within the
	 * configured number of hours and schedule a display refresh for them.
	 *
	 * @throws DatasetException
	 */
	private void refreshDisplays() throws DatasetException {
		int refreshAfterHours = Config.getAutomaticDisplayRefreshAfterHours();
		Collection<LabelType> labelTypes = parseLabelTypesFromString(Config.getAutomaticDisplayRefreshLabelTypes());
		Collection<String> tags = parseTagsFromString(Config.getAutomaticDisplayRefreshTags());
		DateTime now = DateTime.now();
		// However often this task runs, a full scan happens at most once per eight hours, and a
		// refreshAfterHours of zero or less disables the job. Example: a scan at 00:00 makes a run
		// at 07:00 skip, while a run at 08:01 scans again.
		if (refreshAfterHours > 0 && lastDisplayRefreshCheckTime.plusHours(8).isBefore(now)) {
			lastDisplayRefreshCheckTime = now;

			List<Task> refreshTasks = new ArrayList<>();

			Collection<LabelInfo> allLabelInfos = labelInfoDataset.queryAll();
			for (LabelInfo labelInfo : allLabelInfos) {
				// A label qualifies if either configured filter matches; with no filter configured,
				// every label qualifies.
				if ((labelTypes.isEmpty() && tags.isEmpty())
						|| (!labelTypes.isEmpty() && isValidLabelType(labelInfo, labelTypes))
						|| (!tags.isEmpty() && isValidLabelTag(labelInfo, tags))) {
					DateTime lastRefreshTime = labelInfo.getLastRefreshTime();
					// Labels with no recorded refresh time are never scheduled here.
					if (lastRefreshTime != null) {
						// Example: a last refresh at 10:00 with refreshAfterHours 24 becomes due
						// once now is past 10:00 on the next day.
						DateTime refreshTime = lastRefreshTime.plusHours(refreshAfterHours);
						if (refreshTime.isBefore(now)) {
							LabelId labelId = labelInfo.getLabelId();
							refreshTasks.add(new RefreshDisplayTask(labelId, TaskPriority.LOW, 0, false));
							// Stamps the in-memory record only; this method does not write it back
							// to the dataset.
							labelInfo.setLastRefreshTime(now);
						}
					}
				}
			}

			// When no label is due, no task order is sent and nothing is logged.
			if (refreshTasks.size() > 0) {
				String transactionTitle = String.format("Refreshing display of %d labels", refreshTasks.size());
				TaskOrder taskOrder = new TaskOrder(transactionTitle, 0, refreshTasks);
				eslInterface.addTasks(taskOrder);
				logger.info(transactionTitle);
			}
		}
	}

	private boolean isValidLabelTag(LabelInfo labelInfo, Collection<String> tags) {
		if (tags.isEmpty()) {
			return true;
		}
		// True when the label carries at least one configured tag. The configured tags are
		// upper-cased during parsing but the label's tags are compared as stored, so the match is
		// case-sensitive.
		return Collections.disjoint(tags, labelInfo.getTags()) ? false : true;
	}

	private boolean isValidLabelType(LabelInfo labelInfo, Collection<LabelType> labelTypes) {
		if (labelTypes.isEmpty()) {
			return true;
		}
		return labelTypes.contains(labelInfo.getLabelId().getLabelType());
	}

	private Collection<String> parseTagsFromString(String tagsString) {
		// Tokens are upper-cased before splitting on semicolons; for example "sale;new" becomes
		// {"SALE", "NEW"}. A null setting gives an empty set, which turns the tag filter off.
		return tagsString != null ?
				Sets.newHashSet(Splitter.on(";").split(tagsString.toUpperCase())) :
				new HashSet<String>();
	}

	private Collection<LabelType> parseLabelTypesFromString(String labelTypesString) {
		Collection<LabelType> types = new HashSet<>();
		if (labelTypesString == null || labelTypesString.isEmpty()) {
			return types;
		}
		Iterable<String> splitted = Splitter.on(";").split(labelTypesString);
		for (String type : splitted) {
			// The keyword "red", in any case, expands to every label type whose display colors are
			// BLACK_WHITE_RED.
			if (type.toLowerCase().equals("red")) {
				types.addAll(getRedLabelTypes());
				continue;
			}
			try {
				// Tokens that parse to null or throw are dropped silently. If every token fails,
				// the set stays empty, and with no tags configured every label then qualifies.
				LabelType labelType = labelTypeParser.parseLabelType(type.toUpperCase());
				if (labelType != null) {
					types.add(labelType);
				}
			} catch (Exception exc) {
				// unparsable label types are skipped
			}
		}
		return types;
	}

	private Collection<LabelType> getRedLabelTypes() {
		// Collections2.filter returns a lazy view over a fresh copy of the enum values; the
		// caller's addAll copies the matches into its own set.
		return Collections2.filter(Lists.newArrayList(LabelType.values()), new Predicate<LabelType>() {
			@Override
			public boolean apply(LabelType labelType) {
				return labelType.getDisplayColors() == DisplayColors.BLACK_WHITE_RED;
			}
		});
	}

	@Override
	public void shutdown() {
		super.shutdown();
	}

	@Override
	public long getReloadTime() {
		// Multiplying by the long 1000L keeps large second values from overflowing int; for
		// example, 30 seconds gives 30000 milliseconds.
		return Config.getServerReloadSleepTimeInSeconds() * 1000L;
	}

}
