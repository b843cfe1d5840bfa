/*
 * Version-dependent part of talking to an access point: which task types it accepts, which query
 * paths to use, and how abort, remove and label event requests go through a supplied
 * HttpServiceClient. The factory picks the implementation.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.tasks.TaskType;
import at.draverel.toolkit.http.HttpServiceClient;
import at.draverel.toolkit.http.WebserviceException;
import at.draverel.toolkit.xml.SerializeException;

import java.util.Collection;
import java.util.UUID;

public interface AccessPointRequestStrategy {

    boolean isTaskSupported(final TaskType taskType);

    String getQueryAssignedLabelsUrl(int seconds);

    String getQueryDiscoveredLabelsUrl(int seconds);

    String getQueryUpdateTasksUrl();

    /**
     * An implementation may send one request per id or a single batch, so a failure can leave part
     * of the collection already processed.
     */
    void abortTasks(final HttpServiceClient httpServiceClient, final Collection<UUID> tasks) throws WebserviceException, SerializeException;

    void removeTasks(final HttpServiceClient httpServiceClient, final Collection<UUID> tasks) throws WebserviceException, SerializeException;

    Collection<LabelEvent> queryLabelEvents(final HttpServiceClient httpServiceClient) throws WebserviceException;
}
