/*
 * Imports licence files into the licence dataset inside a transaction the caller supplies. The
 * directory overload lists the files and passes them to the array overload, which sorts them by
 * name, keeps regular files with a licence or license extension, and imports each in turn. Each
 * file is parsed as XML. A file that fails to parse is skipped without error, and a licence whose
 * key already exists in the dataset is not stored again.
 */
package at.draverel.esl.licensing;

import at.draverel.esl.licencing.LicenceXMLSerializer;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.LicenceRecord;
import at.draverel.esl.type.Licence;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.xml.SerializeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.comparator.NameFileComparator;

public class LicenseImport {

	private final Dataset<LicenceRecord> licenseDataset;
	private final LicenceXMLSerializer licenceSerializer;

	public LicenseImport(final Dataset<LicenceRecord> licenseDataset) throws InitializationException {
		this.licenseDataset = licenseDataset;
		this.licenceSerializer = new LicenceXMLSerializer();
	}

	public void importLicenses(final File licenseImportDirectory, final Transaction<?> transaction) throws Exception {
		// A missing path or a plain file is not an error; nothing is imported.
		if (!licenseImportDirectory.exists() || !licenseImportDirectory.isDirectory()) {
			return;
		}
		// listFiles can return null, and the array overload treats that as nothing to import.
		final File[] licenseFiles = licenseImportDirectory.listFiles();
		this.importLicenses(licenseFiles, transaction);
	}

	public void importLicenses(final File[] licenseFiles, final Transaction<?> transaction) throws Exception {
		if (licenseFiles == null) {
			return;
		}
		// Sorts the caller's array in place, so files are imported in file-name order.
		Arrays.sort(licenseFiles, NameFileComparator.NAME_COMPARATOR);
		for (final File licenseFile : licenseFiles) {
			if (!licenseFile.exists() || !licenseFile.isFile()) {
				continue;
			}
			// The extension check is case-sensitive, so a file named "a.LICENSE" is skipped.
			if (FilenameUtils.isExtension(licenseFile.getPath(), "licence") || FilenameUtils.isExtension(licenseFile.getPath(), "license")) {
				this.importLicense(licenseFile, transaction);
			}
		}
	}

	private void importLicense(final File licenseFile, final Transaction<?> transaction) throws Exception {
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(licenseFile);
			Licence licence = null;
			try {
				licence = this.licenceSerializer.parseXML(inputStream);
			} catch (final SerializeException exc) {
				// Only a SerializeException is swallowed; I/O and dataset exceptions propagate to
				// the caller.
				return;
			}
			// Every stored record is loaded and its key compared one by one against the parsed
			// licence's key.
			final List<LicenceRecord> licenceRecords = this.licenseDataset.queryAll(transaction);
			for (final LicenceRecord licenceRecord : licenceRecords) {
				if (licence.getLicenceKey().equals(licenceRecord.getLicenceKey())) {
					return; // already in database
				}
			}
			final LicenceRecord record = LicenceRecord.fromLicence(licence);
			this.licenseDataset.store(Collections.singleton(record), UserId.SYSTEM, transaction);
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

}
