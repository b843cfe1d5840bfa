/*
 * Runs as a scheduled Quartz job that, for each label passed in by the base collector job, asks a
 * BatteryStatusFactory which measurement tasks its classification strategy needs. The tasks are
 * then merged into a single list. The factory is cached in the job's data map, so later executions
 * that share this job detail reuse one instance.
 */
package at.draverel.esl.battery;

import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.maintenance.job.AbstractLabelDataCollectorJob;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.tasks.Task;
import at.draverel.toolkit.log.ESLLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.quartz.JobExecutionContext;

/**
 * performs regular tasks for collecting battery states
 */
public class BatteryDataCollectorJob extends AbstractLabelDataCollectorJob {

	public static final String KEY_BATTERY_STATUS_FACTORY = "batteryStatusFactory";

	static ESLLogger logger = ESLLogger.getLogger(BatteryDataCollectorJob.class);


	@Override
	protected List<Task> createTasks(Collection<LabelInfo> labels, JobExecutionContext context, Transaction<?> transaction) throws Exception {
		BatteryStatusFactory batteryStatusFactory = getBatteryStatusFactory(context);

		List<Task> tasks = new ArrayList<>();
		for (LabelInfo labelInfo : labels) {
			List<Task> labelTasks = createTasks(batteryStatusFactory, labelInfo);
			if (labelTasks != null && !labelTasks.isEmpty()) {
				tasks.addAll(labelTasks);
			}
		}
		return tasks;
	}
	
	private List<Task> createTasks(BatteryStatusFactory batteryStatusFactory, LabelInfo labelInfo) {
		return batteryStatusFactory.createTasksForLabel(labelInfo);
	}

	private BatteryStatusFactory getBatteryStatusFactory(JobExecutionContext context) {
		// The factory is created lazily on the first execution and stored under the key, so the
		// cast below finds a BatteryStatusFactory.
		if (!context.getJobDetail().getJobDataMap().containsKey(KEY_BATTERY_STATUS_FACTORY)) {
			context.getJobDetail().getJobDataMap().put(KEY_BATTERY_STATUS_FACTORY, new BatteryStatusFactory());
		}
		return (BatteryStatusFactory) context.getJobDetail().getJobDataMap().get(KEY_BATTERY_STATUS_FACTORY);
	}
	
	@Override
	protected String getTaskOrderName() {
		// The name under which the base job orders or reports the tasks it schedules.
		return "Battery Classification";
	}
}
