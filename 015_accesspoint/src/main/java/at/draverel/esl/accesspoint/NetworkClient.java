/*
 * Marks a network client as something that can be shut down.
 */
package at.draverel.esl.accesspoint;

import at.draverel.toolkit.Shutdownable;

public interface NetworkClient extends Shutdownable {
    
}
