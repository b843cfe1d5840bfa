package at.draverel.toolkit.ftp;

/**
 * FtpConnection.importFiles asks isSkip before it calls skipResource for each matching name.
 */
public interface DownloadSkipper<T> {

    /**
     * @return skip strategy, true if there is any valid skip, false if all downloads should be executed
     */
    public boolean isSkip();

    /**
     * Check whether to skip a download for a given resource
     * 
     * @param resource
     *            the resource
     * @return true if the resource should be skipped for download, false otherwise
     * @throws SkipResourceException
     *             if an exception occurs while checking a download
     */
    public boolean skipResource(final T resource) throws SkipResourceException;

}
