/*
 * Callbacks for a dataset reload: its start, with a handle to abort it, and its finish, failure or
 * abort.
 */
package at.draverel.esl.persistence;

import at.draverel.toolkit.Abortable;

public interface DatasetReloadListener {

    public void reloadInitialized(Abortable abortable);
    
    public void reloadFinished();
    
    public void reloadFailed();
    
    public void reloadAborted();
    
}
