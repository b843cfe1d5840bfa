package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.query.UpdateErrorDescriptionQuery.UpdateErrorDescription;
import at.draverel.esl.type.UpdateError;

import java.util.Collections;
import java.util.List;

/**
 * Queries the description of an error with a specific error code.
 *
 * @see UpdateErrorDescriptionQuery.UpdateErrorDescription
 */
public class UpdateErrorDescriptionForErrorCodeQuery extends DefaultQuery<UpdateErrorDescription, Integer>
{
	/**
	 * Creates a new instance.
	 * 
	 */
	public UpdateErrorDescriptionForErrorCodeQuery()
	{
		super("description/updateerror/code",UpdateErrorDescription.class, Integer.class, true);
	}
	
	/**
	 * Queries the description of an error with a specific error code.
	 *
	 * @param queryRestriction The query restriction with the error code as search key.
	 * @param transaction The transaction to create the query in.
	 * @return The description of the error with the given error code.
	 * 
	 * @throws DatasetException if anything went wrong.
	 */
	@Override
	protected List<UpdateErrorDescription> getRecords(QueryRestriction<Integer> queryRestriction, Transaction<?> transaction) throws DatasetException
	{
		// The search key is the numeric error code; UpdateError.valueOf maps that integer to its
		// UpdateError.
		UpdateError updateError = UpdateError.valueOf(queryRestriction.getSearchKey());
		
		// Always exactly one element, in an immutable list that callers cannot add to.
		return Collections.singletonList(new UpdateErrorDescription(updateError));
	}

}
