/*
 * Pages through stored log entries filtered by one log level under /service/logging/{level}. The
 * level name from the path is uppercased and resolved to a LogLevel constant. It is then used as
 * the search value of the "logging/level" dataset query, together with the paging parameters and
 * Config.getRecordsPerPage(). The result is wrapped as a paged list of ESLLoggingEntry. Bad level
 * names give 400, while data access and mapping failures give 500.
 */
package at.draverel.esl.custom.jersey.level1.resource;

import at.draverel.esl.admin.platform.config.LogLevel;
import at.draverel.esl.configuration.Config;
import at.draverel.esl.custom.JerseyValidationUtils;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.LoggingQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.element.ESLLoggingEntry;
import at.draverel.esl.type.wrapper.list.ESLLoggingEntryPagedResult;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/service/logging")
@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
public class LoggingResource
{

	// Supplied by the JAX-RS runtime through @Context; used both to look up the named query and to
	// execute it.
	@Context
	private Level1Interface eslInterface;
	
	@GET
	@Path("{level}")
	public ESLLoggingEntryPagedResult getTemplates( @QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage, @PathParam("level") String level )
	{
		// Both checks run before the level name is parsed, so a missing page value or empty level
		// is rejected first.
		JerseyValidationUtils.validatePage( page );
		JerseyValidationUtils.validateNotEmpty( level );
		
		// A name outside LogLevel makes valueOf throw IllegalArgumentException, which is answered
		// as a bad request.
		LogLevel logLevel;
		try
		{
			// Uppercasing makes the path segment case-insensitive, so "error" and "ERROR" resolve
			// to the same constant if one by that name exists.
			logLevel = LogLevel.valueOf( level.toUpperCase( ) );
		}
		catch ( IllegalArgumentException exc )
		{
			throw JerseyValidationUtils.createException( exc, Response.Status.BAD_REQUEST );
		}
		
		try
		{
			// The query's second type parameter is LogLevel, matching the search value that
			// newSearchQuery supplies below.
			DatasetQuery<LoggingQuery.Logging, LogLevel> query = eslInterface.getQuery( "logging/level" );
			// newSearchQuery receives the LogLevel class and the parsed level as the filter, plus
			// page, requested size and the configured records-per-page.
			QueryResult<LoggingQuery.Logging> queryResult = eslInterface.executeQuery( query, QueryRestriction.newSearchQuery( LogLevel.class, logLevel, page, recordsPerPage, Config.getRecordsPerPage( ) ) );
			return ESLLoggingEntry.wrap( queryResult );
		}
		catch ( DatasetException exc )
		{
			throw JerseyValidationUtils.createException( exc, Response.Status.INTERNAL_SERVER_ERROR );
		}
		catch ( MappingException exc )
		{
			throw JerseyValidationUtils.createException( exc, Response.Status.INTERNAL_SERVER_ERROR );
		}
	}
	
}
