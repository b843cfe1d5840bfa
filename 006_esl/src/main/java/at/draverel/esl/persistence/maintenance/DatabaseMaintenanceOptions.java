/*
 * Carries the maintenance actions requested for the database as immutable flags. Compression is
 * the one exception: it is given as a nullable CompressType, and null means no compression.
 * isShutdownService reports whether any action was requested at all. printMessage prints one line
 * for each requested action.
 */
package at.draverel.esl.persistence.maintenance;

import java.io.File;

/**
 * Class which contains the maintenance options for the database.
 */

public class DatabaseMaintenanceOptions {

    private final boolean create;
    private final boolean cleanup;
    private final CompressType compressDbType;
    private final boolean purge;
    private final boolean migrate;
    private final File migrationDatabaseConfiguration;

    public DatabaseMaintenanceOptions(final boolean create, final boolean cleanup, final CompressType compressType, final boolean purge, final boolean migrate, final File migrationDatabaseConfiguration) {
        this.create = create;
        this.cleanup = cleanup;
        this.compressDbType = compressType;
        this.purge = purge;
        this.migrate = migrate;
        this.migrationDatabaseConfiguration = migrationDatabaseConfiguration;
    }

    public boolean isCreate() {
        return create;
    }

    public boolean isCleanup() {
        return cleanup;
    }

    /**
     * Derived from the type rather than stored, so passing any non-null CompressType turns
     * compression on.
     */
    public boolean isCompress() {
        return compressDbType != null;
    }

    public CompressType getCompressDbType() {
        return compressDbType;
    }

    public boolean isPurge() {
        return purge;
    }

    public boolean isMigrate() {
        return migrate;
    }

    public File getMigrationDatabaseConfiguration() {
        return migrationDatabaseConfiguration;
    }

    /**
     * True as soon as one of the five actions is requested, and false only when all of them are
     * off.
     */
    public boolean isShutdownService() {
        return isCreate() || isCleanup() || isCompress() || isMigrate() || isPurge();
    }

    /**
     * Lines are printed in a fixed order (create, cleanup, compress, migrate, purge), which is not
     * the constructor's argument order.
     */
    public void printMessage() {
        if (isCreate())
            System.out.println("Created internal database tables");
        if (isCleanup())
            System.out.println("Cleaned up database tables");
        if (isCompress())
            System.out.println("Compressed database tables");
        if (isMigrate())
            System.out.println("Database migration finished");
        if (isPurge())
            System.out.println("Purging database tables finished");
    }
}
