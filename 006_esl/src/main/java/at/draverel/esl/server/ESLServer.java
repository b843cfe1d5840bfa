/*
 * Builds the server's database configuration from a config file at construction, lets subclasses
 * register their record types on it, and can later turn it into a Hibernate session factory.
 * Construction loads version info, creates an empty dataset registry and fully configures the
 * database, purging tables when the startup settings ask for it. Starting the server on a port is
 * left to subclasses.
 */
package at.draverel.esl.server;

import at.draverel.esl.admin.platform.config.storage.PlatformStorage;
import at.draverel.esl.custom.ServerStartupSettings;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.DatasetRegistry;
import at.draverel.esl.persistence.maintenance.ESLDatabaseConfiguration;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.http.WebserviceException;
import at.draverel.toolkit.info.Info;
import at.draverel.toolkit.xml.SerializeException;

import java.io.File;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public abstract class ESLServer implements ESLServerInterface {

    protected final Info info;
    protected final DatasetRegistry datasetRegistry;
    protected final ESLDatabaseConfiguration configuration;
    protected final ServerStartupSettings serverStartupSettings;
    protected final ClassLoader classLoader;
    protected final PlatformStorage platformStorage;

    public ESLServer( File databaseConfigFile, ServerStartupSettings serverStartupSettings, ClassLoader classLoader, PlatformStorage platformStorage )
            throws InitializationException, SerializeException, DatasetException {
        // Version info is loaded for ESLServer itself, so getVersion reports the same value for
        // every subclass.
        this.info = Info.load( ESLServer.class );
        this.datasetRegistry = new DatasetRegistry();
        // This runs the abstract addRecordTypes from inside the constructor, so a subclass
        // override executes before the subclass's own fields are initialised and before
        // serverStartupSettings, classLoader and platformStorage below are assigned.
        this.configuration = initConfiguration( databaseConfigFile, classLoader );
        // The purge runs on the fully configured object, before any session factory has been built
        // from it.
        if ( serverStartupSettings.geDatabaseMaintenanceOptions().isPurge() ) {
            configuration.purgeTables();
        }
        this.serverStartupSettings = serverStartupSettings;
        this.classLoader = classLoader;
        this.platformStorage = platformStorage;
    }

    private ESLDatabaseConfiguration initConfiguration( File configFile, ClassLoader classLoader ) throws InitializationException {
        try {
            // The calling thread's context class loader is replaced and never restored, so it
            // stays in effect after construction returns.
            Thread.currentThread().setContextClassLoader( classLoader );
            ESLDatabaseConfiguration configuration = new ESLDatabaseConfiguration();
            configuration.configure( configFile );
            addRecordTypes( configuration );
            return configuration;
        } catch ( Throwable exc ) {
            throw new InitializationException( exc );
        }
    }

    /**
     * Each call builds a new SessionFactory from the configuration prepared in the constructor.
     */
    public SessionFactory initSessionFactory() throws InitializationException {
        try {
            return configuration.buildSessionFactory();
        } catch ( Throwable exc ) {
            throw new InitializationException( exc );
        }
    }

    /**
     * Subclasses add their record classes here; they must all be present before initSessionFactory
     * is called.
     */
    protected abstract void addRecordTypes( Configuration hibernateConfiguration );


    @Override
    public abstract void start( final int port, final boolean isEmbedded )
            throws InitializationException, WebserviceException;


    public Version getVersion() {
        return info.getVersion();
    }

}
