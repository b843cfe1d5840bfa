/*
 * Request strategy for access points that reports which task types the device handles and supplies
 * fixed query paths. It sends abort and remove requests as one GET per task and discards each
 * response body. Label events are not fetched: that query returns an empty list without touching
 * the client.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.tasks.TaskType;
import at.draverel.toolkit.http.HttpServiceClient;
import at.draverel.toolkit.http.IgnoreResponseHandler;
import at.draverel.toolkit.http.ResponseHandler;
import at.draverel.toolkit.http.WebserviceException;

import java.util.Collection;
import java.util.Collections;
import java.util.UUID;

import org.apache.http.client.methods.HttpGet;

public class AccessPointDefaultRequestStrategy implements AccessPointRequestStrategy {

    @Override
    public boolean isTaskSupported(final TaskType taskType) {
        // PING and REBOOT are refused; any other value, null included, falls through to true.
        if (taskType == TaskType.PING) return false;
        if (taskType == TaskType.REBOOT) return false;
        return true;
    }

    @Override
    public String getQueryAssignedLabelsUrl(int seconds) {
        return "/service/labels/assigned.xml";
    }

    @Override
    public String getQueryDiscoveredLabelsUrl(int seconds) {
        return "/service/labels/discovered.xml";
    }

    @Override
    public String getQueryUpdateTasksUrl() {
        return "/service/tasks/all.xml";
    }

    @Override
    public void abortTasks(final HttpServiceClient httpServiceClient, final Collection<UUID> tasks) throws WebserviceException {
        // send one request for each single task
        for (final UUID taskId : tasks) {
            // The id goes in the path, so three ids cost three round trips. An exception from
            // executeRequest stops the loop and leaves the later ids unsent, and an empty
            // collection sends nothing.
            final HttpGet request = new HttpGet(String.format("/service/tasks/abort/%s.xml", taskId));
            httpServiceClient.executeRequest(request, (ResponseHandler) new IgnoreResponseHandler());
        }
    }

    @Override
    public void removeTasks(final HttpServiceClient httpServiceClient, final Collection<UUID> tasks) throws WebserviceException {
        // send one request for each single task
        for (final UUID taskId : tasks) {
            final HttpGet request = new HttpGet(String.format("/service/tasks/remove/%s.xml", taskId));
            httpServiceClient.executeRequest(request, (ResponseHandler) new IgnoreResponseHandler());
        }
    }

    @Override
    public Collection<LabelEvent> queryLabelEvents(final HttpServiceClient httpServiceClient) {
        // label events are not queried with this strategy
        return Collections.emptyList();
    }
}
