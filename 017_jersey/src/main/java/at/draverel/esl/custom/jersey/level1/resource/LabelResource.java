/*
 * Exposes label management under /service/label: listing registered labels, registering them from
 * a posted list or from one base58 registration code, unregistering them, queuing unlock tasks and
 * reporting replaced batteries. Each handler converts the request's wrapper type into core types,
 * calls the injected Level1Interface and converts the returned transaction back into an
 * ESLTransaction for XML or JSON output. Checked exceptions become web exceptions through
 * JerseyValidationUtils.createException. Where DatabaseCleanupException is caught it maps to 503
 * Service Unavailable; every other caught exception maps to 500.
 */
package at.draverel.esl.custom.jersey.level1.resource;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.LabelRegistration;
import at.draverel.esl.core.security.RegistrationCode;
import at.draverel.esl.core.security.UnlockCode;
import at.draverel.esl.custom.JerseyValidationUtils;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.persistence.DatabaseCleanupException;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tasks.UnlockLabelTask;
import at.draverel.esl.type.TaskOrder;
import at.draverel.esl.type.TaskTransaction;
import at.draverel.esl.type.wrapper.ESLWrapper;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.element.ESLLabel;
import at.draverel.esl.type.wrapper.element.ESLTransaction;
import at.draverel.esl.type.wrapper.list.ESLLabelList;
import at.draverel.esl.type.wrapper.list.ESLUnlockCodeList;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.toolkit.xml.SerializeException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/service/label")
@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
public class LabelResource
{

	// Supplied by the JAX-RS runtime through @Context; every handler in this resource delegates
	// its work to it.
	@Context
	private Level1Interface eslInterface;
	
	// GET on the base path returns all registered labels, with no paging.
	@GET
	public ESLLabelList getRegisteredLabels()
	{
		try
		{
			// ESLWrapper.wrap is given the source element type, target element type and list type,
			// and builds an ESLLabelList from the LabelRegistration results; a MappingException
			// from that conversion is reported as 500, the same as a data access failure.
			return ESLWrapper.wrap(eslInterface.getRegisteredLabels( ), LabelRegistration.class, ESLLabel.class, ESLLabelList.class);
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
	public ESLTransaction registerLabels( ESLLabelList labels )
	{
		// Rejects a missing request body before any conversion or call on the interface takes
		// place.
		JerseyValidationUtils.validateNotNull( labels );
		
		try
		{
			// The posted list is turned into LabelRegistration objects by toLabelRegistrations;
			// the trailing 0 is the same second argument that every registration and
			// unregistration call in this resource passes.
			return ESLTransaction.fromTransaction( eslInterface.registerLabels( labels.toLabelRegistrations( ), 0 ) );
		}
		catch ( DatabaseCleanupException exc )
		{
			throw JerseyValidationUtils.createException( exc, Response.Status.SERVICE_UNAVAILABLE );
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
	
	// Unlocking is not a direct call: each code becomes a task, and all tasks are submitted
	// together as one order.
	@POST
	@Path("unlock")
	@Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public ESLTransaction unlockLabels( ESLUnlockCodeList unlockCodes )
	{
		JerseyValidationUtils.validateNotNull( unlockCodes );
		
		try
		{
			// The capacity is only a sizing hint taken from the wrapper's public List field; the
			// loop below iterates toUnlockCodes(), so the tasks actually added come from that
			// conversion.
			List<Task> tasks = new ArrayList<Task>( unlockCodes.List.size( ) );
			for ( UnlockCode unlockCode : unlockCodes.toUnlockCodes( ) )
			{
				// Each task carries the code's label id and PUK at NORMAL priority; the remaining
				// arguments 0, null and false are identical for every task.
				UnlockLabelTask task = new UnlockLabelTask( unlockCode.getLabelId( ), unlockCode.getPuk( ), TaskPriority.NORMAL, 0, null, false );
				tasks.add( task );
			}
			
			// The title counts the tasks built: three codes give "Unlocking 3 labels", and an
			// empty list gives "Unlocking 0 labels" and still submits an order.
			String transactionTitle = String.format( "Unlocking %d labels", tasks.size( ) );
			// Putting every task into a single TaskOrder means addTasks yields one transaction
			// covering the whole batch.
			TaskOrder taskOrder = new TaskOrder( transactionTitle, 0, tasks );
			
			return ESLTransaction.fromTransaction( eslInterface.addTasks( taskOrder ) );
		}
		catch ( DatabaseCleanupException exc )
		{
			throw JerseyValidationUtils.createException( exc, Response.Status.SERVICE_UNAVAILABLE );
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
	
	// Registration through GET with the code in the path, so a single label can be registered
	// without a request body.
	@GET
	@Path("register/{registrationCode}")
	public ESLTransaction registerLabel( @PathParam("registrationCode") String registrationCode )
	{
		JerseyValidationUtils.validateNotNull( registrationCode );
		
		try
		{
			// Decodes the base58 text and wraps the code in a singleton set, so the same
			// collection-based registerLabels call as the POST handler is used.
			RegistrationCode registration = RegistrationCode.fromBase58( registrationCode );
			return ESLTransaction.fromTransaction( eslInterface.registerLabels( LabelRegistration.fromRegistrationCodes( Collections.singleton( registration ) ), 0 ) );
		}
		catch ( DatabaseCleanupException exc )
		{
			throw JerseyValidationUtils.createException( exc, Response.Status.SERVICE_UNAVAILABLE );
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
		
	// Only the ids extracted by toLabelIds reach the interface; any other fields in the posted
	// labels play no part in unregistration.
	@POST
	@Path("unregister")
	@Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public ESLTransaction unregisterLabels( ESLLabelList labels )
	{
		JerseyValidationUtils.validateNotNull( labels );
		
		try
		{
			return ESLTransaction.fromTransaction( eslInterface.unregisterLabels( labels.toLabelIds( ), 0 ) );
		}
		catch ( DatabaseCleanupException exc )
		{
			throw JerseyValidationUtils.createException( exc, Response.Status.SERVICE_UNAVAILABLE );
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
	
	// The path segment is parsed by LabelId.fromString and sent as a one-element collection to the
	// same unregisterLabels call used for bulk removal.
	@DELETE
	@Path("{labelId}")
	public ESLTransaction unregisterLabel( @PathParam("labelId") String labelId )
	{
		try
		{
			return ESLTransaction.fromTransaction( eslInterface.unregisterLabels( Collections.singleton( LabelId.fromString( labelId ) ), 0 ) );
		}
		catch ( DatabaseCleanupException exc )
		{
			throw JerseyValidationUtils.createException( exc, Response.Status.SERVICE_UNAVAILABLE );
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
	
	// Reports battery replacement for the listed labels; batteryReplaced takes only the ids, with
	// no extra numeric argument.
	@POST
	@Path("replacebattery")
	@Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public ESLTransaction replaceBatteries( ESLLabelList labels )
	{
		JerseyValidationUtils.validateNotNull( labels );
		
		try
		{
			List<LabelId> labelIds = labels.toLabelIds( );
			// No DatabaseCleanupException branch exists in this handler, so only DatasetException
			// and SerializeException are translated here, both to 500.
			TaskTransaction taskTransaction = eslInterface.batteryReplaced( labelIds );
			return ESLTransaction.fromTransaction( taskTransaction );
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
	
}
