/*
 * Collects FileSystem entries in insertion order and finds one by its root File. getFileSystems
 * returns the live list, so callers can add or remove entries directly.
 */
package at.draverel.toolkit.os;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class FileSystemInfo {
    private final Collection<FileSystem> fileSystems;

    public FileSystemInfo() {
        fileSystems = new ArrayList<FileSystem>();
    }

    public void addFileSystem(File path, String label) {
        fileSystems.add(new FileSystem(path, label));
    }

    public Collection<FileSystem> getFileSystems() {
        return fileSystems;
    }

    public FileSystem getByFile(File file) {
        for (FileSystem fs : fileSystems) {
            if (file.equals(fs.getFile())) {
                return fs;
            }
        }
        // Reached when no entry's root equals the given file.
        return null;
    }
}
