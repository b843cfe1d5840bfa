/*
 * Serves tags through JAX-RS: a paged GET lists all tags, and two POST endpoints add or remove
 * tags on the labels in a submitted list. Each method first validates its input. It then hands the
 * work to the injected Level1Interface and turns checked dataset, mapping or serialization
 * failures into HTTP 500 errors.
 */
package at.draverel.esl.custom.jersey.level1.resource;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.tag.LabelTagsUpdate;
import at.draverel.esl.custom.JerseyValidationUtils;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.type.Tag;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.element.ESLTag;
import at.draverel.esl.type.wrapper.list.ESLLabelList;
import at.draverel.esl.type.wrapper.list.ESLTagPagedResult;
import at.draverel.toolkit.xml.SerializeException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response.Status;

@Path("/service/tag")
@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
public class TagResource {
	@Context
	private Level1Interface eslInterface;

	@GET
	public ESLTagPagedResult getTags(@QueryParam("page") Integer page,
			@QueryParam("recordsPerPage") Integer recordsPerPage) {
		// The page is checked before any query is built, so a rejected page never reaches the
		// dataset.
		JerseyValidationUtils.validatePage(page);
		try {
			// Looks up the predefined query registered under the name "tags".
			DatasetQuery<Tag, Void> query = eslInterface.getQuery("tags");
			// Combines the requested page and size with the configured records-per-page value into
			// one restriction.
			QueryResult<Tag> queryResult = eslInterface.executeQuery(query,
					QueryRestriction.newQuery(page, recordsPerPage,
							Config.getRecordsPerPage()));
			// Maps the query result into the paged response type; a mapping failure lands in the
			// second catch.
			return ESLTag.wrap(queryResult);
		} catch (DatasetException exc) {
			throw JerseyValidationUtils.createException(exc,
					Status.INTERNAL_SERVER_ERROR);
		} catch (MappingException exc) {
			throw JerseyValidationUtils.createException(exc,
					Status.INTERNAL_SERVER_ERROR);
		}
	}

	@POST
	@Path("add")
	@Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public void addTagsToLabels(ESLLabelList labelList) {
		// toLabelTagsUpdate is called on labelList, so a missing body is rejected before that
		// call.
		JerseyValidationUtils.validateNotNull(labelList);
		try {
			// Turns the submitted label list into an ADD update and applies it in one call.
			eslInterface.updateLabelTags(labelList
					.toLabelTagsUpdate(LabelTagsUpdate.Operation.ADD));
		} catch (DatasetException exc) {
			throw JerseyValidationUtils.createException(exc,
					Status.INTERNAL_SERVER_ERROR);
		} catch (SerializeException exc) {
			// Failures in either the conversion or the update surface as HTTP 500.
			throw JerseyValidationUtils.createException(exc,
					Status.INTERNAL_SERVER_ERROR);
		}
	}

	@POST
	@Path("remove")
	@Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public void removeTagsFromLabels(ESLLabelList labelList) {
		JerseyValidationUtils.validateNotNull(labelList);
		try {
			// Same steps as addTagsToLabels, differing only in the REMOVE operation.
			eslInterface.updateLabelTags(labelList
					.toLabelTagsUpdate(LabelTagsUpdate.Operation.REMOVE));
		} catch (DatasetException exc) {
			throw JerseyValidationUtils.createException(exc,
					Status.INTERNAL_SERVER_ERROR);
		} catch (SerializeException exc) {
			throw JerseyValidationUtils.createException(exc,
					Status.INTERNAL_SERVER_ERROR);
		}
	}
}
