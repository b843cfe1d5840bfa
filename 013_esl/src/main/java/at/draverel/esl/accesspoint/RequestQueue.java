/*
 * Buffers web service execution requests for a consumer that takes them one at a time through
 * getRequest. Roaming table requests bypass the queue: the newest one sits in a single slot and is
 * returned before any queued request, and a set request also records how long the table stays
 * valid. Bulk update tasks and task ids are split into batches, and each batch is wrapped in a
 * request built by reflection. Listeners are told about each queued batch of update tasks. All
 * queue state is guarded by the object's monitor.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.accesspoint.request.ClearRoamingTableRequest;
import at.draverel.esl.accesspoint.request.SetRoamingTableRequest;
import at.draverel.esl.accesspoint.request.WebserviceExecutionRequest;
import at.draverel.esl.core.UpdateTaskQueueListener;
import at.draverel.esl.core.UpdateTaskQueueNotifier;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.toolkit.collection.PartitionedListIterator;
import at.draverel.toolkit.log.ESLLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.joda.time.DateTime;

public class RequestQueue implements UpdateTaskQueueNotifier {
	static ESLLogger logger = ESLLogger.getLogger(RequestQueue.class);

	/**
	 * Batch sizes passed to the partitioner: 25 update tasks or 1000 task ids per request.
	 */
	private static final int UPDATE_TASK_REQUEST_PARTION_SIZE = 25;
	private static final int TASK_ID_REQUEST_PARTION_SIZE = 1000;

	private final Queue<WebserviceExecutionRequest> requests = new LinkedList<WebserviceExecutionRequest>();
	/**
	 * Holds only the most recent roaming table request; a newer one overwrites an older one not
	 * yet taken.
	 */
	private WebserviceExecutionRequest roamingTableRequest = null;

	private int validTimeInMinutes = 0;
	private DateTime lastReceiveTime = null;
        
    /**
     * Copy-on-write lets listeners register or leave without the monitor while a notification is
     * iterating.
     */
    private List<UpdateTaskQueueListener> updateTaskQueueListeners = new CopyOnWriteArrayList<UpdateTaskQueueListener>();

	public synchronized boolean isRoamingTableValid() {
		if (lastReceiveTime != null) {
			// A table received at 10:00 with 30 valid minutes counts as valid until just before
			// 10:30. Before any set request arrives this returns false.
			return lastReceiveTime.plusMinutes(validTimeInMinutes).isAfterNow();
		}
		return false;
	}

	public synchronized void addUpdateTaskPartionRequests(List<ExternalUpdateTask> updateTasks, Class<? extends WebserviceExecutionRequest> type) {
		try {
			Iterable<List<ExternalUpdateTask>> listPartitions = PartitionedListIterator.createPartitions(updateTasks, UPDATE_TASK_REQUEST_PARTION_SIZE);
			// The type needs a public constructor taking exactly a Collection. Otherwise the
			// NoSuchMethodException is logged and rethrown unchecked, as are the other reflection
			// failures below. Batches queued before a failure stay queued.
			Constructor<? extends WebserviceExecutionRequest> constructor = type.getConstructor(Collection.class);
			for (List<ExternalUpdateTask> partition : listPartitions) {
				WebserviceExecutionRequest request = constructor.newInstance(partition);
				requests.offer(request);
                                // Listeners run once per batch, while this object's monitor is
                                // held.
                                notifyUpdateTasksQueued(partition);
			}
		} catch (java.lang.InstantiationException exc) {
			logger.logException(exc);
			throw new RuntimeException(exc);
		} catch (IllegalAccessException exc) {
			logger.logException(exc);
			throw new RuntimeException(exc);
		} catch (InvocationTargetException exc) {
			logger.logException(exc);
			throw new RuntimeException(exc);
		} catch (NoSuchMethodException exc) {
			logger.logException(exc);
			throw new RuntimeException(exc);
		}
	}

	public synchronized void addTaskIdPartionRequests(List<UUID> taskIds, Class<? extends WebserviceExecutionRequest> type) {
		try {
			Iterable<List<UUID>> listPartitions = PartitionedListIterator.createPartitions(taskIds, TASK_ID_REQUEST_PARTION_SIZE);
			Constructor<? extends WebserviceExecutionRequest> constructor = type.getConstructor(Collection.class);
			// Unlike update task batches, task id batches notify no listener.
			for (List<UUID> partition : listPartitions) {
				WebserviceExecutionRequest request = constructor.newInstance(partition);
				requests.offer(request);
			}
		} catch (java.lang.InstantiationException exc) {
			logger.logException(exc);
			throw new RuntimeException(exc);
		} catch (IllegalAccessException exc) {
			logger.logException(exc);
			throw new RuntimeException(exc);
		} catch (InvocationTargetException exc) {
			logger.logException(exc);
			throw new RuntimeException(exc);
		} catch (NoSuchMethodException exc) {
			logger.logException(exc);
			throw new RuntimeException(exc);
		}
	}

	public synchronized void addRequest(WebserviceExecutionRequest request) {
		if (request instanceof SetRoamingTableRequest) {
			roamingTableRequest = request;
			validTimeInMinutes = ((SetRoamingTableRequest) request).getRoamingTable().getValidTimeInMinutes();
			lastReceiveTime = DateTime.now();
		} else if (request instanceof ClearRoamingTableRequest) {
			// A clear request leaves the recorded valid time and receive time unchanged.
			roamingTableRequest = request;
		} else {
			requests.offer(request);
		}
	}

	public synchronized WebserviceExecutionRequest getRequest() {
		if (roamingTableRequest != null) {
			WebserviceExecutionRequest newRequest = roamingTableRequest;
			roamingTableRequest = null;
			return newRequest;
		}
		// Returns null when nothing is pending.
		return requests.poll();
	}
        
    private void notifyUpdateTasksQueued(List<ExternalUpdateTask> tasks) {
        for (UpdateTaskQueueListener listener : updateTaskQueueListeners) {
            listener.updateTasksAddedToRequestQueue(tasks);
        }
    }

    public void registerUpdateTaskQueueListener(UpdateTaskQueueListener listener) {
        updateTaskQueueListeners.add(listener);
    }

    public void unregisterUpdateTaskQueueListener(UpdateTaskQueueListener listener) {
        updateTaskQueueListeners.remove(listener);
    }
}
