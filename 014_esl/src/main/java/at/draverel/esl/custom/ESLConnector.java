package at.draverel.esl.custom;

import at.draverel.toolkit.Shutdownable;

/**
 * Interface for connector plug-in classes
 * <p>
 * To use the plug-in its classname has to be specified in a connector configuration file
 */
public interface ESLConnector extends Shutdownable {

    /**
     * Main method of the plug-in
     */
    void run();

    /**
     * Cleanup method of the connector
     */
    void cleanup(int exitCode);
}
