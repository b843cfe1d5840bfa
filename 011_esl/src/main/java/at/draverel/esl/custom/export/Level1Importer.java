/*
 * Restores data produced by the matching exporter, writing each list type back through the
 * Level1Interface. Each import method optionally wipes the existing data first, then adds or
 * registers the records, and returns a message with a record count. importEntries dispatches on
 * the entry's record class in two passes, so licenses, configuration and users are written before
 * labels and access points. Entry types it does not recognise, such as the database id list, are
 * skipped.
 */
package at.draverel.esl.custom.export;

import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.DatasetRecordNotFoundException;
import at.draverel.esl.persistence.record.User;
import at.draverel.esl.server.data.GenericImport;
import at.draverel.esl.server.data.GenericZipEntry;
import at.draverel.esl.type.wrapper.element.ESLAccessPointRegistration;
import at.draverel.esl.type.wrapper.element.ESLConfiguration;
import at.draverel.esl.type.wrapper.element.ESLLicense;
import at.draverel.esl.type.wrapper.element.ESLMessage;
import at.draverel.esl.type.wrapper.list.ESLAccessPointRegistrationList;
import at.draverel.esl.type.wrapper.list.ESLConfigurationList;
import at.draverel.esl.type.wrapper.list.ESLLabelList;
import at.draverel.esl.type.wrapper.list.ESLLicenseList;
import at.draverel.esl.type.wrapper.list.ESLUserList;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.net.MalformedURLException;
import java.util.Collection;
import java.util.List;

public class Level1Importer extends GenericImport {

	static ESLLogger logger = ESLLogger.getLogger(Level1Importer.class);

	private final Level1Interface eslInterface;

	public Level1Importer(Level1Interface eslInterface) {
		this.eslInterface = eslInterface;
	}

	/**
	 * With clear set, every license is removed first; otherwise the imported ones are added to the
	 * existing ones.
	 */
	public ESLMessage importLicenses(boolean clear, ESLLicenseList records) throws DatasetException {
		if (clear) {
			eslInterface.removeAllLicenses();
		}
		for (ESLLicense license : records.List)
			eslInterface.addLicense(license.toLicence());
		// The count is the size of the input list, not a count of confirmed writes; the same holds
		// for labels, access points and users.
		return new ESLMessage("%d records imported", records.List.size());
	}

	public ESLMessage importLabels(boolean clear, ESLLabelList records) throws DatasetException, SerializeException {
		if (clear) {
			eslInterface.removeAllLabels();
		}
		eslInterface.registerLabels(records.toLabelRegistrations(), 0);
		return new ESLMessage("%d records imported", records.List.size());
	}

	public ESLMessage importAccessPoints(boolean clear, ESLAccessPointRegistrationList records) throws DatasetException, MalformedURLException {
		if (clear) {
			eslInterface.removeAllAccessPoints();
		}

		for (ESLAccessPointRegistration accessPointRegistration : records.List) {
			eslInterface.registerAccessPoint(accessPointRegistration.toAccessPointRegistration());
		}
		return new ESLMessage("%d records imported", records.List.size());
	}

	public ESLMessage importConfigurationKeys(boolean clear, ESLConfigurationList records) throws DatasetException {
		if (clear) {
			// Clearing here resets the configuration to defaults rather than deleting keys, since
			// keys are only updated, never created.
			eslInterface.restoreDefaultConfiguration();
		}
		int importCount = 0;
		// Only keys that exist locally are updated: with 10 records of which 2 are unknown, the
		// two failures are logged and the message reports "8 records imported".
		for (ESLConfiguration configuration : records.List) {
			try {
				eslInterface.updateConfiguration(configuration.Key, configuration.Value);
				importCount++;
			} catch (DatasetRecordNotFoundException exc) {
				logger.warn("Configuration key %s not found (check version compatibility/plugin installation)", configuration.Key);
				logger.logException(exc);
			}
		}
		return new ESLMessage("%d records imported", importCount);
	}

	/**
	 * Clearing is passed on to importUsers instead of being done here, so removal and insertion of
	 * users happen in that single call.
	 */
	public ESLMessage importUsers(boolean clear, ESLUserList records) throws DatasetException, SerializeException {
		List<User> users = records.toUsers();
		eslInterface.importUsers(users, clear);
		return new ESLMessage("%d records imported", records.List.size());
	}

	@Override
	public void importEntries(boolean clear, Collection<GenericZipEntry<?>> entries) throws Exception {
		// The messages returned by the import methods are discarded; only exceptions reach the
		// caller.
		for (GenericZipEntry<?> entry : entries) {
			if (entry.getRecordClass().equals(ESLLicenseList.class)) {
				importLicenses(clear, (ESLLicenseList) entry.getRecord());
			} else if (entry.getRecordClass().equals(ESLConfigurationList.class)) {
				importConfigurationKeys(clear, (ESLConfigurationList) entry.getRecord());
			} else if (entry.getRecordClass().equals(ESLUserList.class)) {
				importUsers(clear, (ESLUserList) entry.getRecord());
			}
		}
		// labels and access points go in a second pass, after licenses, configuration and users
		for (GenericZipEntry<?> entry : entries) {
			if (entry.getRecordClass().equals(ESLLabelList.class)) {
				importLabels(clear, (ESLLabelList) entry.getRecord());
			} else if (entry.getRecordClass().equals(ESLAccessPointRegistrationList.class)) {
				importAccessPoints(clear, (ESLAccessPointRegistrationList) entry.getRecord());
			}
		}
	}

}
