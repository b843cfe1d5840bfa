/*
 * Accepts level-1 data imports under /service/import/level1, one endpoint per data kind, matching
 * the export endpoints. Each typed handler checks that a body was posted, fetches the data
 * importer from the injected Level1Interface, casts it to Level1Importer and forwards the list
 * together with the clear flag, returning the importer's ESLMessage. The clear query parameter
 * defaults to false when it is absent. The all endpoint takes a multipart form and passes the
 * input stream of its first body part to parseEntries.
 */
package at.draverel.esl.custom.jersey.level1.resource;

import at.draverel.esl.custom.JerseyValidationUtils;
import at.draverel.esl.custom.export.Level1Importer;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.type.wrapper.element.ESLMessage;
import at.draverel.esl.type.wrapper.list.ESLAccessPointRegistrationList;
import at.draverel.esl.type.wrapper.list.ESLConfigurationList;
import at.draverel.esl.type.wrapper.list.ESLLabelList;
import at.draverel.esl.type.wrapper.list.ESLLicenseList;
import at.draverel.esl.type.wrapper.list.ESLUserList;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.xml.SerializeException;

import com.sun.jersey.multipart.BodyPart;
import com.sun.jersey.multipart.BodyPartEntity;
import com.sun.jersey.multipart.FormDataMultiPart;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/service/import/level1")
@Produces({ javax.ws.rs.core.MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
public class Level1ImportResource
{

	// Supplied by the JAX-RS runtime through @Context; the importer is fetched from it anew on
	// every request.
	@Context
	private Level1Interface eslInterface;
	
	@POST
	@Path("license")
	@Consumes({ javax.ws.rs.core.MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public ESLMessage importLicenses( @DefaultValue("false") @QueryParam("clear") boolean clear, ESLLicenseList list )
	{
		JerseyValidationUtils.validateNotNull( list );
		
		try
		{
			// The cast requires getDataImporter to return a Level1Importer; a ClassCastException
			// is not among the caught exceptions.
			Level1Importer importer = (Level1Importer)eslInterface.getDataImporter( );
			return importer.importLicenses( clear, list );
		}
		catch ( DatasetException exc )
		{
			throw JerseyValidationUtils.createException( exc, Response.Status.INTERNAL_SERVER_ERROR );
		}
	}
	
	// Importing labels can also raise SerializeException, which is reported as 500 like a data
	// access failure.
	@POST
	@Path("label")
	@Consumes({ javax.ws.rs.core.MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public ESLMessage importLabels( @DefaultValue("false") @QueryParam("clear") boolean clear, ESLLabelList list )
	{
		JerseyValidationUtils.validateNotNull( list );
		
		try
		{
			Level1Importer importer = (Level1Importer)eslInterface.getDataImporter( );
			return importer.importLabels( clear, list );
		}
		catch ( DatasetException exc )
		{
			throw JerseyValidationUtils.createException( exc, Response.Status.INTERNAL_SERVER_ERROR );
		}
		catch ( SerializeException exc )
		{
			throw JerseyValidationUtils.createException( exc, Response.Status.INTERNAL_SERVER_ERROR );
		}
	}
	
	// Access point imports can raise MalformedURLException while processing the list; it is
	// answered with 500, not 400.
	@POST
	@Path("accesspoint")
	@Consumes({ javax.ws.rs.core.MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public ESLMessage importAccessPoints( @DefaultValue("false") @QueryParam("clear") boolean clear, ESLAccessPointRegistrationList list )
	{
		JerseyValidationUtils.validateNotNull( list );
		
		try
		{
			Level1Importer importer = (Level1Importer)eslInterface.getDataImporter( );
			return importer.importAccessPoints( clear, list );
		}
		catch ( DatasetException exc )
		{
			throw JerseyValidationUtils.createException( exc, Response.Status.INTERNAL_SERVER_ERROR );
		}
		catch ( MalformedURLException exc )
		{
			throw JerseyValidationUtils.createException( exc, Response.Status.INTERNAL_SERVER_ERROR );
		}
	}
	
	// Configuration key import catches only DatasetException.
	@POST
	@Path("configuration")
	@Consumes({ javax.ws.rs.core.MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public ESLMessage importConfigurationKeys( @DefaultValue("false") @QueryParam("clear") boolean clear, ESLConfigurationList list )
	{
		JerseyValidationUtils.validateNotNull( list );
		
		try
		{
			Level1Importer importer = (Level1Importer)eslInterface.getDataImporter( );
			return importer.importConfigurationKeys( clear, list );
		}
		catch ( DatasetException exc )
		{
			throw JerseyValidationUtils.createException( exc, Response.Status.INTERNAL_SERVER_ERROR );
		}
	}
	
	// User import catches SerializeException and DatasetException, both reported as 500.
	@POST
	@Path("user")
	@Consumes({ javax.ws.rs.core.MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public ESLMessage importUsers( @DefaultValue("false") @QueryParam("clear") boolean clear, ESLUserList list )
	{
		JerseyValidationUtils.validateNotNull( list );
		
		try
		{
			Level1Importer importer = (Level1Importer)eslInterface.getDataImporter( );
			return importer.importUsers( clear, list );
		}
		catch ( SerializeException exc )
		{
			throw JerseyValidationUtils.createException( exc, Response.Status.INTERNAL_SERVER_ERROR );
		}
		catch ( DatasetException exc )
		{
			throw JerseyValidationUtils.createException( exc, Response.Status.INTERNAL_SERVER_ERROR );
		}
	}
	
	// Returns void, so a successful import produces a response with no body; failures are reported
	// through the error paths below.
	@POST
	@Path("all")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public void importAll( @DefaultValue("false") @QueryParam("clear") boolean clear, FormDataMultiPart multiPart )
	{
		JerseyValidationUtils.validateNotNull( multiPart );
		
		List<BodyPart> bodyParts = multiPart.getBodyParts( );
		// Only the first body part is read; any further parts in the form are ignored.
		if ( bodyParts.size( ) > 0 )
		{
			BodyPart bodyPart = bodyParts.iterator( ).next( );
			// The cast requires the part's entity to be a BodyPartEntity; it runs outside the try
			// below, so a mismatch is not turned into a 500 here.
			BodyPartEntity entity = (BodyPartEntity)bodyPart.getEntity( );
			if ( entity != null )
			{
				InputStream inputStream = entity.getInputStream( );
				try
				{
					// Any failure from fetching the importer or from parseEntries, including the
					// importer cast, is caught as Exception and reported as 500.
					Level1Importer importer = (Level1Importer)eslInterface.getDataImporter( );
					importer.parseEntries( clear, inputStream );
				}
				catch ( Exception exc )
				{
					throw JerseyValidationUtils.createException( exc, Response.Status.INTERNAL_SERVER_ERROR );
				}
				finally
				{
					// The part's stream is closed whether parsing succeeds or fails.
					StreamUtils.close( inputStream );
				}
			}
			else
			{
				// A first part without an entity is reported with BAD_REQUEST through
				// respondErrorMessage rather than by a thrown exception.
				JerseyValidationUtils.respondErrorMessage( "Multipart entity not found", Response.Status.BAD_REQUEST );
			}
		}
		else
		{
			// A form with no body parts is reported the same way, with its own message.
			JerseyValidationUtils.respondErrorMessage( "Form multipart entity not found", Response.Status.BAD_REQUEST );
		}
	}
	
}
