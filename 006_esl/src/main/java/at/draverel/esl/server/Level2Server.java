/*
 * Builds on Level1Server through the hooks that the superclass constructor calls; the constructor
 * itself only delegates. Every override calls super first, so the level 1 parts exist before level
 * 2 builds on them. loadConnectorClasses must run before loadImplementation, because the latter
 * uses the factory and class names set there. addRecordTypes adds the matching record to the
 * Hibernate configuration, and the export and import methods hand off to the level 2
 * implementation.
 */
package at.draverel.esl.server;

import at.draverel.esl.admin.platform.config.storage.PlatformStorage;
import at.draverel.esl.custom.ServerStartupSettings;
import at.draverel.esl.custom.impl.Level2Implementation;
import at.draverel.esl.custom.level2.Level2Connector;
import at.draverel.esl.custom.level2.Level2Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.record.MatchingRecord;
import at.draverel.esl.server.data.DataExporter;
import at.draverel.esl.server.data.DataImporter;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;

import java.io.File;
import java.util.Collection;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Server of integration level 2: level 1 with articles and matchings. The level 2 connectors get
 * the {@link Level2Interface}; export and import include the matchings.
 */
public class Level2Server extends Level1Server {

    /**
     * Stays null until loadImplementation builds it from level1. exportData and importData
     * dereference it.
     */
    protected Level2Implementation level2;
    // Set while Level1Server's constructor runs, so these fields have no initialisers.
    private ConnectorInstanceFactory<Level2Connector, Level2Interface> level2ConnectorsFactory;
    /**
     * Kept so that loadImplementation can pass the same names to loadConnectors.
     */
    private Collection<String> level2ConnectorClassNames;

    public Level2Server(File databaseConfigFile, ServerStartupSettings serverStartupSettings,
                        ClassLoader classLoader, PlatformStorage platformStorage, boolean useSSL)
            throws InitializationException, SerializeException, DatasetException {
        super(databaseConfigFile, serverStartupSettings, classLoader, platformStorage, useSSL);
    }

    @Override
    protected void loadConnectorClasses() throws InitializationException {
        super.loadConnectorClasses();
        // The connector configuration returns the names of the Level2Connector classes it finds
        // through the given class loader.
        level2ConnectorClassNames = serverStartupSettings.getConnectorConfiguration().loadConnectorClassNames(classLoader, Level2Connector.class);
        level2ConnectorsFactory = new ConnectorInstanceFactory<Level2Connector, Level2Interface>(classLoader, level2ConnectorClassNames, Level2Connector.class);
    }

    @Override
    protected void loadImplementation(SessionFactory sessionFactory) throws DatasetException, InitializationException, SerializeException {
        // This call must come first because the next line builds the level 2 implementation on
        // level1.
        super.loadImplementation(sessionFactory);
        level2 = new Level2Implementation(level1);
        // The connectors are loaded with level2 as their Level2Interface and only then registered
        // with it. The factory's getConnectors gives back the instances loaded here.
        level2ConnectorsFactory.loadConnectors(classLoader, level2ConnectorClassNames, Level2Connector.class, Level2Interface.class, level2);
        for (Level2Connector connector : level2ConnectorsFactory.getConnectors()) {
            level2.registerConnector(connector);
        }
        // The importer and exporter are loaded by class name. If the loaded object is of another
        // type, the casts throw ClassCastException during startup.
        level2.setDataImporter((DataImporter) level2ConnectorsFactory.loadDataMigrationInstance(classLoader, platformStorage, Level2Interface.class,
                level2, "at.draverel.esl.custom.export.Level2Importer"));
        level2.setDataExporter((DataExporter) level2ConnectorsFactory.loadDataMigrationInstance(classLoader, platformStorage, Level2Interface.class,
                level2, "at.draverel.esl.custom.export.Level2Exporter"));
    }

    @Override
    public void exportData(File exportFile) throws Exception {
        // This replaces the level 1 export rather than extending it, and the level 2 exporter does
        // the whole job.
        level2.getDataExporter().exportData(exportFile);
    }

    @Override
    public void importData(File importFile) throws Exception {
        // Like export, this replaces the inherited import with the level 2 importer.
        level2.getDataImporter().importData(importFile);
    }

    @Override
    protected void addRecordTypes(Configuration configuration) {
        super.addRecordTypes(configuration);
        // The level 1 record types are added first, then MatchingRecord, so Hibernate maps every
        // type.
        configuration.addAnnotatedClass(MatchingRecord.class);
    }
}
