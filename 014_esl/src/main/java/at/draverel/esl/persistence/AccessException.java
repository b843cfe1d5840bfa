/*
 * Signals a missing permission for a dataset operation; the four shared constants format insert,
 * update, delete or query into the message.
 */
package at.draverel.esl.persistence;

public class AccessException extends DatasetException {
    
    public final static DatasetException INSERT = new AccessException("insert");
    public final static DatasetException UPDATE = new AccessException("update");
    public final static DatasetException DELETE = new AccessException("delete");
    public final static DatasetException QUERY = new AccessException("query");
    
    public AccessException(String type) {
        super("No permission to perform %s operation", type);
    }

}
