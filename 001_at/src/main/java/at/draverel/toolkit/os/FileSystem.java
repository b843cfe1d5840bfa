/*
 * Describes one root directory with an optional display label and reports its disk space by asking
 * the File object on each call. Free and usable space both come from getUsableSpace, and used
 * space is total minus usable. toString renders the three sizes through FileUtils.toReadableSize.
 */
package at.draverel.toolkit.os;

import at.draverel.toolkit.file.FileUtils;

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
        // Falls back to the root's path string when no label was given.
        return label != null ? label : getFile().toString();
    }

    public long getTotalSpaceInBytes() {
        return root.getTotalSpace();
    }

    public long getFreeSpaceInBytes() {
        return root.getUsableSpace();
    }

    public long getUsableSpaceInBytes() {
        return root.getUsableSpace();
    }

    public long getUsedSpaceInBytes() {
        return root.getTotalSpace() - root.getUsableSpace();
    }

    @Override
    public String toString() {
        return String.format("%s (%s): total=%s, free=%s, usable=%s", getLabel(),
            getFile().toString(), FileUtils.toReadableSize(getTotalSpaceInBytes()),
            FileUtils.toReadableSize(getFreeSpaceInBytes()),
            FileUtils.toReadableSize(getUsableSpaceInBytes()));
    }

}
