/*
 * Base class for loading XML fixture files into a transaction. Subclasses supply importFixture.
 * The base class picks the files, orders them by name, skips files that are not XML with a
 * warning, and reports progress through a UserInfo. parseEntityName helps subclasses get an entity
 * name from a numbered file name.
 */
package at.draverel.esl.core;

import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.userinfo.UserInfo;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.comparator.NameFileComparator;
import org.apache.commons.lang.StringUtils;

public abstract class FixturesImport {


    static ESLLogger logger = ESLLogger.getLogger(FixturesImport.class);


    public static final File DEFAULT_FIXTURES_DIRECTORY = new File("data/fixtures");


    private static final String FILE_NUMERATION_SEPARATOR = "_";


    private final UserInfo userInfo;


    public FixturesImport() {
        // Without an explicit UserInfo, progress messages go to this class's logger.
        this(new LoggerUserInfo(logger));
    }


    public FixturesImport(UserInfo userInfo) {
        this.userInfo = userInfo;
    }


    public void importFixtures(File[] fixturesFiles, Transaction<?> transaction) throws Exception {

        if (fixturesFiles != null) {
            // Sorts the caller's array in place by file name, so a numeric prefix sets the load
            // order. For example, "01_Store.xml" loads before "02_Article.xml".
            Arrays.sort(fixturesFiles, NameFileComparator.NAME_COMPARATOR);

            for (File fixtureFile : fixturesFiles) {

                // Entries that do not exist or are directories are skipped without any message.
                if (fixtureFile.exists() && fixtureFile.isFile()) {

                    if (FilenameUtils.isExtension(fixtureFile.getPath(), "xml")) {
                        userInfo.addInfo("Loading fixture from '%s'", fixtureFile.getPath());
                        importFixture(fixtureFile, transaction);

                    } else {
                        userInfo.addWarning("Ignoring fixture '%s' with unsupported file type", fixtureFile.getPath());
                    }
                }
            }
        }
    }


    public void importFixtures(File fixturesDirectory, Transaction<?> transaction) throws Exception {

        // A missing path, or a path that is not a directory, returns quietly without a message.
        if (!fixturesDirectory.exists() || !fixturesDirectory.isDirectory()) {
            return;
        }

        userInfo.addInfo("Loading fixtures from directory '%s'", fixturesDirectory.getPath());

        // listFiles returns null when the directory cannot be read, and the array overload treats
        // null as nothing to load.
        importFixtures(fixturesDirectory.listFiles(), transaction);
    }


    protected abstract void importFixture(File fixtureFile, Transaction<?> transaction) throws Exception;


    protected UserInfo getUserInfo() {
        return userInfo;
    }


    protected String parseEntityName(File file) throws IOException {

        if (file == null) {
            throw new NullPointerException();
        }


        String basename = FilenameUtils.getBaseName(file.getPath());
        // StringUtils.split drops empty tokens. So "01_Store.xml" gives "Store", "Store.xml" gives
        // "Store", "_Store.xml" also gives "Store", and "01_Store_Extra.xml" gives "Store".
        String[] tokens = StringUtils.split(basename, FILE_NUMERATION_SEPARATOR);

        if (tokens.length == 1) {
            return tokens[0];
        } else if (tokens.length >= 2) {
            return tokens[1];
        }

        // Reached only when the base name has no non-separator characters, for example "_.xml".
        throw new IOException("Failed to parse entity name from filename");
    }
}
