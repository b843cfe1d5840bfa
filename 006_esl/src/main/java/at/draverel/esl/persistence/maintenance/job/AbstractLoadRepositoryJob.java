/*
 * Refreshes the local copy of a maintenance repository as a Quartz job. It reads the temp path,
 * repository type and archive source from the connector configuration inside a read-uncommitted
 * transaction, then wipes and recreates the local directory. Next it fetches the archive file and
 * builds a repository object of the type the caller passes in from the directory and the archive.
 * The transaction is committed on success and rolled back on any failure. The fetched archive file
 * is deleted in either case.
 */
package at.draverel.esl.persistence.maintenance.job;

import at.draverel.esl.persistence.maintenance.job.repository.ArchiveRepository;
import at.draverel.esl.persistence.transaction.ReadUncommittedORMTransaction;
import at.draverel.esl.persistence.transaction.ReadUncommittedTransactionSupplier;
import at.draverel.toolkit.log.ESLLogger;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public abstract class AbstractLoadRepositoryJob extends AbstractESLJob
{
	static ESLLogger logger = ESLLogger.getLogger(AbstractLoadRepositoryJob.class);

	@Override
	protected void executeInternal(org.quartz.JobExecutionContext jobExecutionContext)
	                throws org.quartz.JobExecutionException
	{
		// do NOT implement this in here, because in here no transaction exists!
	}

	/**
	 * Builds a repository of type repositoryClass, which must declare a public constructor taking
	 * the local directory and the archive file. getConstructor only finds public constructors, so
	 * a missing one fails with NoSuchMethodException and ends in a rollback. Every failure reaches
	 * the caller as a JobExecutionException.
	 */
	protected void executeInternal(org.quartz.JobExecutionContext jobExecutionContext,
	                Class< ? extends AbstractRepository> repositoryClass) throws org.quartz.JobExecutionException
	{
		try
		{
			JobConnectorConfiguration connectorConfiguration = getConnectorConfiguration(jobExecutionContext);
			ReadUncommittedTransactionSupplier readUncommittedtransactionSupplier =
			                ReadUncommittedTransactionSupplier.fromTransactionSupplier(getTransactionSupplier(jobExecutionContext));

			// One transaction serves every settings read below. It is only committed after the
			// repository object has been built, so a failed build rolls back the reads as well.
			ReadUncommittedORMTransaction< ? > transaction = readUncommittedtransactionSupplier.newTransaction();

			// Declared outside the inner try so the finally block can delete the downloaded
			// archive even when a later step throws. It stays null if reading the settings or
			// loading the archive fails, and then nothing is deleted.
			File repositoryFile = null;

			try
			{
				// load settings
				String localPath = connectorConfiguration.getTempPath(transaction);
				ArchiveRepository archiveRepository = connectorConfiguration.createArchiveRepository(transaction);

				File localPathFile = new File(localPath);

				logger.info("Preparing update of local repository: type=%s, repository=%s, local=%s",
				                connectorConfiguration.getRepositoryType(transaction).name(),
				                connectorConfiguration.getRepository(transaction), localPath);

				// The local copy is always rebuilt from scratch, so files left by an earlier run
				// cannot mix with the new archive content.
				if(localPathFile.exists())
				{
					// clear directory
					logger.info("Deleting existing repository path %s", localPathFile.getName());
					FileUtils.deleteDirectory(localPathFile);
				}

				localPathFile.mkdirs();

				// read latest from repository
				repositoryFile = archiveRepository.loadRepositoryFile();

				logger.info("Updating local repository from archive file: %s", repositoryFile);

				// create repository
				AbstractRepository repository =
				                repositoryClass.getConstructor(File.class, File.class)
				                                .newInstance(localPathFile, repositoryFile);

				logger.info("Repository successfully created under: %s", localPathFile.getAbsolutePath());
				logger.info(repository.toString());

				transaction.commit();
			}
			catch(Exception e)
			{
				transaction.rollback();
				logger.warn("Could not create repository: %s", e.getMessage());
				logger.logException(e);
				throw new org.quartz.JobExecutionException(e);
			}
			finally
			{
				// Runs on success and on failure alike. The archive is only needed while the
				// repository object is being built.
				if(repositoryFile != null && repositoryFile.exists())
				{
					logger.info("Deleting repository archive file %s", repositoryFile.getName());
					FileUtils.deleteQuietly(repositoryFile);
				}
			}

		}
		catch(Exception e)
		{
			throw new JobExecutionException(e);
		}
	}

	/**
	 * Supplies the settings source, read through the job's transaction: temp path, repository type
	 * and location, and the archive repository.
	 */
	protected abstract JobConnectorConfiguration getConnectorConfiguration(
	                JobExecutionContext jobExecutionContext);

}
