/*
 * Receives one result per checked line, then finished once; isFailed gives the console exit code.
 */
package at.draverel.toolkit.integritycheck;

public interface ResultHandler {
    void handleResult(FileIntegrityResult result);
    void finished();
    boolean isFailed();
}
