/*
 * Holds the settings of a file-driven import as final values fixed at construction. The reload
 * interval arrives as text and is parsed once, so every later getter returns the parsed form.
 * Subclasses pass all values through the single constructor, and a bad interval string stops
 * construction.
 */
package at.draverel.toolkit.file;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.datetime.ReloadInterval;
import at.draverel.toolkit.datetime.ReloadIntervalFactory;

public abstract class FileBasedPluginImportConfiguration {

    private final boolean enabled;

    private final String importDirectory;

    private final ReloadInterval reloadInterval;

    private final boolean deleteFileAfterImport;

    private final boolean moveFileAfterImport;

    private final String moveDirectory;

    private final boolean writeImportReport;

    /**
     * Field initializers run before the constructor body, so this factory already exists when the
     * constructor parses the interval.
     */
    private final ReloadIntervalFactory reloadIntervalFactory = new ReloadIntervalFactory();

    public FileBasedPluginImportConfiguration(boolean enabled, String importDirectory, String reloadInterval,
                                              boolean deleteFileAfterImport, boolean moveFileAfterImport, String moveDirectory,
                                              boolean writeImportReport) throws InitializationException {
        this.enabled = enabled;
        this.importDirectory = importDirectory;
        this.deleteFileAfterImport = deleteFileAfterImport;
        this.moveFileAfterImport = moveFileAfterImport;
        this.moveDirectory = moveDirectory;
        this.writeImportReport = writeImportReport;
        try {
            // An IllegalArgumentException from parsing is rethrown wrapped in the checked
            // InitializationException, so callers handle one checked type and no object is
            // returned.
            this.reloadInterval = reloadIntervalFactory.parseReloadInterval(reloadInterval);
        } catch (IllegalArgumentException exc) {
            throw new InitializationException(exc);
        }
    }

    public String getImportDirectory() {
        return importDirectory;
    }

    public ReloadInterval getReloadInterval() {
        return reloadInterval;
    }

    public boolean isDeleteFileAfterImport() {
        return deleteFileAfterImport;
    }

    public boolean isMoveFileAfterImport() {
        return moveFileAfterImport;
    }

    /**
     * Stored as given, whatever the move flag holds.
     */
    public String getMoveDirectory() {
        return moveDirectory;
    }

    public boolean isWriteImportReport() {
        return writeImportReport;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
