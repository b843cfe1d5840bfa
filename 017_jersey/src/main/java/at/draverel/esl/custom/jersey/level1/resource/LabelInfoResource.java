/*
 * Serves read-only label information over HTTP, as XML or JSON, for requests under
 * /service/labelinfo. Most endpoints follow the same path: validate the paging parameters, look up
 * a named DatasetQuery from the injected Level1Interface, and run it with a QueryRestriction built
 * from the optional search value, page, recordsPerPage and the configured records-per-page value.
 * The resulting QueryResult is then wrapped into an ESL wrapper type. DatasetException,
 * MappingException and the other exceptions caught here are turned by createException into errors
 * with status 500. The two type endpoints build their answer from the label id or a fixed list
 * without running a query.
 */
package at.draverel.esl.custom.jersey.level1.resource;

import static at.draverel.esl.custom.JerseyValidationUtils.createException;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.custom.JerseyValidationUtils;
import at.draverel.esl.custom.jersey.level1.DateQueryParam;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.labelstatistics.LabelStatistics;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.type.wrapper.ESLWrapper;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.element.ESLLabelInfo;
import at.draverel.esl.type.wrapper.element.ESLLabelStatistics;
import at.draverel.esl.type.wrapper.element.ESLLabelType;
import at.draverel.esl.type.wrapper.list.ESLLabelInfoPagedResult;
import at.draverel.esl.type.wrapper.list.ESLLabelStatisticsList;
import at.draverel.esl.type.wrapper.list.ESLLabelTypeList;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.util.List;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.joda.time.DateTime;

/**
 * Content negotiation picks XML or JSON for every method below from the client's Accept header;
 * the wrapper return types must therefore serialize to both.
 */
@Path("/service/labelinfo")
@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
public class LabelInfoResource {

	static ESLLogger logger = ESLLogger.getLogger(LabelInfoResource.class);

	// Never assigned in this class: the JAX-RS runtime fills it through @Context injection before
	// a request method runs, and every query-based endpoint depends on it.
	@Context
	private Level1Interface eslInterface;

	// route: /service/labelinfo
	@GET
	public ESLLabelInfoPagedResult getLabels(@QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage) {
		// Runs before the try block, so whatever it throws reaches the client unchanged rather
		// than being turned into a 500 by the catch clauses below.
		JerseyValidationUtils.validatePage(page);
		try {
			// The Void type argument marks a query that takes no search value, which is why it
			// pairs with QueryRestriction.newQuery rather than newSearchQuery.
			DatasetQuery<LabelInfo, Void> query = eslInterface.getQuery("labelinfo/index");
			
			
			// The configured records-per-page value is passed alongside the requested one;
			// QueryRestriction decides how a missing or unusual page size is resolved against it.
			QueryResult<LabelInfo> queryResult = eslInterface.executeQuery(query, 
					QueryRestriction.newQuery(page, recordsPerPage,
						Config.getRecordsPerPage()));
			// Converts the paged result, records plus paging data, into the serializable paged
			// wrapper; a failed conversion raises MappingException, caught below.
			return ESLLabelInfo.wrap(queryResult);
		} catch (DatasetException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		} catch (MappingException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		}
	}

	// route: /service/labelinfo/modifiedafter
	@GET
	@Path("modifiedafter")
	public ESLLabelInfoPagedResult getLabelsModifiedAfter(@QueryParam("page") Integer page, 
			                                              @QueryParam("recordsPerPage") Integer recordsPerPage,
			                                              @DefaultValue("1970-01-01T00:00:00.000Z") @QueryParam("timestamp") DateQueryParam timestamp) {
		// When the timestamp parameter is absent, its @DefaultValue of 1970-01-01T00:00:00.000Z
		// applies, so the search starts from the Unix epoch in UTC.
		JerseyValidationUtils.validatePage(page);
		try {
			// The DateTime type argument must agree with the DateTime.class and value handed to
			// newSearchQuery two lines below.
			DatasetQuery<LabelInfo, DateTime> query = eslInterface.getQuery("labelinfo/modifiedafter");
			
			QueryResult<LabelInfo> queryResult = eslInterface.executeQuery(query, 
					QueryRestriction.newSearchQuery(DateTime.class, timestamp.getDateTime(), page, 
							recordsPerPage, Config.getRecordsPerPage()));
			
			return ESLLabelInfo.wrap(queryResult);
		} catch (IllegalArgumentException exc) {
			// An IllegalArgumentException raised anywhere inside the try is reported as 500, like
			// the dataset and mapping failures.
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		} catch (DatasetException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		} catch (MappingException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		}		
	}
	
	// route: /service/labelinfo/[labelId]
	@GET
	@Path("{label}")
	public ESLLabelInfo getLabel(@PathParam("label") String labelId) {
		// getQuery declares no checked exception, so it can sit outside the try here, unlike the
		// other endpoints where it is inside.
		DatasetQuery<LabelInfo, LabelId> query = eslInterface.getQuery("labelinfo/details");
		try {
			// An unpaged search returns every match in one list, keyed by the parsed LabelId; a
			// SerializeException from this block ends in 500, not 404.
			List<LabelInfo> results = eslInterface.executeQuery(query,
					QueryRestriction.newUnpagedSearchQuery(LabelId.class,
							LabelId.fromString(labelId)
							)).getRecords();
			// Both zero matches and more than one match give 404; for example, two records for the
			// same id are treated as not found. No catch clause below handles
			// WebApplicationException, so the 404 reaches the client as built.
			if (results.size() != 1) {
				throw new WebApplicationException(Response
						.status(Status.NOT_FOUND)
						.entity(String.format("Label with ID %s not found", labelId))
						.build());
			}
			// Only reached with exactly one record, so index 0 is always present.
			LabelInfo result = results.get(0);
			return ESLLabelInfo.wrap(result);
		} catch (DatasetException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		} catch (MappingException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		} catch (SerializeException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		}
	}

	// route: /service/labelinfo/status/[connectionStatus]
	@GET
	@Path("status/{connectionStatus}")
	public ESLLabelInfoPagedResult getLabelsWithConnectionStatus(@PathParam("connectionStatus") ConnectionStatus connectionStatus, 
			@QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage) {
		JerseyValidationUtils.validatePage(page);
		// The path segment is converted to the enum by JAX-RS; the null check guards the search
		// value before it is handed to the query.
		JerseyValidationUtils.validateNotNull(connectionStatus);
		
		try {
			// The ConnectionStatus type argument matches the ConnectionStatus.class passed to
			// newSearchQuery, pairing the query name with its search value type.
			DatasetQuery<LabelInfo, ConnectionStatus> query = eslInterface.getQuery("labelinfo/status");
			
			QueryResult<LabelInfo> queryResult = eslInterface.executeQuery(query, 
					QueryRestriction.newSearchQuery(ConnectionStatus.class, connectionStatus, page, 
							recordsPerPage, Config.getRecordsPerPage()));			
			return ESLLabelInfo.wrap(queryResult);
		} catch (DatasetException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		} catch (MappingException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		}
	}
	
	// route: /service/labelinfo/error
	@GET
	@Path("error")
	public ESLLabelInfoPagedResult getLabelsWithErrors(@QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage) {
		// This and the other parameterless list endpoints (problem, unencrypted, unsuccessful,
		// unmatched, unseen) differ only in the query name; which labels match is defined by the
		// named query, not here.
		JerseyValidationUtils.validatePage(page);
		try {
			DatasetQuery<LabelInfo, Void> query = eslInterface.getQuery("labelinfo/error");		
			QueryResult<LabelInfo> queryResult = eslInterface.executeQuery(query, 
					QueryRestriction.newQuery(page, recordsPerPage, Config.getRecordsPerPage()));
			return ESLLabelInfo.wrap(queryResult);
		} catch (DatasetException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		} catch (MappingException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		}
	}

	// route: /service/labelinfo/problem
	@GET
	@Path("problem")
	public ESLLabelInfoPagedResult getLabelsWithProblems(@QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage) {
		// Same flow as the index endpoint; only the query name "labelinfo/problem" selects which
		// labels are returned.
		JerseyValidationUtils.validatePage(page);
		try {
			DatasetQuery<LabelInfo, Void> query = eslInterface.getQuery("labelinfo/problem");		
			QueryResult<LabelInfo> queryResult = eslInterface.executeQuery(query, 
					QueryRestriction.newQuery(page, recordsPerPage, Config.getRecordsPerPage()));
			return ESLLabelInfo.wrap(queryResult);
		} catch (DatasetException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		} catch (MappingException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		}
	}
	
	// route: /service/labelinfo/unencrypted
	@GET
	@Path("unencrypted")
	public ESLLabelInfoPagedResult getLabelsWithoutEncryption(@QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage) {
		JerseyValidationUtils.validatePage(page);
		try {
			// The URL segment "unencrypted" maps to the query name "labelinfo/noencryption"; the
			// two names differ, so renaming either side needs care.
			DatasetQuery<LabelInfo, Void> query = eslInterface.getQuery("labelinfo/noencryption");		
			QueryResult<LabelInfo> queryResult = eslInterface.executeQuery(query, 
					QueryRestriction.newQuery(page, recordsPerPage, Config.getRecordsPerPage()));
			return ESLLabelInfo.wrap(queryResult);
		} catch (DatasetException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		} catch (MappingException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		}
	}

	// route: /service/labelinfo/powerstatus/[powerStatus]
	@GET
	@Path("powerstatus/{powerStatus}")
	public ESLLabelInfoPagedResult getLabelsWithPowerStatus(@PathParam("powerStatus") PowerStatus powerStatus, 
			@QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage) {
		JerseyValidationUtils.validatePage(page);
		// Same guard as for the connection status: the enum value from the path must be present
		// before it becomes the search value.
		JerseyValidationUtils.validateNotNull(powerStatus);
		
		try {
			DatasetQuery<LabelInfo, PowerStatus> query = eslInterface.getQuery("labelinfo/powerstatus");
			QueryResult<LabelInfo> queryResult = eslInterface.executeQuery(query, 
					QueryRestriction.newSearchQuery(PowerStatus.class, powerStatus, page, 
							recordsPerPage, Config.getRecordsPerPage()));
			return ESLLabelInfo.wrap(queryResult);
		} catch (DatasetException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		} catch (MappingException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		}
	}

	// route: /service/labelinfo/unsuccessful
	@GET
	@Path("unsuccessful")
	public ESLLabelInfoPagedResult getLabelsWithUnsuccessfulLastUpdate(@QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage) {
		JerseyValidationUtils.validatePage(page);
		try {
			// Selects labels through "labelinfo/unsuccessful"; the selection rule lives in that
			// query.
			DatasetQuery<LabelInfo, Void> query = eslInterface.getQuery("labelinfo/unsuccessful");
			QueryResult<LabelInfo> queryResult = eslInterface.executeQuery(query, 
					QueryRestriction.newQuery(page, recordsPerPage, Config.getRecordsPerPage()));
			return ESLLabelInfo.wrap(queryResult);
		} catch (DatasetException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		} catch (MappingException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		}
	}

	// route: /service/labelinfo/tag/[tag]
	@GET
	@Path("tag/{tag}")
	public ESLLabelInfoPagedResult getLabelsWithTag(@PathParam("tag") String tag, @QueryParam("page") Integer page, 
			@QueryParam("recordsPerPage") Integer recordsPerPage) {
		JerseyValidationUtils.validatePage(page);
		// The null check runs before the empty check; both must pass before the tag becomes a
		// String search value.
		JerseyValidationUtils.validateNotNull(tag);
		JerseyValidationUtils.validateNotEmpty(tag);

		try {
			DatasetQuery<LabelInfo, String> query = eslInterface.getQuery("labelinfo/tag");
			QueryResult<LabelInfo> queryResult = eslInterface.executeQuery(query, 
					QueryRestriction.newSearchQuery(String.class, tag, page, recordsPerPage, Config.getRecordsPerPage()));
			return ESLLabelInfo.wrap(queryResult);
		} catch (DatasetException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		} catch (MappingException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		}
	}
	
	// route: /service/labelinfo/unmatched
	@GET
	@Path("unmatched")
	public ESLLabelInfoPagedResult getLabelsWithoutMatching(@QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage) {
		JerseyValidationUtils.validatePage(page);
		try {
			// Parameterless query; paging is the only restriction applied here.
			DatasetQuery<LabelInfo, Void> query = eslInterface.getQuery("labelinfo/unmatched");
			QueryResult<LabelInfo> queryResult = eslInterface.executeQuery(query, 
					QueryRestriction.newQuery(page, recordsPerPage, Config.getRecordsPerPage()));
			return ESLLabelInfo.wrap(queryResult);
		} catch (DatasetException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		} catch (MappingException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		}
	}

	// route: /service/labelinfo/notseenforminutes/[minutes]
	@GET
	@Path("notseenforminutes/{minutes}")
	public ESLLabelInfoPagedResult getLabelsNotSeenForMinutes(@PathParam("minutes") Integer minutes, 
			@QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage) {
		// Only paging is validated; the minutes value goes to the query as an Integer search
		// value, and its meaning is defined by "labelinfo/notseenforminutes".
		JerseyValidationUtils.validatePage(page);
		
		try {
			DatasetQuery<LabelInfo, Integer> query = eslInterface.getQuery("labelinfo/notseenforminutes");
			QueryResult<LabelInfo> queryResult = eslInterface.executeQuery(query, 
					QueryRestriction.newSearchQuery(Integer.class, minutes, page, 
							recordsPerPage, Config.getRecordsPerPage()));
			return ESLLabelInfo.wrap(queryResult);
		} catch (DatasetException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		} catch (MappingException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		}
	}

	// route: /service/labelinfo/unseen
	@GET
	@Path("unseen")
	public ESLLabelInfoPagedResult getUnseenLabels(@QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage) {
		JerseyValidationUtils.validatePage(page);
		try {
			// Parameterless query; "labelinfo/unseen" alone decides which labels qualify.
			DatasetQuery<LabelInfo, Void> query = eslInterface.getQuery("labelinfo/unseen");		
			QueryResult<LabelInfo> queryResult = eslInterface.executeQuery(query, 
					QueryRestriction.newQuery(page, recordsPerPage, Config.getRecordsPerPage()));
			return ESLLabelInfo.wrap(queryResult);
		} catch (DatasetException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		} catch (MappingException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		}
	}

	// route: /service/labelinfo/seeninlastminutes/[minutes]
	@GET
	@Path("seeninlastminutes/{minutes}")
	public ESLLabelInfoPagedResult getLabelsSeenInLastMinutes(@PathParam("minutes") Integer minutes, 
			@QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage) {
		// Same shape as the not-seen endpoint, but the minutes value is used by the query
		// "labelinfo/seeninlastminutes".
		JerseyValidationUtils.validatePage(page);
		
		try {
			DatasetQuery<LabelInfo, Integer> query = eslInterface.getQuery("labelinfo/seeninlastminutes");
			QueryResult<LabelInfo> queryResult = eslInterface.executeQuery(query, 
					QueryRestriction.newSearchQuery(Integer.class, minutes, page, 
							recordsPerPage, Config.getRecordsPerPage()));
			return ESLLabelInfo.wrap(queryResult);
		} catch (DatasetException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		} catch (MappingException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		}
	}

	// route: /service/labelinfo/updatedafter
	@GET
	@Path("updatedafter")
	public ESLLabelInfoPagedResult getLabelsUpdatedAfter(@QueryParam("day") Integer day,
			@QueryParam("month") Integer month, @QueryParam("year") Integer year, 
			@QueryParam("hour") Integer hour, @QueryParam("minute") Integer minute, 
			@QueryParam("second") Integer second, @QueryParam("page") Integer page, 
			@QueryParam("recordsPerPage") Integer recordsPerPage) {
		// Day, month and year are required; hour, minute and second are optional and default to
		// zero.
		JerseyValidationUtils.validatePage(page);
		JerseyValidationUtils.validateNotNull(day);
		JerseyValidationUtils.validateNotNull(month);
		JerseyValidationUtils.validateNotNull(year);
		// Missing or out-of-range time fields become 0 instead of failing: second=75 becomes 0,
		// minute=-3 becomes 0, hour=24 becomes 0, while hour=23 is kept. Day and month get no such
		// clamping.
		second = (second != null && second >= 0 && second < 60) ? second : 0;
		minute = (minute != null && minute >= 0 && minute < 60) ? minute : 0;
		hour = (hour != null && hour >= 0 && hour < 24) ? hour : 0;		
		
		try {
			// Joda validates the fields and throws IllegalArgumentException for values such as
			// month=13 or day=31 with month=2, which the catch below reports as 500. This
			// constructor interprets the fields in the JVM default time zone.
			DateTime dateTime = new DateTime(year, month, day, hour, 
					minute == null ? 0 : minute, second == null ? 0 : second);
			// The DateTime type argument matches the DateTime.class and value passed to
			// newSearchQuery.
			DatasetQuery<LabelInfo, DateTime> query = eslInterface.getQuery("labelinfo/updatedafter");
			QueryResult<LabelInfo> queryResult = eslInterface.executeQuery(query, 
					QueryRestriction.newSearchQuery(DateTime.class, dateTime, page, 
							recordsPerPage, Config.getRecordsPerPage()));
			return ESLLabelInfo.wrap(queryResult);
			
		} catch (IllegalArgumentException exc) {
			// Date/time fields are out of range
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		} catch (DatasetException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		} catch (MappingException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		}
	}

	// Index for /service/labelinfo/type, @return label types
	@GET
	@Path("type")
	public ESLLabelTypeList getLabelTypes() {
		// Builds its answer from a fixed list of label types without any dataset query, so it
		// needs neither paging nor eslInterface.
		return ESLLabelTypeList.allLabelTypes();
	}

	// route: /service/labelinfo/type/[labelId]
	@GET
	@Path("type/{label}")
	public ESLLabelType getLabelTypeForLabel(@PathParam("label") String labelId) {
		try {
			// The label type is derived from the parsed id alone, with no dataset lookup; a
			// SerializeException from either call becomes a 500.
			LabelId label = LabelId.fromString(labelId);
			return ESLLabelType.fromLabelId(label);
		} catch (SerializeException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		}
	}
	
	// route: /service/labelinfo/statistics
	@GET
	@Path("statistics")
	public ESLLabelStatisticsList getLabelStatistics() {
		try {
			// Statistics are fetched unpaged, so every record comes back in a single call.
			DatasetQuery<LabelStatistics, Void> query = eslInterface.getQuery("labelinfo/statistics");
			QueryResult<LabelStatistics> result = eslInterface.executeQuery(query,
					QueryRestriction.newUnpagedQuery());
			List<LabelStatistics> labelStatisticsList = result.getRecords();
			// The generic wrap maps each LabelStatistics record to an ESLLabelStatistics element
			// and collects them in an ESLLabelStatisticsList.
			ESLLabelStatisticsList list = ESLWrapper.wrap(
					labelStatisticsList, LabelStatistics.class, 
					ESLLabelStatistics.class, ESLLabelStatisticsList.class);
			// totalLabels is copied from the first record only; with an empty result the field
			// keeps whatever initial value ESLLabelStatisticsList gives it.
			if (!labelStatisticsList.isEmpty()) {
				list.totalLabels = labelStatisticsList.get(0).getTotalLabels();
			}
			return list;
		} catch (DatasetException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		} catch (MappingException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		}		
	}
}
