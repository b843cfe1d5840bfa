/*
 * Decides whether a remote file name should be skipped because a file with the same base name
 * already sits in the local download folder. skipResource treats a null name as a skip; otherwise
 * it checks the folder and scans its listing, comparing names with every extension removed and
 * ignoring case. isSkip only reports the constructor flag, and skipResource does not consult it,
 * so callers such as importFiles check isSkip first.
 */
package at.draverel.toolkit.ftp;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

public class FilenameDownloadSkipper implements DownloadSkipper<String> {

    private final File downloadFolder;
    private final boolean skip;

    /**
     * Creates a new filename skipper.
     * 
     * @param skip
     *            true if skipping is enabled, false if not
     * @param downloadFolderPath
     *            the local download folder
     */
    public FilenameDownloadSkipper(final boolean skip, final String downloadFolderPath) {
        super();
        this.skip = skip;
        downloadFolder = new File(downloadFolderPath);
    }

    @Override
    public boolean isSkip() {
        return skip;
    }

    @Override
    public boolean skipResource(final String resource) throws SkipResourceException {
        // A null name has nothing to download, so it is reported as skipped.
        if (resource == null) {
            return true;
        }
        return containsFile(resource);
    }

    private boolean containsFile(final String newFileName) throws SkipResourceException {
        // isFolderOk either throws a SkipResourceException or returns true, so the scan runs
        // whenever the folder exists, is a directory and is writable.
        if (isFolderOk()) {
            for (String fileName : downloadFolder.list()) {
                // Both names are reduced to their base before comparing, e.g. a local
                // "Report.xml.zip" and a remote "report.xml" both become "report" / "Report" and
                // match ignoring case.
                if (stripExtensions(fileName).equalsIgnoreCase(stripExtensions(newFileName))) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isFolderOk() throws SkipResourceException {
        if (downloadFolder == null) {
            throw new SkipResourceException("Download folder must not be null");
        } else if (!downloadFolder.exists()) {
            throw new SkipResourceException("Download folder %s doesn't exist", downloadFolder.getName());
        } else if (!downloadFolder.isDirectory()) {
            throw new SkipResourceException("Download folder %s is not a directory", downloadFolder.getName());
        } else if (!downloadFolder.canWrite()) {
            throw new SkipResourceException("Download folder %s is not writable", downloadFolder.getName());
        }
        return true;
    }

    /**
     * Removes one extension per pass until no dot is left, e.g. "a.b.c" becomes "a.b", then "a"; a
     * name like ".cfg" ends up empty.
     */
    private String stripExtensions(String fileName) {
        while (hasExtension(fileName)) {
            fileName = FilenameUtils.removeExtension(fileName);
        }
        return fileName;
    }

    private boolean hasExtension(final String fileName) {
        return fileName.indexOf('.') >= 0;
    }
}
