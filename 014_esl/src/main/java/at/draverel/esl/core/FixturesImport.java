/*
 * Walks fixture files in name order and hands each XML file to the subclass's importFixture,
 * reporting progress and skipped files through a UserInfo sink. The directory entry point lists a
 * directory and passes the files to the array form. Without a given UserInfo, messages go to this
 * class's logger. parseEntityName gives subclasses an entity name taken from a file's base name.
 */
package at.draverel.esl.core;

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
        this(new LoggerUserInfo(logger));
    }

	public FixturesImport(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

    public void importFixtures(File[] fixturesFiles) throws Exception {
        if (fixturesFiles != null) {
            // Sorting by name makes import order predictable, e.g. 01_user.xml before
            // 02_label.xml. The caller's array is sorted in place.
            Arrays.sort(fixturesFiles, NameFileComparator.NAME_COMPARATOR);
            for (File fixtureFile : fixturesFiles) {
                // Entries that are directories or no longer exist are skipped without any message.
                if (fixtureFile.exists() && fixtureFile.isFile()) {
                    // The extension check is case-sensitive, so FILE.XML is reported as
                    // unsupported.
                    if (FilenameUtils.isExtension(fixtureFile.getPath(), "xml")) {
                        userInfo.addInfo("Loading fixture from '%s'",fixtureFile.getPath());
                        this.importFixture(fixtureFile);
                    } else {
                        userInfo.addWarning("Ignoring fixture '%s' with unsupported file type",fixtureFile.getPath());
                    }
                }
            }
        }
    }

	public void importFixtures(File fixturesDirectory) throws Exception {
		// A missing path or a plain file returns without any message or error.
		if (!fixturesDirectory.exists() || !fixturesDirectory.isDirectory()) {
			return;
		}
        userInfo.addInfo("Loading fixtures from directory '%s'",fixturesDirectory.getPath());
        // listFiles can return null, which the array form accepts as nothing to import.
        this.importFixtures(fixturesDirectory.listFiles());
    }

	protected abstract void importFixture(File fixtureFile) throws Exception;

	protected UserInfo getUserInfo() {
		return this.userInfo;
	}
	
	protected String parseEntityName(File file) throws IOException {
        if (file == null) {
            throw new NullPointerException();
        }
        String basename = FilenameUtils.getBaseName(file.getPath());
        // StringUtils.split drops empty tokens, so leading or doubled underscores add no tokens.
        String[] tokens = StringUtils.split(basename, FILE_NUMERATION_SEPARATOR);
        // A name without a separator is used whole; with one or more separators the second token
        // is used, e.g. 02_label_extra.xml gives label. A base name made only of underscores
        // yields no tokens and reaches the IOException.
        if (tokens.length == 1) {
            return tokens[0];
        } else if (tokens.length >= 2) {
            return tokens[1];
        }
        throw new IOException("Failed to parse entity name from filename");
	}

	
}
