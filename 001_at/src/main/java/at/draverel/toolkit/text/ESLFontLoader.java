/*
 * Loads TrueType and OpenType font files found anywhere below a directory into Font objects, and
 * registers each one whose name no installed font already has. loadFonts lists the matching files
 * recursively and takes fonts it has already read from a per-loader cache keyed by file. Any other
 * file is read through JavaFontLoader, cached, and installed unless fontAlreadyInstalled finds its
 * name. A failure on one file is logged and that file is skipped. isFontValid checks a stream
 * through the same loader without caching or registering.
 */
package at.draverel.toolkit.text;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class ESLFontLoader {

    static ESLLogger logger = ESLLogger.getLogger(ESLFontLoader.class);

    /**
     * This is a relative path, so java.io.File resolves it against the process working directory;
     * it is not checked for existence until loadFonts runs.
     */
    private static final File DEFAULT_FONT_DIRECTORY = new File("data/fonts");

    private File fontDirectory;
    private final JavaFontLoader fontLoader;
    /**
     * The cache lives as long as the loader, so a file already in it is neither re-read nor
     * re-registered on later loadFonts calls.
     */
    private final Map<File, Font> loadedFonts = new HashMap<File, Font>();

    public ESLFontLoader() throws InitializationException {
        this(DEFAULT_FONT_DIRECTORY);
    }

    public ESLFontLoader(File fontDirectory) throws InitializationException {
        this.fontDirectory = fontDirectory;
        fontLoader = new JavaFontLoader();
    }

    /**
     * Synchronized because the cache is a plain HashMap changed here. Each call returns a new map
     * holding only the files listed this time, or an empty map with a warning when the directory
     * is missing.
     */
    public synchronized Map<File, Font> loadFonts() {
        Map<File, Font> fonts = new HashMap<File, Font>();

        if (fontDirectory.exists()) {
            // Load each font file found below the font directory, reusing fonts loaded earlier.
            Collection<File> fontFiles = FileUtils.listFiles(fontDirectory, new String[]{"TTF", "ttf", "otf", "OTF"}, true);
            int successfulRegistrations = 0;
            for (File fontFile : fontFiles) {
                if (loadedFonts.containsKey(fontFile)) {
                    fonts.put(fontFile, loadedFonts.get(fontFile));
                } else {
                    try {
                        Font font = fontLoader.createFont(fontFile);
                        fonts.put(fontFile, font);
                        loadedFonts.put(fontFile, font);
                        // install font if its not already installed
                        if (fontAlreadyInstalled(font)) {
                            logger.info("Font %s already installed on the system", font.getName());
                        } else if (!fontLoader.registerFont(font)) {
                            logger.warn("Unable to install font from file %s", fontFile.getName());
                        } else {
                            successfulRegistrations += 1;
                            logger.info("Font %s installed", fontFile.getName());
                        }
                    } catch (Exception exc) {
                        logger.info("Could not load font from file %s: %s", fontFile.getName(), exc.getMessage());
                        logger.logExceptionIfDebugEnabled(exc);
                    }
                }
            }
            // The total counts every listed file, cached ones included, so a second call over the
            // same three files reports 0 of 3.
            if (fontFiles.size() > 0) {
                logger.info("%d of %d fonts successfully installed", successfulRegistrations, fontFiles.size());
            }
        } else {
            logger.warn("Fonts directory (%s) does not exist", fontDirectory.getPath());
        }

        return fonts;
    }


    /**
     * checks if the given font is already installed on the system
     */
    private boolean fontAlreadyInstalled(Font font) {
        // Face names must match exactly, so a file whose font shares a name with any system font
        // is not registered even if the files differ.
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

    /**
     * Format and I/O failures give false after logging; any other exception from the loader
     * propagates.
     */
    public boolean isFontValid(InputStream inputStream) {
        try {
            Font font = fontLoader.createFont(inputStream);
            return font != null;
        } catch (FontFormatException exc) {
            logger.warn("Font not valid: %s", exc.getMessage());
            logger.logException(exc);
        } catch (IOException exc) {
            logger.warn("Font not valid: %s", exc.getMessage());
            logger.logException(exc);
        }
        return false;
    }
}
