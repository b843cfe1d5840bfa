/*
 * Interface with one method returning a collection of AccessPointService objects.
 */
package at.draverel.esl.accesspoint;

import java.util.Collection;

public interface AccessPointServiceManager {

	Collection<AccessPointService> getAccessPoints();

}
