/*
 * Keeps the set of unlocked product features in step with the stored licence records. The
 * constructor picks a licence reader from configuration and wraps it in a FeatureUnlock. init, a
 * change to licence records, and a store-id change under the site-based reader all run reload.
 * reload clears both objects, feeds every stored licence key to the feature unlock, then tells
 * each registered reload listener. No features are unlocked until init has run.
 */
package at.draverel.esl.licensing;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.configuration.ConfigurationChangedListener;
import at.draverel.esl.licencing.DefaultLicenseReader;
import at.draverel.esl.licencing.FeatureUnlock;
import at.draverel.esl.licencing.LicenseReader;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.DatasetModifiedListener;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.LicenceRecord;
import at.draverel.esl.persistence.validator.LicenceRecordValidator;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.licensing.SystemSerial;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import com.google.common.base.Strings;
import com.welrilix.esl.license.LancomLicenseReader;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * This class reads the product features from the dataset and and map them to function enumeration
 *
 */
public class LicenseManager implements DatasetModifiedListener<LicenceRecord>, ConfigurationChangedListener {

    static ESLLogger logger = ESLLogger.getLogger(LicenseManager.class);

    private final Dataset<LicenceRecord> dataset;

    private final LicenseReader licenseReader;

    private final FeatureUnlock featureUnlock;

    private final Set<LicenseReloadListener> reloadListeners = new HashSet<>();

    public LicenseManager(ORMDataset<LicenceRecord> dataset, SystemSerial.SystemType type, int deviceId) throws InitializationException, SerializeException,
            DatasetException {
        this.dataset = dataset;
        this.licenseReader = newLicenseReader(type, deviceId);
        this.featureUnlock = new FeatureUnlock(licenseReader);
        // Registers on the dataset a licence record validator that is given this manager; the
        // reader it may consult already exists at this point.
        dataset.registerRecordValidator(new LicenceRecordValidator(this));
    }

    /**
     * Must run once after construction, because the constructor never reads the dataset and the
     * feature unlock starts empty.
     */
    public void init(Transaction<?> transaction) throws DatasetException {
        reload(dataset.queryAll(transaction), transaction);
    }

    private LicenseReader newLicenseReader(SystemSerial.SystemType type, int deviceId) throws InitializationException {
        // The lower-cased setting selects the site-based reader; otherwise a null system type
        // means a normal host bound to the preferred network interface, and a non-null type means
        // appliance mode keyed by type and device id.
        if (Config.getLicenseManager().toLowerCase().equals("lancom")) {
            logger.info("Using LANCOM license manager");
            return new LancomLicenseReader(getSiteName());
        } else {
            if (type == null) {
                logger.info("Using default license manager");
                return new DefaultLicenseReader(Config.getPreferredNetworkInterface());
            } else {
                logger.info("Using default license manager in appliance mode");
                return new DefaultLicenseReader(type, deviceId);
            }
        }
    }

    private String getSiteName() {
        String storeId = Config.getStoreId();
        // Falls back to DefaultSite when no store id is configured, whether null or empty.
        return Strings.isNullOrEmpty(storeId) ? "DefaultSite" : storeId;
    }

    private void reload(Iterable<LicenceRecord> licenses, Transaction<?> transaction) {
        // Both are reset first so a licence removed since the last reload no longer unlocks
        // anything; the loop then rebuilds from the full record list.
        licenseReader.reset();
        featureUnlock.reset();
        for (LicenceRecord record : licenses) {
            try {
                logger.info("Processing license '%s'", record.getComment());
                String licenseKey = record.getLicenceKey();
                featureUnlock.processLicense(licenseKey);
            } catch (SerializeException exc) {
                logger.warn("Failed to load license: %s", exc.getMessage());
                logger.logExceptionIfDebugEnabled(exc);
            }
        }
        // Listeners run only after every licence has been processed, and they share the caller's
        // transaction.
        for (LicenseReloadListener listener : reloadListeners) {
            listener.licenseReloaded(transaction);
        }
    }

    @Override
    public void recordsModified(Collection<LicenceRecord> records, Transaction<?> transaction) {
        try {
            // The changed records passed in are ignored; all records are queried again so the
            // result equals a full reload.
            reload(dataset.queryAll(transaction), transaction);
        } catch (DatasetException exc) {
            logger.error("Could not read license records");
        }
    }

    /**
     * Returns the live object, which every reload resets and refills in place.
     */
    public FeatureUnlock getUnlockedFeatures() {
        return featureUnlock;
    }

    /**
     * Only checks the key against the reader; nothing gets unlocked by this call.
     */
    public boolean isValidLicense(LicenceRecord record) {
        return licenseReader.isValidLicense(record.getLicenceKey());
    }

    @Override
    public void configurationChanged(String key, String value, Transaction<?> transaction) throws DatasetException {
        // Only a store-id change under the site-based reader matters: its site name is replaced
        // and all licences are re-processed. An empty value is passed on as is, without the
        // DefaultSite fallback used at startup.
        if (key.equals("storeId") && licenseReader instanceof LancomLicenseReader) {
            ((LancomLicenseReader) licenseReader).setSiteName(value);
            reload(dataset.queryAll(transaction), transaction);
        }
    }

    public void registerLicenseReloadListener(LicenseReloadListener listener) {
        reloadListeners.add(listener);
    }

    public void unregisterLicenseReloadListener(LicenseReloadListener listener) {
        reloadListeners.remove(listener);
    }

}
