/*
 * Collects the service's persisted data into a set of typed entries for a generic export:
 * licenses, labels, access points, configuration, users and the database id. Each table is read
 * with a named "…/index" query run without paging, so all records come back at once, and the
 * records are wrapped into list types that serve as entry keys. createEntries runs every export
 * before building entries, and exportData(File) opens the target file and hands the stream to the
 * inherited stream-based export. Subclasses extend createEntries by appending further entries to
 * the returned collection.
 */
package at.draverel.esl.custom.export;

import at.draverel.esl.core.LabelRegistration;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.AccessPointConfiguration;
import at.draverel.esl.persistence.record.Configuration;
import at.draverel.esl.persistence.record.LicenceRecord;
import at.draverel.esl.persistence.record.User;
import at.draverel.esl.server.data.DataExporter;
import at.draverel.esl.server.data.ESLDatabaseId;
import at.draverel.esl.server.data.ESLDatabaseIdList;
import at.draverel.esl.server.data.GenericExport;
import at.draverel.esl.server.data.GenericZipEntry;
import at.draverel.esl.type.wrapper.ESLWrapper;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.element.ESLAccessPointRegistration;
import at.draverel.esl.type.wrapper.element.ESLConfiguration;
import at.draverel.esl.type.wrapper.element.ESLLabel;
import at.draverel.esl.type.wrapper.element.ESLLicense;
import at.draverel.esl.type.wrapper.element.ESLUser;
import at.draverel.esl.type.wrapper.list.ESLAccessPointRegistrationList;
import at.draverel.esl.type.wrapper.list.ESLConfigurationList;
import at.draverel.esl.type.wrapper.list.ESLLabelList;
import at.draverel.esl.type.wrapper.list.ESLLicenseList;
import at.draverel.esl.type.wrapper.list.ESLUserList;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.authentication.UserId;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Level1Exporter extends GenericExport implements DataExporter {

	private final Level1Interface eslInterface;

	public Level1Exporter(Level1Interface eslInterface) {
		this.eslInterface = eslInterface;
	}

	public ESLLicenseList exportLicenses() throws MappingException, DatasetException {
		DatasetQuery<LicenceRecord, Void> query = eslInterface.getQuery("licencerecord/index");
		// An unpaged restriction returns every record in one result; a large table is loaded fully
		// into memory.
		QueryResult<LicenceRecord> queryResult = eslInterface.executeQuery(query, QueryRestriction.<Void> newUnpagedQuery());
		return ESLWrapper.wrap(queryResult.getRecords(), LicenceRecord.class, ESLLicense.class, ESLLicenseList.class);
	}

	public ESLLabelList exportLabels() throws DatasetException, MappingException {
		// Labels come from the registered label set of the interface rather than from a named
		// query, unlike the other exports.
		return ESLWrapper.wrap(eslInterface.getRegisteredLabels(), LabelRegistration.class, ESLLabel.class, ESLLabelList.class);
	}

	public ESLAccessPointRegistrationList exportAccessPoints() throws DatasetException, MappingException {
		DatasetQuery<AccessPointConfiguration, Void> query = eslInterface.getQuery("accesspointconfiguration/index");
		QueryResult<AccessPointConfiguration> queryResult = eslInterface.executeQuery(query, QueryRestriction.<Void> newUnpagedQuery());
		return ESLWrapper.wrap(queryResult.getRecords(), AccessPointConfiguration.class, ESLAccessPointRegistration.class, ESLAccessPointRegistrationList.class);
	}

	public ESLConfigurationList exportConfigurationKeys() throws DatasetException, MappingException {
		DatasetQuery<Configuration, Void> query = eslInterface.getQuery("configuration/index");
		QueryResult<Configuration> queryResult = eslInterface.executeQuery(query, QueryRestriction.<Void> newUnpagedQuery());
		// Only the records that Configuration.filterModified returns are exported, so the export
		// can be smaller than the configuration table.
		List<Configuration> modifiedConfigurations = Configuration.filterModified(queryResult.getRecords());
		return ESLWrapper.wrap(modifiedConfigurations, Configuration.class, ESLConfiguration.class, ESLConfigurationList.class);
	}

	public ESLUserList exportUsers() throws DatasetException, MappingException {
		DatasetQuery<User, Void> query = eslInterface.getQuery("user/index");
		QueryResult<User> queryResult = eslInterface.executeQuery(query, QueryRestriction.<Void> newUnpagedQuery());
		return ESLWrapper.wrap(queryResult.getRecords(), User.class, ESLUser.class, ESLUserList.class);
	}

	@Override
	public void exportData(File outputFile) throws Exception {
		// Kept outside the try so the finally block can reach it; it is closed there even when the
		// export throws.
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(outputFile);
			exportData(outputStream);
		} finally {
			StreamUtils.close(outputStream);
		}
	}

	@Override
	public Collection<GenericZipEntry<?>> createEntries() throws Exception {
		// An ArrayList is returned so subclass overrides can append their own entries to it.
		Collection<GenericZipEntry<?>> entries = new ArrayList<>();
		// All five exports run before any entry is added, so an exception from one of them leaves
		// no half-filled collection behind.
		ESLLicenseList licenses = exportLicenses();
		ESLLabelList labels = exportLabels();
		ESLAccessPointRegistrationList accessPoints = exportAccessPoints();
		ESLConfigurationList configurationKeys = exportConfigurationKeys();
		ESLUserList users = exportUsers();

		// Entries are keyed by their list class, which the importer matches on; the order here is
		// the order entries are added to the collection.
		entries.add(new GenericZipEntry<>(ESLLicenseList.class, licenses));
		entries.add(new GenericZipEntry<>(ESLLabelList.class, labels));
		entries.add(new GenericZipEntry<>(ESLAccessPointRegistrationList.class, accessPoints));
		entries.add(new GenericZipEntry<>(ESLConfigurationList.class, configurationKeys));
		entries.add(new GenericZipEntry<>(ESLUserList.class, users));
		entries.add(new GenericZipEntry<>(ESLDatabaseIdList.class, exportDatabaseId()));
		return entries;
	}
	
	private ESLDatabaseIdList exportDatabaseId() {
		ESLDatabaseIdList list = new ESLDatabaseIdList();
		// Wraps the single "database-id" property of the service status into a one-element list.
		list.List = Lists.newArrayList(ESLDatabaseId.wrap(eslInterface.getServiceStatus(UserId.SYSTEM).getPropertyValue("database-id")));
		return list;
	}

}
