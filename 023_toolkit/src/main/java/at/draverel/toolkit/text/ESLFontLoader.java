/*
 * Installs font files from a directory into the local graphics environment as a side effect of
 * construction. The constructor stores the directory and scans it at once. Each .ttf and .otf file
 * found in it or its subdirectories is created and registered through JavaFontLoader, skipping
 * fonts whose name the environment already lists. Problems are only logged, never thrown, so
 * construction completes even with bad files or a missing directory.
 */
package at.draverel.toolkit.text;

import at.draverel.toolkit.log.ESLLogger;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Collection;

import org.apache.commons.io.FileUtils;

public class ESLFontLoader {

    static ESLLogger logger = ESLLogger.getLogger(ESLFontLoader.class);

    /**
     * Relative path, so it resolves against the process working directory.
     */
    private static final File DEFAULT_FONT_DIRECTORY = new File("data/fonts");

    private File fontDirectory;

    public ESLFontLoader() {
        this(DEFAULT_FONT_DIRECTORY);
    }

    public ESLFontLoader(File fontDirectory) {
        this.fontDirectory = fontDirectory;

        registerFonts(fontDirectory);
    }

    private void registerFonts(File fontDirectory) {
        if (fontDirectory.exists()) {
            JavaFontLoader fontLoader = new JavaFontLoader();

            Collection<File> fontFiles = FileUtils.listFiles(fontDirectory, new String[]{"ttf"}, true);
            fontFiles.addAll(FileUtils.listFiles(fontDirectory, new String[]{"otf"}, true));

            int successfulRegistrations = 0;
            for (File fontFile : fontFiles) {
                // Each file has its own try block, so an unreadable file is logged and the loop
                // moves on to the next one.
                try {
                    Font font = fontLoader.createFont(fontFile);
                    if (fontAlreadyInstalled(font)) {
                        logger.info("Font %s already installed on the system", font.getName());
                        continue;
                    }

                    // A false result means the environment did not take the font, so it is not
                    // counted.
                    if (!fontLoader.registerFont(font)) {
                        logger.warn("Unable to install font from file %s", fontFile.getName());
                        continue;
                    }

                    successfulRegistrations++;
                    logger.info("Font %s installed", fontFile.getName());
                } catch (Exception exc) {
                    logger.warn("Could not load font from file %s: %s", fontFile.getName(), exc.getMessage());
                    logger.logExceptionIfDebugEnabled(exc);
                }
            }
            // Counts only newly registered fonts; e.g. three files with one already installed and
            // one rejected logs 1 of 3.
            if (fontFiles.size() > 0) {
                logger.info("%d of %d fonts successfully installed", successfulRegistrations, fontFiles.size());
            }
        } else {
            logger.warn("Fonts directory (%s) does not exist", fontDirectory.getPath());
        }
    }

    /**
     * Compares by font name against every font the environment lists, reading that list again on
     * each call.
     */
    private boolean fontAlreadyInstalled(Font font) {
        Font[] availableFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
        for (Font availableFont : availableFonts) {
            if (availableFont.getName().equals(font.getName())) {
                return true;
            }
        }
        return false;
    }

    public File getFontDirectory() {
        return fontDirectory;
    }
}
