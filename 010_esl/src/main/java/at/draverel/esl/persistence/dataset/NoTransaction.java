/*
 * Shared do-nothing Transaction reached through get: commit, rollback and closeSession have no
 * effect and isCommitted always reports false. It serves calls that need a Transaction argument
 * but no real one.
 */
package at.draverel.esl.persistence.dataset;

import at.draverel.esl.persistence.DatasetException;

public class NoTransaction implements Transaction<Void>{

    private static final NoTransaction INSTANCE = new NoTransaction();
    
    public static NoTransaction get() {
        return INSTANCE;
    }
    
    
    private NoTransaction() {
        super();
    }

    
    @Override
    public void commit() throws DatasetException {
        
    }

    @Override
    public void rollback() throws DatasetException {
        
    }

    @Override
    public void closeSession() throws DatasetException {
        
    }

    @Override
    public boolean isCommitted() {
        return false;
    }

}
