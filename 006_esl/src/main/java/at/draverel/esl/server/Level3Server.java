/*
 * Adds a third layer on top of Level2Server through the same hooks, which the Level1Server
 * constructor calls. Each override calls super first, so level1 and level2 exist before the level
 * 3 implementation is built from them. The factory and class names must be set in
 * loadConnectorClasses before loadImplementation uses them. addRecordTypes adds the article
 * record, and export and import go through the level 3 implementation.
 */
package at.draverel.esl.server;

import at.draverel.esl.admin.platform.config.storage.PlatformStorage;
import at.draverel.esl.custom.ServerStartupSettings;
import at.draverel.esl.custom.impl.Level3Implementation;
import at.draverel.esl.custom.level3.Level3Connector;
import at.draverel.esl.custom.level3.Level3Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.record.ArticleRecord;
import at.draverel.esl.server.data.DataExporter;
import at.draverel.esl.server.data.DataImporter;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;

import java.io.File;
import java.util.Collection;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Server of integration level 3: level 2 with the article store. The level 3 connectors get the
 * {@link Level3Interface}; export and import include the articles.
 */
public class Level3Server extends Level2Server {

    /**
     * Null until loadImplementation runs. exportData and importData rely on it being set.
     */
    protected Level3Implementation level3;
    // Set while Level1Server's constructor runs, so these fields have no initialisers.
    private ConnectorInstanceFactory<Level3Connector, Level3Interface> level3ConnectorsFactory;
    /**
     * Kept so that loadImplementation can hand the same names to loadConnectors.
     */
    private Collection<String> level3ConnectorClassNames;

    public Level3Server(File databaseConfigFile, ServerStartupSettings serverStartupSettings,
                        ClassLoader classLoader, PlatformStorage platformStorage, boolean useSSL)
            throws InitializationException, SerializeException, DatasetException {
        super(databaseConfigFile, serverStartupSettings, classLoader, platformStorage, useSSL);
    }

    @Override
    protected void loadConnectorClasses() throws InitializationException {
        super.loadConnectorClasses();
        // Asks the connector configuration for the Level3Connector class names it can reach
        // through the given class loader.
        level3ConnectorClassNames = serverStartupSettings.getConnectorConfiguration().loadConnectorClassNames(classLoader, Level3Connector.class);
        level3ConnectorsFactory = new ConnectorInstanceFactory<Level3Connector, Level3Interface>(classLoader, level3ConnectorClassNames, Level3Connector.class);
    }

    @Override
    protected void loadImplementation(SessionFactory sessionFactory) throws DatasetException, InitializationException, SerializeException {
        // The chain of super calls sets both level1 and level2, and the next line needs both.
        super.loadImplementation(sessionFactory);
        // Both lower implementations are passed in, so this line cannot move above the super call.
        level3 = new Level3Implementation(level2, level1);
        // Each connector is loaded with level3 as its Level3Interface. Registration follows over
        // the instances that the factory kept.
        level3ConnectorsFactory.loadConnectors(classLoader, level3ConnectorClassNames, Level3Connector.class, Level3Interface.class, level3);
        for (Level3Connector connector : level3ConnectorsFactory.getConnectors()) {
            level3.registerConnector(connector);
        }
        // A loaded class of the wrong type makes these casts throw ClassCastException at startup.
        level3.setDataImporter((DataImporter) level3ConnectorsFactory.loadDataMigrationInstance(classLoader, platformStorage, Level3Interface.class,
                level3, "at.draverel.esl.custom.export.Level3Importer"));
        level3.setDataExporter((DataExporter) level3ConnectorsFactory.loadDataMigrationInstance(classLoader, platformStorage, Level3Interface.class,
                level3, "at.draverel.esl.custom.export.Level3Exporter"));
    }

    @Override
    public void exportData(File exportFile) throws Exception {
        // This overrides the level 2 export completely and uses only the level 3 exporter.
        level3.getDataExporter().exportData(exportFile);
    }

    @Override
    public void importData(File importFile) throws Exception {
        // The level 3 importer takes the place of the inherited level 2 import.
        level3.getDataImporter().importData(importFile);
    }

    @Override
    protected void addRecordTypes(Configuration configuration) {
        super.addRecordTypes(configuration);
        // ArticleRecord is added after all level 1 and level 2 types.
        configuration.addAnnotatedClass(ArticleRecord.class);
    }
}
