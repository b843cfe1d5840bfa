/*
 * Serves REST endpoints under /service/labeldata that read stored label detail records and queue
 * label tasks. GET methods look up a named dataset query through the injected Level1Interface and
 * run it for one label id or task id, with page and page-size values. They then wrap the records,
 * and the single-record GETs pick the record whose data id matches. POST methods group the posted
 * entries per label, split them into tasks, and submit them as one TaskOrder whose transaction is
 * returned. Checked persistence, mapping and serialisation errors become HTTP 500 responses.
 */
package at.draverel.esl.custom.jersey.advanced.level1.resource;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.custom.JerseyValidationUtils;
import at.draverel.esl.custom.jersey.advanced.type.ESLLabelData;
import at.draverel.esl.custom.jersey.advanced.type.ESLLabelDataList;
import at.draverel.esl.custom.jersey.advanced.type.ESLLabelDataPagedResult;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.LabelDetail;
import at.draverel.esl.tasks.GetConfigTask;
import at.draverel.esl.tasks.QueryCounterTask;
import at.draverel.esl.tasks.QuerySensorTask;
import at.draverel.esl.tasks.ResetAllCountersTask;
import at.draverel.esl.tasks.ResetCounterTask;
import at.draverel.esl.tasks.SetConfigTask;
import at.draverel.esl.tasks.Task;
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

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.ArrayList;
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
import javax.ws.rs.core.Response;

/**
 * Exposes the label detail functionality.
 * <p/>
 * This include access to the latest label data, to paged result sets and also the possibility to issue
 * tasks directly.
 * <p/>
 */


@Path( "/service/labeldata" )
@Produces( { "application/xml", "application/json" } )
public class LabelDetailResource {
    // Filled by the @Context provider that AdvancedJerseyConnector registers. Every method reads
    // queries and submits tasks through it.
    @Context
    private Level1Interface eslInterface;

    // Returns the latest counter record for one label whose data id equals dataId, or null when no
    // fetched record matches. The page and dataId values are checked before the query runs.
    @GET
    @Path( "counter/{label}/{dataId}" )
    public ESLLabelData getLabelCounter( @QueryParam( "page" ) Integer pageParam, @QueryParam( "recordsPerPage" ) Integer recordsPerPage,
                                         @PathParam( "label" ) String label, @PathParam( "dataId" ) Integer dataId ) {

        JerseyValidationUtils.validatePage( pageParam );
        JerseyValidationUtils.validatePage( dataId );
        try {
            return getLabelDataForQuery( label, dataId, "labeldetail/counter/latest/label", pageParam, recordsPerPage );
        } catch ( DatasetException exc ) {
            // createException builds the error that Jersey turns into the HTTP 500 response. It is
            // thrown here, not returned.
            throw JerseyValidationUtils.createException( exc, Response.Status.INTERNAL_SERVER_ERROR );
        } catch ( SerializeException exc ) {
            throw JerseyValidationUtils.createException( exc, Response.Status.INTERNAL_SERVER_ERROR );
        }
    }

    // Same flow as getLabelCounter, against the latest sensor query.
    @GET
    @Path( "sensor/{label}/{dataId}" )
    public ESLLabelData getLabelSensor( @QueryParam( "page" ) Integer pageParam, @QueryParam( "recordsPerPage" ) Integer recordsPerPage,
                                        @PathParam( "label" ) String label, @PathParam( "dataId" ) Integer dataId ) {

        JerseyValidationUtils.validatePage( pageParam );
        JerseyValidationUtils.validatePage( dataId );
        try {
            return getLabelDataForQuery( label, dataId, "labeldetail/sensor/latest/label", pageParam, recordsPerPage );
        } catch ( DatasetException exc ) {
            throw JerseyValidationUtils.createException( exc, Response.Status.INTERNAL_SERVER_ERROR );
        } catch ( SerializeException exc ) {
            throw JerseyValidationUtils.createException( exc, Response.Status.INTERNAL_SERVER_ERROR );
        }
    }

    // Same flow as getLabelCounter, against the latest config query.
    @GET
    @Path( "config/{label}/{dataId}" )
    public ESLLabelData getLabelConfig( @QueryParam( "page" ) Integer pageParam, @QueryParam( "recordsPerPage" ) Integer recordsPerPage,
                                        @PathParam( "label" ) String label, @PathParam( "dataId" ) Integer dataId ) {
        JerseyValidationUtils.validatePage( pageParam );
        JerseyValidationUtils.validatePage( dataId );
        try {
            return getLabelDataForQuery( label, dataId, "labeldetail/config/latest/label", pageParam, recordsPerPage );
        } catch ( DatasetException exc ) {
            throw JerseyValidationUtils.createException( exc, Response.Status.INTERNAL_SERVER_ERROR );
        } catch ( SerializeException exc ) {
            throw JerseyValidationUtils.createException( exc, Response.Status.INTERNAL_SERVER_ERROR );
        }
    }

    // Shared by the three single-record GETs. It resolves queryId to a query keyed by LabelId,
    // runs it for the parsed label, and scans the returned records in order. The first record
    // whose data id equals dataId is converted and returned, so later records with the same data
    // id are ignored.
    private ESLLabelData getLabelDataForQuery( String labelString, Integer dataId, String queryId, Integer pageParam,
                                               Integer recordsPerPage ) throws DatasetException, SerializeException {
        DatasetQuery<LabelDetail, LabelId> datasetQuery = this.eslInterface.<LabelDetail, LabelId>getQuery( queryId );
        // The restriction carries the requested page and page size together with the configured
        // Config.getRecordsPerPage() value. Only the records of the page this restriction selects
        // are scanned below.
        QueryResult<LabelDetail> labelDetailQueryResult = this.eslInterface.executeQuery( datasetQuery, QueryRestriction
                .newSearchQuery( LabelId.class, LabelId.fromString( labelString ), pageParam, recordsPerPage, Config.getRecordsPerPage() ) );
        ESLLabelData labelData;
        for ( LabelDetail record : labelDetailQueryResult.getRecords() ) {
            // equals is called on the record's data id, so a null dataId matches no record.
            if ( record.getDataId().equals( dataId ) ) {
                labelData = ESLLabelData.fromLabelDetail( record );
                return labelData;
            }
        }
        // Reached when the page is empty or no record on it matches. JAX-RS answers a null return
        // with 204 No Content.
        return null;
    }

    // Returns one page of the latest counter records for a label, not filtered by data id, as a
    // paged result. wrap may raise MappingException, which becomes HTTP 500 like the other checked
    // errors.
    @GET
    @Path( "counters/{label}" )
    public ESLLabelDataPagedResult getLabelCountersForLabel( @QueryParam( "page" ) Integer pageParam, @QueryParam( "recordsPerPage" ) Integer recordsPerPage,
                                                             @PathParam( "label" ) String labelString ) {
        JerseyValidationUtils.validatePage( pageParam );
        try {
            DatasetQuery<LabelDetail, LabelId> datasetQuery = this.eslInterface.<LabelDetail,
                    LabelId>getQuery( "labeldetail/counter/latest/label" );
            QueryResult<LabelDetail> queryResult = this.eslInterface.executeQuery( datasetQuery, QueryRestriction
                    .newSearchQuery( LabelId.class, LabelId.fromString( labelString ), pageParam, recordsPerPage, Config.getRecordsPerPage() ) );
            return ESLLabelData.wrap( queryResult );
        } catch ( DatasetException exc ) {
            throw JerseyValidationUtils.createException( exc, Response.Status.INTERNAL_SERVER_ERROR );
        } catch ( MappingException exc ) {
            throw JerseyValidationUtils.createException( exc, Response.Status.INTERNAL_SERVER_ERROR );
        } catch ( SerializeException exc ) {
            throw JerseyValidationUtils.createException( exc, Response.Status.INTERNAL_SERVER_ERROR );
        }
    }

    // Same as getLabelCountersForLabel, using the latest sensor query.
    @GET
    @Path( "sensors/{label}" )
    public ESLLabelDataPagedResult getLabelSensorsForLabel( @QueryParam( "page" ) Integer pageParam, @QueryParam( "recordsPerPage" ) Integer recordsPerPage,
                                                            @PathParam( "label" ) String labelString ) {
        JerseyValidationUtils.validatePage( pageParam );
        try {
            DatasetQuery<LabelDetail, LabelId> datasetQuery = this.eslInterface.<LabelDetail,
                    LabelId>getQuery( "labeldetail/sensor/latest/label" );
            QueryResult<LabelDetail> queryResult = this.eslInterface.executeQuery( datasetQuery, QueryRestriction
                    .newSearchQuery( LabelId.class, LabelId.fromString( labelString ), pageParam, recordsPerPage, Config.getRecordsPerPage() ) );
            return ESLLabelData.wrap( queryResult );
        } catch ( DatasetException exc ) {
            throw JerseyValidationUtils.createException( exc, Response.Status.INTERNAL_SERVER_ERROR );
        } catch ( MappingException exc ) {
            throw JerseyValidationUtils.createException( exc, Response.Status.INTERNAL_SERVER_ERROR );
        } catch ( SerializeException exc ) {
            throw JerseyValidationUtils.createException( exc, Response.Status.INTERNAL_SERVER_ERROR );
        }
    }

    // Same as getLabelCountersForLabel, using the latest config query.
    @GET
    @Path( "configs/{label}" )
    public ESLLabelDataPagedResult getLabelConfigsForLabel( @QueryParam( "page" ) Integer pageParam, @QueryParam( "recordsPerPage" ) Integer recordsPerPage,
                                                            @PathParam( "label" ) String labelString ) {
        JerseyValidationUtils.validatePage( pageParam );

        try {
            DatasetQuery<LabelDetail, LabelId> datasetQuery = this.eslInterface.<LabelDetail,
                    LabelId>getQuery( "labeldetail/config/latest/label" );
            QueryResult<LabelDetail> queryResult = this.eslInterface.executeQuery( datasetQuery, QueryRestriction
                    .newSearchQuery( LabelId.class, LabelId.fromString( labelString ), pageParam, recordsPerPage, Config.getRecordsPerPage() ) );
            return ESLLabelData.wrap( queryResult );
        } catch ( DatasetException exc ) {
            throw JerseyValidationUtils.createException( exc, Response.Status.INTERNAL_SERVER_ERROR );
        } catch ( MappingException exc ) {
            throw JerseyValidationUtils.createException( exc, Response.Status.INTERNAL_SERVER_ERROR );
        } catch ( SerializeException exc ) {
            throw JerseyValidationUtils.createException( exc, Response.Status.INTERNAL_SERVER_ERROR );
        }
    }

    // Queues read tasks for the posted entries. Counter and sensor ids are batched two per task
    // and config ids one per task, all at low priority. The whole list is submitted as one
    // TaskOrder whose transaction is returned. Entries whose DataType is none of QUERY_COUNTER,
    // QUERY_SENSOR or GET_CONFIG are skipped.
    @POST
    @Path( "query" )
    @Consumes( { "application/xml", "application/json" } )
    public ESLTransaction queryLabelData( ESLLabelDataList labelDataList ) {
        JerseyValidationUtils.validateNotNull( labelDataList );

        try {
            //First collect correct ids in a list
            Map<LabelId, List<LabelCounter>> counterMap = new HashMap<LabelId, List<LabelCounter>>();
            Map<LabelId, List<LabelSensor>> sensorMap = new HashMap<LabelId, List<LabelSensor>>();
            Map<LabelId, List<LabelConfig>> configMap = new HashMap<LabelId, List<LabelConfig>>();
            // Entries are grouped per LabelId key and keep their posted order inside each label's
            // list. Repeated ids for the same label stay in the list rather than being merged.
            for ( ESLLabelData labelData : labelDataList.List ) {
                LabelId labelId = LabelId.fromString( labelData.LabelId );
                // DataType is compared with the enum constant name by String.equals, so the text
                // must match exactly, including case.
                if ( labelData.DataType.equals( LabelDetailType.QUERY_COUNTER.name() ) ) {
                    if ( !counterMap.containsKey( labelId ) )
                        counterMap.put( labelId, new ArrayList<LabelCounter>() );
                    counterMap.get( labelId ).add( LabelCounter.fromId( labelData.DataId.intValue() ) );
                } else if ( labelData.DataType.equals( LabelDetailType.QUERY_SENSOR.name() ) ) {
                    if ( !sensorMap.containsKey( labelId ) )
                        sensorMap.put( labelId, new ArrayList<LabelSensor>() );
                    sensorMap.get( labelId ).add( LabelSensor.fromId( labelData.DataId.intValue() ) );
                } else if ( labelData.DataType.equals( LabelDetailType.GET_CONFIG.name() ) ) {
                    if ( !configMap.containsKey( labelId ) )
                        configMap.put( labelId, new ArrayList<LabelConfig>() );
                    configMap.get( labelId ).add( LabelConfig.fromId( labelData.DataId.intValue() ) );
                }
            }
            // Tasks are collected across all three maps and submitted together, so they share one
            // transaction.
            List<Task> taskList = new ArrayList<Task>();
            // HashMap iteration order is unspecified, so tasks for different labels do not follow
            // posted order. Only the grouping is fixed: counter tasks come first, then sensor
            // tasks, then config tasks.
            for ( Map.Entry<LabelId, List<LabelCounter>> counters : counterMap.entrySet() ) {
                // Lists.partition cuts the list into consecutive views of at most two. Five
                // counters for one label give batches [c1,c2], [c3,c4] and [c5], and so three
                // QueryCounterTask objects.
                List<List<LabelCounter>> batches = Lists.partition( counters.getValue(), 2 );
                for ( List<LabelCounter> batch : batches ) {
                    taskList.add( new QueryCounterTask( counters.getKey(), TaskPriority.LOW, 0, false, batch ) );
                }
            }
            // Sensors are batched two per task exactly as counters are; the loop variable name is
            // reused from the counter loop.
            for ( Map.Entry<LabelId, List<LabelSensor>> counters : sensorMap.entrySet() ) {
                List<List<LabelSensor>> batches = Lists.partition( counters.getValue(), 2 );
                for ( List<LabelSensor> batch : batches ) {
                    taskList.add( new QuerySensorTask( counters.getKey(), TaskPriority.LOW, 0, false, batch ) );
                }
            }
            for ( Map.Entry<LabelId, List<LabelConfig>> counters : configMap.entrySet() ) {
                // A batch size of one gives each config id its own GetConfigTask, so three config
                // ids for a label yield three tasks.
                List<List<LabelConfig>> batches = Lists.partition( counters.getValue(), 1 );
                for ( List<LabelConfig> batch : batches ) {
                    taskList.add( new GetConfigTask( counters.getKey(), TaskPriority.LOW, 0, false, batch ) );
                }
            }

            // A body whose entries match none of the handled types still submits a TaskOrder, with
            // an empty task list.
            return ESLTransaction.fromTransaction( this.eslInterface.addTasks( new TaskOrder( taskList ) ) );
        } catch ( DatasetException de ) {
            throw JerseyValidationUtils.createException( de, Response.Status.INTERNAL_SERVER_ERROR );
        } catch ( SerializeException se ) {
            throw JerseyValidationUtils.createException( se, Response.Status.INTERNAL_SERVER_ERROR );
        }
    }

    // Queues one SetConfigTask per distinct label and config id pair taken from SET_CONFIG
    // entries, each carrying the posted Value. Other DataType values are ignored.
    @POST
    @Path( "configure" )
    @Consumes( { "application/xml", "application/json" } )
    public ESLTransaction configureLabel( ESLLabelDataList labelDataList ) {
        JerseyValidationUtils.validateNotNull( labelDataList );

        try {
            //First collect correct ids in a list
            Map<LabelId, Map<LabelConfig, Integer>> configMap = new HashMap<LabelId, Map<LabelConfig, Integer>>();
            for ( ESLLabelData labelData : labelDataList.List ) {
                LabelId labelId = LabelId.fromString( labelData.LabelId );
                if ( labelData.DataType.equals( LabelDetailType.SET_CONFIG.name() ) ) {
                    if ( !configMap.containsKey( labelId ) )
                        configMap.put( labelId, new HashMap<LabelConfig, Integer>() );
                    // Keys are LabelConfig values, so posting the same config id twice for one
                    // label keeps only the later Value. For example, id 3 with 10 and then 20
                    // sends 20.
                    configMap.get( labelId ).put( LabelConfig.fromId( labelData.DataId ), labelData.Value );
                }
            }
            List<Task> taskList = new ArrayList<Task>();
            for ( Map.Entry<LabelId, Map<LabelConfig, Integer>> counters : configMap.entrySet() ) {
                for ( Map.Entry<LabelConfig, Integer> counter : counters.getValue().entrySet() ) {
                    // Each task carries a single-entry immutable map. The Guava builder rejects a
                    // null Value with NullPointerException, which is not caught here.
                    taskList.add( new SetConfigTask( counters.getKey(), TaskPriority.LOW, 0, false,
                            ImmutableMap.<LabelConfig, Integer>builder().put( counter ).build() ) );
                }
            }

            return ESLTransaction.fromTransaction( this.eslInterface.addTasks( new TaskOrder( taskList ) ) );
        } catch ( DatasetException de ) {
            throw JerseyValidationUtils.createException( de, Response.Status.INTERNAL_SERVER_ERROR );
        } catch ( SerializeException se ) {
            throw JerseyValidationUtils.createException( se, Response.Status.INTERNAL_SERVER_ERROR );
        }
    }

    // Queues ResetCounterTask objects for QUERY_COUNTER entries only. Counter ids are grouped per
    // label and batched two per task, as in queryLabelData.
    @POST
    @Path( "counters/reset" )
    @Consumes( { "application/xml", "application/json" } )
    public ESLTransaction resetLabelCounters( ESLLabelDataList labelDataList ) {
        JerseyValidationUtils.validateNotNull( labelDataList );

        try {
            //First collect correct ids in a list
            Map<LabelId, List<LabelCounter>> counterMap = new HashMap<LabelId, List<LabelCounter>>();
            for ( ESLLabelData labelData : labelDataList.List ) {
                LabelId labelId = LabelId.fromString( labelData.LabelId );
                if ( labelData.DataType.equals( LabelDetailType.QUERY_COUNTER.name() ) ) {
                    if ( !counterMap.containsKey( labelId ) )
                        counterMap.put( labelId, new ArrayList<LabelCounter>() );
                    counterMap.get( labelId ).add( LabelCounter.fromId( labelData.DataId.intValue() ) );
                }
            }
            List<Task> taskList = new ArrayList<Task>();
            for ( Map.Entry<LabelId, List<LabelCounter>> counters : counterMap.entrySet() ) {
                // For example, three counters on one label yield two tasks, holding two counters
                // and one counter.
                List<List<LabelCounter>> batches = Lists.partition( counters.getValue(), 2 );
                for ( List<LabelCounter> batch : batches ) {
                    taskList.add( new ResetCounterTask( counters.getKey(), TaskPriority.LOW, 0, false, batch ) );
                }
            }

            return ESLTransaction.fromTransaction( this.eslInterface.addTasks( new TaskOrder( taskList ) ) );
        } catch ( DatasetException de ) {
            throw JerseyValidationUtils.createException( de, Response.Status.INTERNAL_SERVER_ERROR );
        } catch ( SerializeException se ) {
            throw JerseyValidationUtils.createException( se, Response.Status.INTERNAL_SERVER_ERROR );
        }
    }

    // Queues one ResetAllCountersTask per label id in the posted list; no data ids are needed.
    @POST
    @Path( "counters/reset/all" )
    @Consumes( { "application/xml", "application/json" } )
    public ESLTransaction resetAllLabelCounters( ESLLabelList labelIds ) {
        JerseyValidationUtils.validateNotNull( labelIds );

        try {
            // toLabelIds converts the posted wrapper into LabelId values, and the loop creates one
            // low-priority task per element in list order.
            List<LabelId> labelIdList = labelIds.toLabelIds();
            List<Task> taskList = new ArrayList<Task>();
            for ( LabelId labelId : labelIdList ) {
                taskList.add( new ResetAllCountersTask( labelId, TaskPriority.LOW, 0, false ) );
            }

            return ESLTransaction.fromTransaction( this.eslInterface.addTasks( new TaskOrder( taskList ) ) );
        } catch ( DatasetException de ) {
            throw JerseyValidationUtils.createException( de, Response.Status.INTERNAL_SERVER_ERROR );
        } catch ( SerializeException se ) {
            throw JerseyValidationUtils.createException( se, Response.Status.INTERNAL_SERVER_ERROR );
        }
    }

    // Returns one page of the label detail records stored under the given task id. A malformed
    // UUID in the path is rejected during JAX-RS parameter conversion before this method runs.
    @GET
    @Path( "task/{taskId}" )
    @Produces( { "application/xml", "application/json" } )
    public
    ESLLabelDataPagedResult getLabelData(
            @QueryParam( "page" ) Integer pageParam,
            @QueryParam( "recordsPerPage" ) Integer recordsPerPage,
            @PathParam( "taskId" ) UUID taskId ) {

        JerseyValidationUtils.validatePage( pageParam );
        JerseyValidationUtils.validateNotNull( taskId );
        try {
            DatasetQuery<LabelDetail, UUID> datasetQuery = this.eslInterface.<LabelDetail,
                    UUID>getQuery( "labeldetail/task" );
            // The query is keyed by UUID, so the restriction is built for UUID.class rather than
            // LabelId.class, with the same paging values as the label queries.
            QueryResult<LabelDetail> queryResult = this.eslInterface.executeQuery( datasetQuery, QueryRestriction
                    .newSearchQuery( UUID.class, taskId, pageParam, recordsPerPage, Config.getRecordsPerPage() ) );
            return ESLLabelData.wrap( queryResult );
        } catch ( DatasetException exc ) {
            throw JerseyValidationUtils.createException( exc, Response.Status.INTERNAL_SERVER_ERROR );
        } catch ( MappingException exc ) {
            throw JerseyValidationUtils.createException( exc, Response.Status.INTERNAL_SERVER_ERROR );
        }
    }


}
