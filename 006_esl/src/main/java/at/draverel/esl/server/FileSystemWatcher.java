/*
 * Holds a map of files to partition labels; each update builds a FileSystemInfo from every entry
 * and pushes it to registered listeners, and lookups find a file by its label. The no-argument
 * constructor leaves the map null, which makes updates do nothing and lookups return null.
 */
package at.draverel.esl.server;

import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.os.FileSystemInfo;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class FileSystemWatcher {

    static ESLLogger logger = ESLLogger.getLogger( FileSystemWatcher.class );

    public static final String SYSTEM_PARTITION = "System Partition";
    public static final String DATA_PARTITION = "Data Partition";
    public static final String CONFIG_PARTITION = "Config Partition";

    private final Set<FileSystemInformationListener> listeners;
    /**
     * Keys are files to measure, values their partition labels, such as the constants above.
     */
    private final Map<File, String> filesToWatch;

    public FileSystemWatcher() {
        this( null );
    }

    public FileSystemWatcher( Map<File, String> filesToWatch ) {
        this.filesToWatch = filesToWatch;
        // A LinkedHashSet, so listeners are notified in registration order and duplicates are
        // ignored.
        listeners = new LinkedHashSet<FileSystemInformationListener>();
    }

    public void registerListener( FileSystemInformationListener listener ) {
        listeners.add( listener );
    }

    public void unregisterListener( FileSystemInformationListener listener ) {
        listeners.remove( listener );
    }

    private void notifyListeners( FileSystemInfo fileSystemInfo ) {
        for ( FileSystemInformationListener listener : listeners ) {
            listener.notifyFileSystemInformationUpdated( fileSystemInfo );
        }
    }

    /**
     * A new FileSystemInfo is built on every call, so listeners never share an object between
     * updates; a null or empty map sends no notification.
     */
    public synchronized void updateFileSystemInformation() {
        if ( filesToWatch == null || filesToWatch.size() <= 0 ) {
            // nothing to do
            return;
        }
        FileSystemInfo info = new FileSystemInfo();
        for ( Map.Entry<File, String> entry : filesToWatch.entrySet() ) {
            info.addFileSystem( entry.getKey(), entry.getValue() );
        }
        notifyListeners( info );
    }

    /**
     * Linear scan returning the first file whose label equals the key; with duplicate labels the
     * map's iteration order decides, and a null key throws NullPointerException when the map is
     * set.
     */
    public File getFileByKey( String partitionKey ) {
        if ( filesToWatch == null ) {
            return null;
        }
        for ( Map.Entry<File, String> entry : filesToWatch.entrySet() ) {
            if ( partitionKey.equals( entry.getValue() ) ) {
                return entry.getKey();
            }
        }
        return null;
    }



}
