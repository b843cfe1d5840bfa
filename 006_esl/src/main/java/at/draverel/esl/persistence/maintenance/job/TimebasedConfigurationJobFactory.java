/*
 * Keeps scheduler jobs in step with a stored configuration string: the profiles parsed from the
 * string are compared with those already scheduled, jobs for dropped profiles are unregistered,
 * and jobs for new profiles are registered. The constructor does this once for the value stored
 * under the key, and configurationChanged repeats it whenever that key changes. The shared state
 * is currentConfigurations, which maps each scheduled profile to the number its job name is built
 * from. rescheduleJobs is synchronized, so one removal-then-addition pass finishes before the next
 * one starts.
 */
package at.draverel.esl.persistence.maintenance.job;

import at.draverel.esl.configuration.ConfigurationChangedListener;
import at.draverel.esl.persistence.dataset.ConfigurationDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.Configuration;
import at.draverel.esl.server.ServiceScheduler;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.atomic.AtomicLong;

public class TimebasedConfigurationJobFactory implements ConfigurationChangedListener {

	static ESLLogger logger = ESLLogger.getLogger(TimebasedConfigurationJobFactory.class);

	private static final String CONFIG_KEY = "timeBasedConfigurationJobs";

	/**
	 * Profiles are matched by equals and hashCode, so an unchanged profile keeps its running job
	 * and its id across reloads.
	 */
	private final Map<TimeBasedConfigurationProfile, Long> currentConfigurations = new HashMap<>();
	private final ServiceScheduler serviceScheduler;
	/**
	 * Ids are never reused. If the profile with id 0 is dropped and later added again while the
	 * counter stands at 2, its job is named with 2.
	 */
	private final AtomicLong configurationId = new AtomicLong();

	public TimebasedConfigurationJobFactory(ServiceScheduler serviceScheduler, ConfigurationDataset configurationDataset, Transaction<?> transaction)
			throws InitializationException {
		this.serviceScheduler = serviceScheduler;
		// A load failure is logged and not rethrown, so the factory is still built, with no jobs.
		// A later configurationChanged call can still schedule jobs.
		try {
			Configuration configuration = configurationDataset.getConfiguration(CONFIG_KEY, transaction);
			rescheduleJobs(configuration.getValue(), transaction);
		} catch (Exception e) {
			logger.warn("Could not load time based configuration: %s", e.getMessage());
			logger.logException(e);
		}
	}

	@Override
	public void configurationChanged(String key, String value, Transaction<?> transaction) throws Exception {
		if (CONFIG_KEY.equals(key)) {
			rescheduleJobs(value, transaction);
		}
	}

	/**
	 * Removal runs before addition, so a profile that is absent from the new string loses its job
	 * before any new names are handed out.
	 */
	private synchronized void rescheduleJobs(String configurationString, Transaction<?> transaction) {
		Collection<TimeBasedConfigurationProfile> newTimeBasedConfigurationProfiles = TimeBasedConfigurationProfile
				.fromConfigurationString(configurationString);

		removeUnusedJobs(newTimeBasedConfigurationProfiles);
		addNewJobs(newTimeBasedConfigurationProfiles, transaction);
	}

	private void removeUnusedJobs(Collection<TimeBasedConfigurationProfile> newTimeBasedConfigurationProfiles) {
		// Entries are dropped through the iterator so the map can change while it is being
		// traversed.
		Iterator<Entry<TimeBasedConfigurationProfile, Long>> currentConfigurationsIterator = currentConfigurations.entrySet().iterator();
		while (currentConfigurationsIterator.hasNext()) {
			Entry<TimeBasedConfigurationProfile, Long> currentConfigurationEntry = currentConfigurationsIterator.next();
			TimeBasedConfigurationProfile currentConfiguration = currentConfigurationEntry.getKey();
			if (!newTimeBasedConfigurationProfiles.contains(currentConfiguration)) {
				serviceScheduler.unregisterJob(generateJobName(currentConfigurationEntry.getValue()));
				currentConfigurationsIterator.remove();
			}
		}
	}

	private void addNewJobs(Collection<TimeBasedConfigurationProfile> newTimeBasedConfigurationProfiles, Transaction<?> transaction) {
		for (TimeBasedConfigurationProfile newTimeBasedConfigurationProfile : newTimeBasedConfigurationProfiles) {
			// A profile that is already scheduled, or a duplicate later in the same collection, is
			// skipped.
			if (!currentConfigurations.keySet().contains(newTimeBasedConfigurationProfile)) {
				long newConfigurationId = configurationId.getAndIncrement();
				String jobIdentifier = generateJobName(newConfigurationId);
				Map<String, Object> additionalData = new HashMap<>();
				additionalData.put("configurationKey", newTimeBasedConfigurationProfile.getKey());
				additionalData.put("configurationValue", newTimeBasedConfigurationProfile.getValue());
				additionalData.put("jobIdentifier", jobIdentifier);
				
				serviceScheduler.registerJob(new TimeBasedJobConfiguration(TimeBasedConfigurationJob.class, jobIdentifier,
						newTimeBasedConfigurationProfile), additionalData, transaction);
				// The profile is recorded only after registerJob returns. If registration throws,
				// the profile stays unrecorded and is tried again on the next reschedule.
				currentConfigurations.put(newTimeBasedConfigurationProfile, newConfigurationId);
			}
		}
	}

	/**
	 * Builds the name used both to register and to unregister a job, for example
	 * "TimeBasedConfigurationJob-3" for id 3.
	 */
	private String generateJobName(Long newConfigurationId) {
		return String.format("%s-%d", TimeBasedConfigurationJob.class.getSimpleName(), newConfigurationId);
	}

}
