/*
 * Describes how to schedule one ESLJob subclass: its class, identifier and Quartz job key, whether
 * it is enabled, and how to build its trigger, either the default one or a cron trigger from a
 * given schedule string.
 */
package at.draverel.esl.persistence.maintenance.job;

import at.draverel.esl.persistence.DatasetException;

import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Trigger;

public interface JobConfiguration {

    Class<? extends ESLJob> getJobClass();

    String getJobIdentifier();

    boolean isEnabled();

    JobKey getJobKey();

    Trigger createTrigger() throws DatasetException;

    CronTrigger createTriggerWithSchedule(String schedule) throws DatasetException;

    String getTriggerName();

}
