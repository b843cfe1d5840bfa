/*
 * Builds the label tasks that query the firmware details needed to pick maintenance updates. It
 * opens the repository stored under the configured temp path and walks all labels. An online label
 * that fits at least one repository firmware by type and version gets a low-priority config query
 * for extended firmware info when a candidate's condition lists SVN numbers. It gets another query
 * for the firmware checksum when a candidate lists checksums.
 */
package at.draverel.esl.persistence.maintenance.job;

import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.tasks.GetConfigTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.updatetask.LabelConfig;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.toolkit.log.ESLLogger;

import com.google.common.collect.Lists;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.quartz.JobExecutionContext;

public abstract class AbstractQueryInformationJob extends AbstractLabelDataCollectorJob
{
	static ESLLogger logger = ESLLogger.getLogger(AbstractQueryInformationJob.class);

	@SuppressWarnings("unchecked")
	@Override
	protected List< Task> createTasks(Collection<LabelInfo> labels, JobExecutionContext jobExecutionContext,
	                Transaction< ? > transaction) throws Exception
	{
		JobConnectorConfiguration connectorConfiguration = getConnectorConfiguration(jobExecutionContext);
		List< Task> tasks = Lists.newArrayList();

		// load settings
		String localPath = connectorConfiguration.getTempPath(transaction);
		AbstractRepository repository;

		// A repository that cannot be loaded is logged and rethrown, so in that case no task is
		// produced for any label.
		try
		{
			repository = getRepository(new File(localPath));
		}
		catch(Exception e)
		{
			logger.warn("Could not load maintenance repository: %s", e.getMessage());
			logger.logException(e);
			throw e;
		}

		logger.info("Preparing maintenance update with repository: %s", localPath);

		for(LabelInfo labelInfo : labels)
		{
			// Offline labels are skipped. Each of the three repository calls for a label
			// recomputes its candidate firmwares, so every online label costs up to three scans of
			// the firmware list.
			if(labelInfo.isOnline() && repository.isPotentialMatch(labelInfo))
			{
				boolean willQueryInfo = false;

				// A label gets zero, one or two tasks, one per kind of missing information. For
				// example, it gets both tasks if one candidate checks SVN numbers and another
				// checks checksums.
				if(repository.isSvnNumberNeeded(labelInfo))
				{
					// query online labels for SVN number
					tasks.add(new GetConfigTask(labelInfo.getLabelId(), TaskPriority.LOW, 0, null, false, Lists
									.newArrayList(LabelConfig.EXTENDED_FIRMWARE_INFO)));
					willQueryInfo = true;
				}
				if(repository.isFwChecksumNeeded(labelInfo))
				{
					tasks.add(new GetConfigTask(labelInfo.getLabelId(), TaskPriority.LOW, 0, null, false, Lists
									.newArrayList(LabelConfig.FW_CHECKSUM)));
					willQueryInfo = true;
				}

				if(willQueryInfo)
				{
					logger
					                .info("Querying label information for label %s for maintenance update", labelInfo
									.getLabelIdString());
				}

			}
		}
		return tasks;
	}

	@Override
	protected String getTaskOrderName()
	{
		return "Querying firmware information";
	}

	protected abstract JobConnectorConfiguration getConnectorConfiguration(
	                JobExecutionContext jobExecutionContext);

	/**
	 * Builds the subclass's repository from files already present in the local directory; any
	 * exception here aborts createTasks.
	 */
	protected abstract AbstractRepository getRepository(File localPathFile) throws Exception;

}
