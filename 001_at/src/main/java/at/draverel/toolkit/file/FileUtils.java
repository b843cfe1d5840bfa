package at.draverel.toolkit.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

/**
 * File helpers.
 */
public final class FileUtils {

    private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB", "PB" };

    private FileUtils() {
    }

    /** The whole content of a text file, without leading and trailing white space. */
    public static String read(File file) throws IOException {
        return org.apache.commons.io.FileUtils.readFileToString(file, Charset.defaultCharset()).trim();
    }

    public static List<String> readLines(File file) throws IOException {
        return org.apache.commons.io.FileUtils.readLines(file, Charset.defaultCharset());
    }

    /** Deletes a file or a folder with its content; failures are ignored. */
    public static boolean deleteQuietly(File file) {
        return org.apache.commons.io.FileUtils.deleteQuietly(file);
    }

    /** A size in bytes as text with two decimals and a binary unit, e.g. "1.50 MB". */
    public static String toReadableSize(long sizeInBytes) {
        return toReadableSize(sizeInBytes, 2);
    }

    public static String toReadableSize(long sizeInBytes, int decimals) {
        double size = sizeInBytes;
        int unit = 0;
        while (Math.abs(size) >= 1024 && unit < SIZE_UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format("%." + (unit == 0 ? 0 : decimals) + "f %s", size, SIZE_UNITS[unit]);
    }

    /** The folder (or jar file) the class was loaded from. */
    public static String getInstallationPath(Class<?> forClass) {
        try {
            return new File(forClass.getProtectionDomain().getCodeSource().getLocation().toURI()).getAbsolutePath();
        } catch (Exception exc) {
            return new File(".").getAbsolutePath();
        }
    }
}
