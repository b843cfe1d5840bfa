/*
 * Shutdownable access point that also exposes a numeric access point id.
 */
package at.draverel.esl.accesspoint;

import at.draverel.toolkit.Shutdownable;

public interface AccessPointInterface extends Shutdownable {

    int getAccessPointId();

}
