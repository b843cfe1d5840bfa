/*
 * Pairs a root directory with a display label and reports its absolute path and its total, free,
 * usable and used space in bytes, taken from java.io.File.
 */
package at.draverel.toolkit.os;

import java.io.File;

public class FileSystem {

    private final File root;
    private final String label;

    public FileSystem(File root, String label) {
        this.root = root;
        this.label = label;
    }

    public String getPath() {
        return root.getAbsolutePath();
    }

    public File getFile() {
        return root;
    }

    public String getLabel() {
        return label;
    }

    public long getTotalSpaceInBytes() {
        return root.getTotalSpace();
    }

    public long getFreeSpaceInBytes() {
        return root.getFreeSpace();
    }

    public long getUsableSpaceInBytes() {
        return root.getUsableSpace();
    }

    /**
     * Used space is total minus free, so space that is free but not usable by this process does
     * not count as used.
     */
    public long getUsedSpaceInBytes() {
        return root.getTotalSpace() - root.getFreeSpace();
    }

}
