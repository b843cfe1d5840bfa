/*
 * Serves exports of level-1 data under /service/export/level1. Each typed handler fetches the data
 * exporter from the injected Level1Interface, casts it to Level1Exporter and returns one wrapper
 * list (licenses, labels, access points, configuration keys or users), which JAX-RS serializes as
 * XML or JSON. The all endpoint instead writes a complete export into an in-memory buffer and
 * returns it as an octet-stream attachment named export.zip. DatasetException and MappingException
 * are reported as 500 responses.
 */
package at.draverel.esl.custom.jersey.level1.resource;

import at.draverel.esl.custom.JerseyValidationUtils;
import at.draverel.esl.custom.export.Level1Exporter;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.list.ESLAccessPointRegistrationList;
import at.draverel.esl.type.wrapper.list.ESLConfigurationList;
import at.draverel.esl.type.wrapper.list.ESLLabelList;
import at.draverel.esl.type.wrapper.list.ESLLicenseList;
import at.draverel.esl.type.wrapper.list.ESLUserList;
import at.draverel.toolkit.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.io.IOUtils;

@Path("/service/export/level1")
@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
public class Level1ExportResource
{

	// Supplied by the JAX-RS runtime through @Context; the exporter is fetched from it anew on
	// every request.
	@Context
	private Level1Interface eslInterface;
	
	@GET
	@Path("license")
	public ESLLicenseList exportLicenses()
	{
		try
		{
			// The cast requires getDataExporter to return a Level1Exporter; a ClassCastException
			// is not among the caught exceptions here.
			Level1Exporter exporter = (Level1Exporter)eslInterface.getDataExporter( );
			return exporter.exportLicenses( );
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
	
	// Same pattern as the licence export, differing only in which exporter method is called and
	// which list type is returned.
	@GET
	@Path("label")
	public ESLLabelList exportLabels()
	{
		try
		{
			Level1Exporter exporter = (Level1Exporter)eslInterface.getDataExporter( );
			return exporter.exportLabels( );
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
	
	// Access point registrations are exported as an ESLAccessPointRegistrationList.
	@GET
	@Path("accesspoint")
	public ESLAccessPointRegistrationList exportAccessPoints()
	{
		try
		{
			Level1Exporter exporter = (Level1Exporter)eslInterface.getDataExporter( );
			return exporter.exportAccessPoints( );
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
	
	// Configuration keys and users follow the identical fetch, cast and delegate sequence.
	@GET
	@Path("configuration")
	public ESLConfigurationList exportConfigurationKeys()
	{
		try
		{
			Level1Exporter exporter = (Level1Exporter)eslInterface.getDataExporter( );
			return exporter.exportConfigurationKeys( );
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
	
	@GET
	@Path("user")
	public ESLUserList exportUsers()
	{
		try
		{
			Level1Exporter exporter = (Level1Exporter)eslInterface.getDataExporter( );
			return exporter.exportUsers( );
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
	
	@GET
	@Path("all")
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	public Response exportAll()
	{
		// The entire export is buffered in memory before the response is built, so memory use
		// grows with the size of the export.
		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream( );
		
		try
		{
			Level1Exporter exporter = (Level1Exporter)eslInterface.getDataExporter( );
			// exportData runs to completion inside the try, so any failure is turned into a 500
			// before a response exists.
			exporter.exportData( outputStream );
			
			// The StreamingOutput is invoked only later, when the runtime writes the entity, which
			// is after this method has returned and the finally block has run.
			return Response.ok( new StreamingOutput( )
			{
				
				@Override
				public void write( OutputStream output ) throws IOException, WebApplicationException
				{
					// Closing a ByteArrayOutputStream has no effect in the JDK, so toByteArray
					// still returns the buffered export after the finally block has closed it.
					IOUtils.write( outputStream.toByteArray( ), output );
				}
			} ).header( "content-disposition", "attachment; filename = export.zip" ).build( );
		}
		catch ( Exception exc )
		{
			// Catching Exception here also covers the Level1Exporter cast and anything exportData
			// throws; all of it becomes a 500.
			throw JerseyValidationUtils.createException( exc, Response.Status.INTERNAL_SERVER_ERROR );
		}
		finally
		{
			StreamUtils.close( outputStream );
		}
	}
	
}
