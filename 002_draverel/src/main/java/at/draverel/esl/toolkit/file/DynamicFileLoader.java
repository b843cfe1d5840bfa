/*
 * Gathers the files with the given extensions from a set of directories and hands them to a
 * subclass hook, all during construction. The constructor asks getFiles for each location in turn,
 * joins the results in location order, and passes the whole list to processFiles. Any exception
 * from processFiles comes back out of the constructor wrapped in an InitializationException.
 */
package at.draverel.esl.toolkit.file;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * Abstract class for basic dynamic file loading. 
 * 
 * Usage: Subclass and override protected method {@link #processFiles(List)}
 *
 */
public abstract class DynamicFileLoader {

    static ESLLogger logger = ESLLogger.getLogger(DynamicFileLoader.class);

    /**
     * processFiles runs inside this superclass constructor, so subclass instance fields and field
     * initializers have not been set when it executes.
     */
    public DynamicFileLoader(Collection<String> extensions, File ... locations) throws InitializationException {
        List<File> fileList = new ArrayList<File>();

        logger.info("Loading %s files from %d location(s)", Joiner.on(", ").join(extensions), locations.length);

        for (File location : locations) {
            fileList.addAll(getFiles(extensions, location));
        }

        try {
            processFiles(fileList);
        } catch (Exception exc) {
            throw new InitializationException(exc);
        }
    }

    /**
     * Override this method and process the found files
     *
     * @param files collection of files to process
     * @throws Exception if some exception occured
     */
    abstract protected void processFiles(List<File> files) throws Exception;

    /**
     * Lists only the direct children of the location, not its subdirectories. A missing path gives
     * an empty list. listFiles returns null for a path that is not a directory, and that also
     * gives an empty list.
     */
    private Collection<File> getFiles(final Collection<String> extensions, File file) {

        if (file.exists()) {
            File[] listFiles = file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // FilenameUtils.isExtension compares the text after the last dot
                    // case-sensitively, so "jar" matches "lib.jar" but not "lib.JAR".
                    return FilenameUtils.isExtension(pathname.getName(), extensions);
                }
            });
            return listFiles == null ? Collections.<File>emptyList() : Lists.newArrayList(listFiles);
        } else {
            return Collections.emptyList();
        }
    }
}
