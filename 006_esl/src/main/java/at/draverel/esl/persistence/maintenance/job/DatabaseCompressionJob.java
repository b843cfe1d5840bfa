/*
 * Trims the Derby database with the compress type parsed from Config's database compression type.
 * Any failure becomes a JobExecutionException.
 */
package at.draverel.esl.persistence.maintenance.job;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.persistence.maintenance.CompressType;
import at.draverel.esl.persistence.maintenance.DerbyTrimDatabase;
import at.draverel.toolkit.log.ESLLogger;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class DatabaseCompressionJob extends AbstractESLJob {

    static ESLLogger logger = ESLLogger.getLogger(DatabaseCompressionJob.class);

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        try {
            // The setting is read on every run, so a change applies at the next execution.
            CompressType compressType = CompressType.getCompressTypeFromString(Config.getDatabaseCompressionType());
            DerbyTrimDatabase derbyTrimDatabase = new DerbyTrimDatabase(compressType);

            derbyTrimDatabase.trim(getTransactionSupplier(context));
        }
        catch (Exception exc) {
            throw new JobExecutionException(exc);
        }
    }
}
