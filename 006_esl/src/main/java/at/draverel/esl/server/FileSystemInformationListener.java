/*
 * Callback receiving each FileSystemInfo snapshot the watcher publishes.
 */
package at.draverel.esl.server;

import at.draverel.toolkit.os.FileSystemInfo;

public interface FileSystemInformationListener {

    void notifyFileSystemInformationUpdated( FileSystemInfo fileSystemInfo );

}
