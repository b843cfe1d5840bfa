/*
 * Returns the problems listed in the service status, read as the system user, through one JAX-RS
 * GET endpoint as XML or JSON. The list is converted into its response wrapper and stamped with
 * the configured store id.
 */
package at.draverel.esl.custom.jersey.level1.resource;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.custom.JerseyValidationUtils;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.type.wrapper.ESLWrapper;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.element.ESLProblem;
import at.draverel.esl.type.wrapper.list.ESLProblemList;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.problem.Problem;

import com.google.common.base.Strings;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response.Status;

@Path("/service/problem")
@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
public class ProblemResource {
	// Set by the JAX-RS runtime through @Context, not by this class.
	@Context
	private Level1Interface eslInterface;

	@GET
	public ESLProblemList getProblems() {
		try {
			ESLProblemList list = ESLWrapper.wrap(
					eslInterface.getServiceStatus(UserId.SYSTEM).getProblems(),
					Problem.class, ESLProblem.class, ESLProblemList.class);
			// Strings.emptyToNull turns an empty configured store id into null.
			list.StoreId = Strings.emptyToNull(Config.getStoreId());
			return list;
		} catch (MappingException exc) {
			// A failed mapping reaches the client as HTTP 500.
			throw JerseyValidationUtils.createException(exc,
					Status.INTERNAL_SERVER_ERROR);
		}
	}
}
