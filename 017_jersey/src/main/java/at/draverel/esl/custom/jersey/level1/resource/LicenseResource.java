/*
 * Lists, stores and deletes licences under /service/license. GET runs the named dataset query
 * "licencerecord/index" through the injected Level1Interface, restricted by the page and
 * recordsPerPage query parameters together with Config.getRecordsPerPage(), and wraps the result
 * as a paged licence list. POST converts one posted ESLLicense into the core licence and adds it;
 * DELETE removes every licence in one call. DatasetException and MappingException are reported as
 * 500.
 */
package at.draverel.esl.custom.jersey.level1.resource;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.custom.JerseyValidationUtils;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.LicenceRecord;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.element.ESLLicense;
import at.draverel.esl.type.wrapper.list.ESLLicensePagedResult;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/service/license")
@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
public class LicenseResource
{

	// Supplied by the JAX-RS runtime through @Context; all three handlers delegate to it.
	@Context
	private Level1Interface eslInterface;
	
	@GET
	public ESLLicensePagedResult getLicenses( @QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage )
	{
		JerseyValidationUtils.validatePage( page );
		
		try
		{
			DatasetQuery<LicenceRecord, Void> query = eslInterface.getQuery( "licencerecord/index" );
			// QueryRestriction.newQuery receives the requested page and size plus the configured
			// records-per-page, and the result is executed against the named query.
			QueryResult<LicenceRecord> queryResult = eslInterface.executeQuery( query, QueryRestriction.newQuery( page, recordsPerPage, Config.getRecordsPerPage( ) ) );
			return ESLLicense.wrap( queryResult );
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
	
	@POST
	@Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public void storeLicense( ESLLicense license )
	{
		JerseyValidationUtils.validateNotNull( license );
		
		try
		{
			// toLicence converts the wrapper into the core type expected by addLicense.
			eslInterface.addLicense( license.toLicence( ) );
		}
		catch ( DatasetException exc )
		{
			throw JerseyValidationUtils.createException( exc, Response.Status.INTERNAL_SERVER_ERROR );
		}
	}
	
	@DELETE
	public void removeAllLicenses()
	{
		try
		{
			eslInterface.removeAllLicenses( );
		}
		catch ( DatasetException exc )
		{
			throw JerseyValidationUtils.createException( exc, Response.Status.INTERNAL_SERVER_ERROR );
		}
	}
	
}
