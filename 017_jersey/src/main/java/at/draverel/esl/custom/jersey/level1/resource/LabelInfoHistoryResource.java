/*
 * Serves read-only HTTP GET routes over the label info history and answers in XML or JSON. Each
 * route checks the page parameter first and then fetches a named DatasetQuery from the injected
 * Level1Interface. It runs that query with a QueryRestriction built from page, recordsPerPage and
 * the configured default page size. The records are wrapped into an
 * ESLLabelInfoHistoryPagedResult. Routes differ only in the query key and the search value: none,
 * a timestamp, a start id or a label id. Dataset, mapping and label id parsing failures are all
 * answered with 500.
 */
package at.draverel.esl.custom.jersey.level1.resource;

import static at.draverel.esl.custom.JerseyValidationUtils.createException;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.custom.JerseyValidationUtils;
import at.draverel.esl.custom.jersey.level1.DateQueryParam;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.LabelInfoHistoryRecord;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.element.ESLLabelInfoHistory;
import at.draverel.esl.type.wrapper.list.ESLLabelInfoHistoryPagedResult;
import at.draverel.toolkit.xml.SerializeException;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response.Status;

import org.joda.time.DateTime;

/**
 * Read-only label info history endpoints, one per history/labelinfo query, rendered as XML or JSON
 * according to the request. Data and mapping failures become 500.
 */
@Path("/service/history/labelinfo")
@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
public class LabelInfoHistoryResource {

	// Injected by the Jersey container; every route reaches the database only through this
	// interface.
	@Context
	private Level1Interface eslInterface;

	// route: /service/history/labelinfo
	@GET
	public ESLLabelInfoHistoryPagedResult getHistory(@QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage) {
		// Runs before any query, so a page rejected by JerseyValidationUtils never reaches the
		// database.
		JerseyValidationUtils.validatePage(page);
		try {
			// The key picks a named query; its second type parameter is the type of the search
			// value, here Void since this route has none.
			DatasetQuery<LabelInfoHistoryRecord, Void> query = eslInterface.getQuery("history/labelinfo/all");
			QueryResult<LabelInfoHistoryRecord> queryResult = eslInterface.executeQuery(query,
					QueryRestriction.newQuery(page, recordsPerPage, Config.getRecordsPerPage()));
			// Mapping the records can throw MappingException, which is answered with 500 like a
			// dataset failure.
			return ESLLabelInfoHistory.wrap(queryResult);
		} catch (DatasetException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		} catch (MappingException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		}
	}

	// route: /service/history/labelinfo/last, the latest entry of each label
	@GET
	@Path("last")
	public ESLLabelInfoHistoryPagedResult getLastHistory(@QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage) {
		JerseyValidationUtils.validatePage(page);
		try {
			// Same as the route above, but with the query key that returns only the latest entry
			// of each label.
			DatasetQuery<LabelInfoHistoryRecord, Void> query = eslInterface.getQuery("history/labelinfo/last/label");
			QueryResult<LabelInfoHistoryRecord> queryResult = eslInterface.executeQuery(query,
					QueryRestriction.newQuery(page, recordsPerPage, Config.getRecordsPerPage()));
			return ESLLabelInfoHistory.wrap(queryResult);
		} catch (DatasetException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		} catch (MappingException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		}
	}

	// route: /service/history/labelinfo/updatedafter?timestamp=[ISO date]
	@GET
	@Path("updatedafter")
	public ESLLabelInfoHistoryPagedResult getHistoryUpdatedAfter(@QueryParam("page") Integer page,
			@QueryParam("recordsPerPage") Integer recordsPerPage,
			@DefaultValue("1970-01-01T00:00:00.000Z") @QueryParam("timestamp") DateQueryParam timestamp) {
		JerseyValidationUtils.validatePage(page);
		try {
			DatasetQuery<LabelInfoHistoryRecord, DateTime> query = eslInterface.getQuery("history/labelinfo/updatedafter");
			QueryResult<LabelInfoHistoryRecord> queryResult = eslInterface.executeQuery(query,
					QueryRestriction.newSearchQuery(DateTime.class, timestamp.getDateTime(), page,
							recordsPerPage, Config.getRecordsPerPage()));
			return ESLLabelInfoHistory.wrap(queryResult);
		} catch (DatasetException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		} catch (MappingException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		}
	}

	// route: /service/history/labelinfo/startid/[id], the entries after the given history id
	@GET
	@Path("startid/{id}")
	public ESLLabelInfoHistoryPagedResult getHistoryAfterId(@PathParam("id") Long id, @QueryParam("page") Integer page,
			@QueryParam("recordsPerPage") Integer recordsPerPage) {
		JerseyValidationUtils.validatePage(page);
		try {
			// A non-numeric id never reaches this method, because JAX-RS answers a failed path
			// parameter conversion with 404.
			DatasetQuery<LabelInfoHistoryRecord, Long> query = eslInterface.getQuery("history/labelinfo/startid");
			QueryResult<LabelInfoHistoryRecord> queryResult = eslInterface.executeQuery(query,
					QueryRestriction.newSearchQuery(Long.class, id, page, recordsPerPage, Config.getRecordsPerPage()));
			return ESLLabelInfoHistory.wrap(queryResult);
		} catch (DatasetException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		} catch (MappingException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		}
	}

	// route: /service/history/labelinfo/[labelId]
	@GET
	@Path("{label}")
	public ESLLabelInfoHistoryPagedResult getHistoryForLabel(@PathParam("label") String labelId, @QueryParam("page") Integer page,
			@QueryParam("recordsPerPage") Integer recordsPerPage) {
		JerseyValidationUtils.validatePage(page);
		try {
			DatasetQuery<LabelInfoHistoryRecord, LabelId> query = eslInterface.getQuery("history/labelinfo/label");
			QueryResult<LabelInfoHistoryRecord> queryResult = eslInterface.executeQuery(query,
					QueryRestriction.newSearchQuery(LabelId.class, LabelId.fromString(labelId), page,
							recordsPerPage, Config.getRecordsPerPage()));
			return ESLLabelInfoHistory.wrap(queryResult);
		} catch (DatasetException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		} catch (MappingException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		} catch (SerializeException exc) {
			throw createException(exc, Status.INTERNAL_SERVER_ERROR);
		}
	}
}
