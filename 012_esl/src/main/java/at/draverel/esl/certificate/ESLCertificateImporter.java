/*
 * Registers "pem" as the only extension with the DynamicFileLoader base. When that base hands it a
 * list of files, it imports them all into the shared ESLKeyStore in one call, logging the file
 * count and the certificate count the store returns.
 */
package at.draverel.esl.certificate;

import at.draverel.esl.toolkit.file.DynamicFileLoader;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class ESLCertificateImporter extends DynamicFileLoader {

    static ESLLogger logger = ESLLogger.getLogger(ESLCertificateImporter.class);

    public ESLCertificateImporter(File ... locations) throws InitializationException {
        super(Collections.singleton("pem"), locations);
    }

    @Override
    protected void processFiles(List<File> files) throws Exception {
        ESLKeyStore keyStore = ESLKeyStore.getInstance();

        logger.info("Importing certificates from %d files", files.size());
        int importedCertificates = keyStore.importCertificates(files.toArray(new File[files.size()]));
        logger.info("Imported %d certificates", importedCertificates);
    }
}
