package at.draverel.toolkit.os;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class FileSystemInfo {

    /**
     * Keeps insertion order and allows duplicate roots.
     */
    private final Collection<FileSystem> fileSystems = new ArrayList<FileSystem>();

    /**
     * @param path  path to the file system root
     * @param label label for the file system
     */
    public void addFileSystem(File path, String label) {
        fileSystems.add(new FileSystem(path, label));
    }

    public Collection<FileSystem> getFileSystems() {
        // The returned collection is the internal list, so adding to it changes this object.
        return fileSystems;
    }
}
