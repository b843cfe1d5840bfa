/*
 * Parses the server's command line with jopt-simple into final fields read through getters. The
 * constructor declares every option, parses the arguments, and stops the JVM for help or version
 * before any field is set. Options that take a required argument and have a default always yield a
 * value. Options without a default are stored as null when absent, and flags become booleans.
 * Defaults come from ESLSystemDefaults, a relative database config path, and the given service
 * level.
 */
package at.draverel.esl.server;

import at.draverel.esl.core.ESLSystemDefaults;
import at.draverel.esl.persistence.maintenance.CompressType;
import at.draverel.esl.persistence.maintenance.DatabaseMaintenanceOptions;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.info.Info;
import at.draverel.toolkit.log.ESLLogger;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import joptsimple.ArgumentAcceptingOptionSpec;
import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;

public class ServerOptionParser {

    static ESLLogger logger = ESLLogger.getLogger( ServerOptionParser.class );

    /**
     * Relative path, so it resolves against the process working directory.
     */
    private static final File DEFAULT_DATABASE_CONFIG_FILE = new File( "config/database.xml" );

    private final int serviceLevel;
    private final int listenPort;
    private final boolean ssl;
    private final File databaseConfigFile;
    private final boolean createDb;
    private final boolean cleanupDb;
    private final CompressType compressDbType;
    private final boolean purgeDb;
    private final boolean migrateDb;
    private final File migrationDatabaseConfiguration;
    private final Collection<String> networkInterfaces;
    private final File exportFile;
    private final File importFile;
    private final String bindAddress;


    public ServerOptionParser(String[] args, Info info, String applicationName) throws IOException {
        // The default level comes from probing which LevelNServer classes are on the classpath.
        this( args, info, applicationName, ServerFactory.getDefaultServiceLevel() );
    }


    public ServerOptionParser(String[] args, Info info, String applicationName, int defaultServiceLevel)
            throws IOException {

        final ESLSystemDefaults eslSystemDefaults = new ESLSystemDefaults();

        final OptionParser optionParser = new OptionParser();

        // A required argument with a default: valueOf yields the default when the option is
        // absent, so the unboxing below cannot meet null.
        final ArgumentAcceptingOptionSpec<Integer> optionListenPort =
                optionParser.accepts( "port", "HTTP(S) port" ).withRequiredArg().ofType( Integer.class )
                        .defaultsTo( eslSystemDefaults.getServicePort() );

        final ArgumentAcceptingOptionSpec<Boolean> optionSSL =
                optionParser.accepts( "ssl", "Use SSL for server webservice" ).withRequiredArg().ofType( Boolean.class )
                        .defaultsTo( eslSystemDefaults.isUseServerSSL() );

        final ArgumentAcceptingOptionSpec<File> optionDatabaseConfig =
                optionParser.accepts( "db-config", "Database configuration file" ).withRequiredArg().ofType( File.class )
                        .defaultsTo( DEFAULT_DATABASE_CONFIG_FILE );

        final ArgumentAcceptingOptionSpec<Integer> optionServiceLevel =
                optionParser.accepts( "level", "Start ESL server with this integration level" ).withRequiredArg()
                        .ofType( Integer.class ).defaultsTo( defaultServiceLevel );

        final OptionSpec<Void> optionCreateDatabase =
                optionParser.accepts( "create-db", "Create database tables and exit" );

        final OptionSpec<Void> optionCleanupDatabase =
                optionParser.accepts( "cleanup-db", "Cleans up database tables and exit" );

        // Optional argument with a default: a bare --compress-db uses the in-place compress
        // argument, while an absent option yields null through the has check below.
        final ArgumentAcceptingOptionSpec<String> optionCompressDatabase =
                optionParser.accepts( "compress-db", "Cleans up database tables and exit" ).withOptionalArg()
                        .ofType( String.class ).defaultsTo( CompressType.INPLACE_COMPRESS.getArgument() );

        final OptionSpec<Void> optionPurgeDatabase =
                optionParser.accepts( "purge-db", "Purges database tables and exit" );

        final OptionSpec<Void> optionMigrateDatabase = optionParser.accepts( "migrate-db",
                "Migrates data from another database and exit" );

        // Optional argument without a default: a bare --migrate-db-config gives a null value, just
        // as an absent one does.
        final ArgumentAcceptingOptionSpec<File> optionMigrateDatabaseConfig =
                optionParser.accepts( "migrate-db-config",
                        "The Database configuration file of the database to migrate from" ).withOptionalArg()
                        .ofType( File.class );

        // The empty default is never read, since the field below is only filled when the option is
        // present.
        final ArgumentAcceptingOptionSpec<String> optionDisableInterface =
                optionParser.accepts( "disabled-interfaces",
                        "The network interfaces to disable the API web server for" ).withRequiredArg()
                        .ofType( String.class ).defaultsTo( "" );

        final OptionSpec<Void> optionHelp =
                optionParser.accepts( "help", "Show this help" );

        final ArgumentAcceptingOptionSpec<File> optionExport =
                optionParser.accepts( "export", "Exports all configuration data to the given file and exit" )
                        .withRequiredArg().ofType( File.class );

        final ArgumentAcceptingOptionSpec<File> optionImport = optionParser.accepts( "import",
                "Imports all configuration data from the given file" ).withRequiredArg().ofType( File.class );

        final ArgumentAcceptingOptionSpec<String> optionBindAddress =
                optionParser.accepts( "bind-address", "The network address to bind the webserver(s) to" )
                        .withRequiredArg().ofType( String.class ).defaultsTo( "" );

        final OptionSpec<Void> optionVersion = optionParser.accepts( "version",
                "Show version and exit" );

        // jopt-simple throws an OptionException here for unknown options or values of the wrong
        // type, such as a non-numeric port.
        OptionSet optionSet = optionParser.parse( args );

        // Help is checked before version, so passing both prints only the help text; each exits
        // with status 0.
        if ( optionSet.has( optionHelp ) ) {
            optionParser.printHelpOn( System.out );
            System.exit( 0 );
        }

        if ( optionSet.has( optionVersion ) ) {
            Version version = info.getVersion();
            logger.info( "%s %s, Build %d",
                    applicationName, version, version.getBuild() );
            System.exit( 0 );
        }

        this.databaseConfigFile = optionSet.valueOf( optionDatabaseConfig );
        this.serviceLevel = optionSet.valueOf( optionServiceLevel );
        this.listenPort = optionSet.valueOf( optionListenPort );
        this.ssl = optionSet.valueOf( optionSSL );
        this.createDb = optionSet.has( optionCreateDatabase );
        this.cleanupDb = optionSet.has( optionCleanupDatabase );
        // A null compression type means compression was not requested; a given string is turned
        // into a CompressType by getCompressTypeFromString.
        this.compressDbType = optionSet.has( optionCompressDatabase )
                ? CompressType.getCompressTypeFromString( optionSet.valueOf( optionCompressDatabase ) ) : null;
        this.purgeDb = optionSet.has( optionPurgeDatabase );
        this.migrateDb = optionSet.has( optionMigrateDatabase );
        this.migrationDatabaseConfiguration = optionSet.has( optionMigrateDatabaseConfig )
                ? optionSet.valueOf( optionMigrateDatabaseConfig ) : null;
        // Absent option gives null rather than an empty collection; callers must check for null.
        this.networkInterfaces = optionSet.has( optionDisableInterface )
                ? parseNetworkInterfaces( optionSet.valueOf( optionDisableInterface ) ) : null;
        this.exportFile = optionSet.has( optionExport ) ? optionSet.valueOf( optionExport ) : null;
        this.importFile = optionSet.has( optionImport ) ? optionSet.valueOf( optionImport ) : null;
        // Null when absent, while an explicit empty argument keeps the empty string, so the two
        // cases stay distinguishable.
        this.bindAddress = optionSet.has( optionBindAddress ) ? optionSet.valueOf( optionBindAddress ) : null;
    }


    private Collection<String> parseNetworkInterfaces(final String interfacesString) {
        // Empty parts are kept: "eth0;;eth1" gives eth0, an empty string and eth1, and an empty
        // argument gives a single empty string.
        final Collection<String> interfaces = Lists.newArrayList(
                Splitter.on( ";" ).split( interfacesString )
        );
        return interfaces;
    }


    public int getServiceLevel() {
        return serviceLevel;
    }


    public int getListenPort() {
        return listenPort;
    }


    public boolean isSsl() {
        return ssl;
    }


    public File getDatabaseConfigFile() {
        return databaseConfigFile;
    }


    public DatabaseMaintenanceOptions createDatabaseMaintenanceOptions() {
        // A new options object is built on each call from the parsed flags, the compression type
        // and the migration config file.
        return new DatabaseMaintenanceOptions( createDb, cleanupDb, compressDbType, purgeDb, migrateDb,
                migrationDatabaseConfiguration );
    }


    public Collection<String> getNetworkInterfaces() {
        // Returns the stored collection itself, or null when the option was not given.
        return networkInterfaces;
    }


    public File getExportFile() {
        return exportFile;
    }


    public File getImportFile() {
        return importFile;
    }


    public String getBindAddress() {
        return bindAddress;
    }
}
