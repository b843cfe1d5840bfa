/*
 * Serves label detail data over REST. GET methods run named dataset queries through the injected
 * Level1Interface, restricted by a label or a task id and paged, and either return one matching
 * record or wrap the whole page. POST methods turn a posted list of label data entries into
 * low-priority tasks grouped per label, submit them as a single TaskOrder and return the resulting
 * transaction, whose task id can later be read back through the task endpoint. When that query has
 * no results yet, the queued task's own stored data is parsed to echo back the requested entries.
 * DatabaseCleanupException maps to 503, the other caught errors to 500.
 */
package at.draverel.esl.custom.jersey.advanced.level1.resource;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.custom.JerseyValidationUtils;
import at.draverel.esl.custom.jersey.advanced.type.ESLLabelData;
import at.draverel.esl.custom.jersey.advanced.type.ESLLabelDataList;
import at.draverel.esl.custom.jersey.advanced.type.ESLLabelDataPagedResult;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.persistence.DatabaseCleanupException;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.LabelDetail;
import at.draverel.esl.persistence.record.TaskRecord;
import at.draverel.esl.persistence.record.UpdateStatus;
import at.draverel.esl.tasks.GetConfigTask;
import at.draverel.esl.tasks.QueryCounterTask;
import at.draverel.esl.tasks.QuerySensorTask;
import at.draverel.esl.tasks.ResetAllCountersTask;
import at.draverel.esl.tasks.ResetCounterTask;
import at.draverel.esl.tasks.SetConfigTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tasks.TaskType;
import at.draverel.esl.type.LabelDetailType;
import at.draverel.esl.type.TaskOrder;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.element.ESLTransaction;
import at.draverel.esl.type.wrapper.list.ESLLabelList;
import at.draverel.esl.updatetask.LabelConfig;
import at.draverel.esl.updatetask.LabelCounter;
import at.draverel.esl.updatetask.LabelSensor;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.toolkit.xml.SerializeException;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/service/labeldata")
@Produces({ "application/xml", "application/json" })
public class LabelDetailResource {

	// Injected by the JAX-RS runtime through @Context; every query and task submission in this
	// class goes through it, so it must be set before any request method runs.
	@Context private Level1Interface eslInterface;

	// Returns the latest counter entry with the given dataId for a label, found by scanning only
	// the requested page of the label's counter query; if no record on that page matches, null is
	// returned, which JAX-RS sends as an empty 204 response.
	@GET
    @Path("counter/{label}/{dataId}")
	public ESLLabelData getLabelCounter(@QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage,
										@PathParam("label") String label, @PathParam("dataId") Integer dataId) {
		JerseyValidationUtils.validatePage(page);
		// dataId goes through the same check as the page number before it is used to filter
		// records.
		JerseyValidationUtils.validatePage(dataId);

		try {
			return getLabelDataForQuery(label, dataId, "labeldetail/counter/latest/label", page, recordsPerPage);
		}
		catch (DatasetException exc) {
			// Dataset and serialization failures are both turned into 500 responses by the
			// exception createException builds.
			throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
		}
        catch (SerializeException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
	}

    // Same lookup as getLabelCounter, but over the label's latest sensor query.
    @GET
    @Path("sensor/{label}/{dataId}")
    public ESLLabelData getLabelSensor(@QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage,
                                        @PathParam("label") String label, @PathParam("dataId") Integer dataId) {
        JerseyValidationUtils.validatePage(page);
        JerseyValidationUtils.validatePage(dataId);

        try {
            return getLabelDataForQuery(label, dataId, "labeldetail/sensor/latest/label", page, recordsPerPage);
        }
        catch (DatasetException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
        catch (SerializeException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    // Same lookup as getLabelCounter, but over the label's latest config query.
    @GET
    @Path("config/{label}/{dataId}")
    public ESLLabelData getLabelConfig(@QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage,
                                        @PathParam("label") String label, @PathParam("dataId") Integer dataId) {
        JerseyValidationUtils.validatePage(page);
        JerseyValidationUtils.validatePage(dataId);

        try {
            return getLabelDataForQuery(label, dataId, "labeldetail/config/latest/label", page, recordsPerPage);
        }
        catch (DatasetException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
        catch (SerializeException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    // Runs the named query for the parsed label with the caller's page and page size plus the
    // configured records-per-page, then returns the first record on that page whose dataId equals
    // the given one, or null. Example: if the requested page holds dataIds 1 and 2 and dataId 3
    // sits on the next page, a request for 3 gets null.
    private ESLLabelData getLabelDataForQuery(String label, Integer dataId, String query, Integer page, Integer recordsPerPage)
            throws DatasetException, SerializeException {
        DatasetQuery<LabelDetail, LabelId> datasetQuery = this.eslInterface.<LabelDetail, LabelId>getQuery(query);
        QueryResult<LabelDetail> queryResult = this.eslInterface.executeQuery(datasetQuery, QueryRestriction
                .<LabelId>newSearchQuery(LabelId.class, LabelId.fromString(label), page, recordsPerPage, Config.getRecordsPerPage()));
        for (LabelDetail record : queryResult.getRecords()) {
            // equals is used rather than ==, so the ids are compared by value, and a null dataId
            // matches no record.
            if (record.getDataId().equals(dataId))
                return ESLLabelData.fromLabelDetail(record);
        }
        return null;
    }

	// Returns the whole requested page of the label's latest counter records, converted by
	// ESLLabelData.wrap; that conversion can throw MappingException, which is mapped to a 500 like
	// the query failures.
	@GET
    @Path("counters/{label}")
	public ESLLabelDataPagedResult getLabelCountersForLabel(@QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage,
															@PathParam("label") String label) {
		// Unlike the single-record lookups, no dataId is checked here, only the page.
		JerseyValidationUtils.validatePage(page);

		try {
			DatasetQuery<LabelDetail, LabelId> query = this.eslInterface.<LabelDetail, LabelId>getQuery("labeldetail/counter/latest/label");
			QueryResult<LabelDetail> queryResult = this.eslInterface.executeQuery(query, QueryRestriction
					.<LabelId>newSearchQuery(LabelId.class, LabelId.fromString(label), page, recordsPerPage, Config.getRecordsPerPage()));
			return ESLLabelData.wrap(queryResult);
		}
		catch (DatasetException exc) {
			throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
		}
        catch (MappingException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
        catch (SerializeException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
	}

    // Paged sensor records for a label, built the same way as getLabelCountersForLabel.
    @GET
    @Path("sensors/{label}")
    public ESLLabelDataPagedResult getLabelSensorsForLabel(@QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage,
                                                            @PathParam("label") String label) {
        JerseyValidationUtils.validatePage(page);

        try {
            DatasetQuery<LabelDetail, LabelId> query = this.eslInterface.<LabelDetail, LabelId>getQuery("labeldetail/sensor/latest/label");
            QueryResult<LabelDetail> queryResult = this.eslInterface.executeQuery(query, QueryRestriction
                    .<LabelId>newSearchQuery(LabelId.class, LabelId.fromString(label), page, recordsPerPage, Config.getRecordsPerPage()));
            return ESLLabelData.wrap(queryResult);
        }
        catch (DatasetException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
        catch (MappingException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
        catch (SerializeException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    // Paged config records for a label, built the same way as getLabelCountersForLabel.
    @GET
    @Path("configs/{label}")
    public ESLLabelDataPagedResult getLabelConfigsForLabel(@QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage,
                                                            @PathParam("label") String label) {
        JerseyValidationUtils.validatePage(page);

        try {
            DatasetQuery<LabelDetail, LabelId> query = this.eslInterface.<LabelDetail, LabelId>getQuery("labeldetail/config/latest/label");
            QueryResult<LabelDetail> queryResult = this.eslInterface.executeQuery(query, QueryRestriction
                    .<LabelId>newSearchQuery(LabelId.class, LabelId.fromString(label), page, recordsPerPage, Config.getRecordsPerPage()));
            return ESLLabelData.wrap(queryResult);
        }
        catch (DatasetException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
        catch (MappingException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
        catch (SerializeException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    // Turns posted entries into read tasks: entries are grouped by label and by DataType, counters
    // and sensors are split into tasks of at most two ids, configs into one task per id, and all
    // tasks go out as one TaskOrder. Example: counters 1, 2, 3 and config 9 for one label give
    // counter tasks [1, 2] and [3] plus one config task [9]. Entries with any other DataType are
    // ignored.
    @POST
    @Path("query")
    @Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    public ESLTransaction queryLabelData(ESLLabelDataList labelDataList) {
        // Only the wrapper is checked; its List field is iterated directly below, so it must not
        // be null either.
        JerseyValidationUtils.validateNotNull(labelDataList);

        try {
            // LabelId -> List<DataId>
            Map<LabelId, List<LabelCounter>> counters = new HashMap<LabelId, List<LabelCounter>>();
            Map<LabelId, List<LabelSensor>> sensors = new HashMap<LabelId, List<LabelSensor>>();
            Map<LabelId, List<LabelConfig>> configs = new HashMap<LabelId, List<LabelConfig>>();
            for (ESLLabelData data : labelDataList.List) {
                LabelId label = LabelId.fromString(data.LabelId);
                // DataType is matched against enum constant names, so it must be non-null and use
                // the exact constant spelling; DataId must be non-null for intValue.
                if (data.DataType.equals(LabelDetailType.QUERY_COUNTER.name())) {
                    if (!counters.containsKey(label))
                        counters.put(label, new ArrayList<LabelCounter>());
                    counters.get(label).add(LabelCounter.fromId(data.DataId.intValue()));
                }
                else if (data.DataType.equals(LabelDetailType.QUERY_SENSOR.name())) {
                    if (!sensors.containsKey(label))
                        sensors.put(label, new ArrayList<LabelSensor>());
                    sensors.get(label).add(LabelSensor.fromId(data.DataId.intValue()));
                }
                else if (data.DataType.equals(LabelDetailType.GET_CONFIG.name())) {
                    if (!configs.containsKey(label))
                        configs.put(label, new ArrayList<LabelConfig>());
                    configs.get(label).add(LabelConfig.fromId(data.DataId.intValue()));
                }
            }

            List<Task> taskList = new ArrayList<Task>();
            for (Map.Entry<LabelId, List<LabelCounter>> entry : counters.entrySet()) {
                // Lists.partition yields consecutive views of at most two ids, the last possibly
                // shorter; each view becomes one QueryCounterTask.
                List<List<LabelCounter>> partitions = Lists.partition(entry.getValue(), 2);
                for (List<LabelCounter> partition : partitions)
                    taskList.add(new QueryCounterTask(entry.getKey(), TaskPriority.LOW, 0, null, false, partition));
            }
            for (Map.Entry<LabelId, List<LabelSensor>> entry : sensors.entrySet()) {
                List<List<LabelSensor>> partitions = Lists.partition(entry.getValue(), 2);
                for (List<LabelSensor> partition : partitions)
                    taskList.add(new QuerySensorTask(entry.getKey(), TaskPriority.LOW, 0, null, false, partition));
            }
            for (Map.Entry<LabelId, List<LabelConfig>> entry : configs.entrySet()) {
                // A partition size of one gives exactly one GetConfigTask per requested config id.
                List<List<LabelConfig>> partitions = Lists.partition(entry.getValue(), 1);
                for (List<LabelConfig> partition : partitions)
                    taskList.add(new GetConfigTask(entry.getKey(), TaskPriority.LOW, 0, null, false, partition));
            }

            // All tasks are submitted together; if no entry matched a known type, an empty
            // TaskOrder is still submitted.
            return ESLTransaction.fromTransaction(this.eslInterface.addTasks(new TaskOrder(taskList)));
        }
        catch (DatabaseCleanupException exc) {
            // service unavailable, try again later
            throw JerseyValidationUtils.createException(exc, Response.Status.SERVICE_UNAVAILABLE);
        }
        catch (DatasetException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
        catch (SerializeException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    // Sends configuration values: only SET_CONFIG entries are used, collected per label as config
    // id to Value, and each pair becomes its own SetConfigTask holding a one-entry map.
    @POST
    @Path("configure")
    @Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    public ESLTransaction configureLabel(ESLLabelDataList labelDataList) {
        JerseyValidationUtils.validateNotNull(labelDataList);

        try {
            // An inner map per label means a repeated config id keeps only its last value.
            // Example: entries 5=10, 7=20, 5=30 for one label leave {5=30, 7=20} and so two tasks.
            Map<LabelId, Map<LabelConfig, Integer>> configs = new HashMap<LabelId, Map<LabelConfig, Integer>>();
            for (ESLLabelData data : labelDataList.List) {
                LabelId label = LabelId.fromString(data.LabelId);
                if (data.DataType.equals(LabelDetailType.SET_CONFIG.name())) {
                    if (!configs.containsKey(label))
                        configs.put(label, new HashMap<LabelConfig, Integer>());
                    configs.get(label).put(LabelConfig.fromId(data.DataId), data.Value);
                }
            }

            List<Task> taskList = new ArrayList<Task>();
            for (Map.Entry<LabelId, Map<LabelConfig, Integer>> entry : configs.entrySet()) {
                // ImmutableMap rejects null values, so an entry posted without a Value makes the
                // builder throw here.
                for (Map.Entry<LabelConfig, Integer> configEntry : entry.getValue().entrySet())
                    taskList.add(new SetConfigTask(entry.getKey(), TaskPriority.LOW, 0, null, false, ImmutableMap.<LabelConfig, Integer>builder().put(configEntry).build()));
            }

            return ESLTransaction.fromTransaction(this.eslInterface.addTasks(new TaskOrder(taskList)));
        }
        catch (DatabaseCleanupException exc) {
            // service unavailable, try again later
            throw JerseyValidationUtils.createException(exc, Response.Status.SERVICE_UNAVAILABLE);
        }
        catch (DatasetException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
        catch (SerializeException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    // Resets specific counters: entries must carry the QUERY_COUNTER DataType to be used, and per
    // label the counter ids are split into ResetCounterTasks of at most two ids, as in
    // queryLabelData.
    @POST
    @Path("counters/reset")
    @Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    public ESLTransaction resetLabelCounters(ESLLabelDataList labelDataList) {
        JerseyValidationUtils.validateNotNull(labelDataList);

        try {
            // LabelId -> List<DataId>
            Map<LabelId, List<LabelCounter>> counters = new HashMap<LabelId, List<LabelCounter>>();
            for (ESLLabelData data : labelDataList.List) {
                LabelId label = LabelId.fromString(data.LabelId);
                // Entries of any other DataType, including SET_CONFIG or GET_CONFIG, are skipped
                // without error.
                if (data.DataType.equals(LabelDetailType.QUERY_COUNTER.name())) {
                    if (!counters.containsKey(label))
                        counters.put(label, new ArrayList<LabelCounter>());
                    counters.get(label).add(LabelCounter.fromId(data.DataId.intValue()));
                }
            }

            List<Task> taskList = new ArrayList<Task>();
            for (Map.Entry<LabelId, List<LabelCounter>> entry : counters.entrySet()) {
                List<List<LabelCounter>> partitions = Lists.partition(entry.getValue(), 2);
                for (List<LabelCounter> partition : partitions)
                    taskList.add(new ResetCounterTask(entry.getKey(), TaskPriority.LOW, 0, null, false, partition));
            }
            return ESLTransaction.fromTransaction(this.eslInterface.addTasks(new TaskOrder(taskList)));
        }
        catch (DatabaseCleanupException exc) {
            // service unavailable, try again later
            throw JerseyValidationUtils.createException(exc, Response.Status.SERVICE_UNAVAILABLE);
        }
        catch (DatasetException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
        catch (SerializeException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    // Queues one ResetAllCountersTask per label id from the posted label list, all in one
    // TaskOrder; no per-counter ids are involved.
    @POST
    @Path("counters/reset/all")
    @Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    public ESLTransaction resetAllLabelCounters(ESLLabelList labelList) {
        JerseyValidationUtils.validateNotNull(labelList);

        try {
            List<LabelId> labelIds = labelList.toLabelIds();

            List<Task> taskList = new ArrayList<Task>();
            for (LabelId labelId : labelIds)
                taskList.add(new ResetAllCountersTask(labelId, TaskPriority.LOW, 0, null, false));

            // A label list that yields no ids still submits an empty TaskOrder.
            return ESLTransaction.fromTransaction(this.eslInterface.addTasks(new TaskOrder(taskList)));
        }
        catch (DatabaseCleanupException exc) {
            // service unavailable, try again later
            throw JerseyValidationUtils.createException(exc, Response.Status.SERVICE_UNAVAILABLE);
        }
        catch (DatasetException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
        catch (SerializeException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    // Reads results for a task id from the transactions returned above: first the task's label
    // detail records, paged; when none exist yet, the update status of the queued task is used to
    // echo back what was requested.
    @GET
    @Path("task/{taskId}")
    @Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    public ESLLabelDataPagedResult getLabelData(@QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage,
                                                @PathParam("taskId") UUID taskId) {
        JerseyValidationUtils.validatePage(page);
        // taskId comes from the path converted to UUID; it is checked for null before querying.
        JerseyValidationUtils.validateNotNull(taskId);

        try {
            // The task query is keyed by UUID rather than LabelId, so both generic parameters
            // change accordingly.
            DatasetQuery<LabelDetail, UUID> query = this.eslInterface.<LabelDetail, UUID>getQuery("labeldetail/task");
            QueryResult<LabelDetail> queryResult = this.eslInterface.executeQuery(query, QueryRestriction
                    .<UUID>newSearchQuery(UUID.class, taskId, page, recordsPerPage, Config.getRecordsPerPage()));
            if (queryResult.getTotalRecords() == 0) {
                // last resort: task is still in queue waiting to be executed and no data is available, return requested dataIds
                DatasetQuery<UpdateStatus, UUID> updateStatusQuery = this.eslInterface.<UpdateStatus, UUID>getQuery("updatestatus/task");
                List<UpdateStatus> records = this.eslInterface.executeQuery(updateStatusQuery, QueryRestriction
                        .<UUID>newUnpagedSearchQuery(UUID.class, taskId)).getRecords();
                // Only a single matching status record is used; with none or several, the empty
                // query result is wrapped and returned instead.
                if (records.size() == 1) {
                    Collection<ESLLabelData> labelData = parseLabelDetailsFromTaskData(records.get(0));
                    ESLLabelDataPagedResult result = new ESLLabelDataPagedResult();
                    // For the lazily transformed task types, copying the view here runs the
                    // parsing function on every piece, so a non-numeric piece throws
                    // NumberFormatException at this point rather than inside
                    // parseLabelDetailsFromTaskData.
                    result.List = Lists.newArrayList(labelData);
                    // The fallback is always reported as a single page 0 holding every entry,
                    // whatever page was requested.
                    result.page = 0;
                    result.records = labelData.size();
                    // The page size is at least two; with a configured value of 1 this reports 2,
                    // otherwise the configured value.
                    result.recordsPerPage = Math.max(Config.getRecordsPerPage(), 2);
                    result.totalPages = 1;
                    result.totalRecords = labelData.size();
                    return result;
                }
            }
            return ESLLabelData.wrap(queryResult);
        }
        catch (DatasetException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
        catch (MappingException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    // Rebuilds the requested entries from the task's stored data, a ;-separated list. For counter,
    // sensor, config-read and counter-reset tasks each piece is an integer id, so 3;4 on a
    // QUERY_COUNTER task gives counters 3 and 4; SET_CONFIG pieces are id=value pairs; any other
    // task type gives an empty list.
    private Collection<ESLLabelData> parseLabelDetailsFromTaskData(final UpdateStatus updateStatus) {
        TaskRecord taskRecord = updateStatus.getTaskRecord();
        if (taskRecord.getTaskType() == TaskType.QUERY_COUNTER) {
            // Collections2.transform returns a lazy view, so each piece is parsed only when the
            // view is read; updateStatus is final so the anonymous functions can capture it.
            return Collections2.transform(
                    Lists.newArrayList(taskRecord.getData().split(";")),
                    new Function<String, ESLLabelData>() {
                        @Override public ESLLabelData apply(String labelData) {
                            return ESLLabelData.fromLabelCounter(updateStatus.getLabelId(), LabelCounter.fromId(Integer.valueOf(labelData)));
                        }
            });
        }
        else if (taskRecord.getTaskType() == TaskType.QUERY_SENSOR) {
            return Collections2.transform(
                    Lists.newArrayList(taskRecord.getData().split(";")),
                    new Function<String, ESLLabelData>() {
                        @Override public ESLLabelData apply(String labelData) {
                            return ESLLabelData.fromLabelSensor(updateStatus.getLabelId(), LabelSensor.fromId(Integer.valueOf(labelData)));
                        }
            });
        }
        else if (taskRecord.getTaskType() == TaskType.GET_CONFIG) {
            return Collections2.transform(
                    Lists.newArrayList(taskRecord.getData().split(";")),
                    new Function<String, ESLLabelData>() {
                        @Override public ESLLabelData apply(String labelData) {
                            return ESLLabelData.fromLabelConfig(updateStatus.getLabelId(), LabelConfig.fromId(Integer.valueOf(labelData)));
                        }
            });
        }
        else if (taskRecord.getTaskType() == TaskType.RESET_COUNTER) {
            // Reset-counter tasks store counter ids like query-counter tasks and map back to
            // counter entries the same way.
            return Collections2.transform(
                    Lists.newArrayList(taskRecord.getData().split(";")),
                    new Function<String, ESLLabelData>() {
                        @Override public ESLLabelData apply(String labelData) {
                            return ESLLabelData.fromLabelCounter(updateStatus.getLabelId(), LabelCounter.fromId(Integer.valueOf(labelData)));
                        }
            });
        }
        else if (taskRecord.getTaskType() == TaskType.SET_CONFIG) {
            // Built eagerly, unlike the other branches, so parsing errors for SET_CONFIG surface
            // inside this method.
            Collection<ESLLabelData> labelData = Lists.newArrayList();
            String[] split = taskRecord.getData().split(";");
            for (String data : split) {
                String[] configSplit = data.split("=");
                // Only pieces with exactly one = are kept: 5=10 becomes config 5 with value 10,
                // while 5 or 5=10=2 are skipped.
                if (configSplit.length == 2)
                    labelData.add(ESLLabelData.fromSetConfig(updateStatus.getLabelId(), LabelConfig.fromId(Integer.valueOf(configSplit[0])), Integer.valueOf(configSplit[1])));
            }
            return labelData;
        }
        // Task types without a branch here make the fallback return a result with zero records.
        return Collections.emptyList();
    }
}
