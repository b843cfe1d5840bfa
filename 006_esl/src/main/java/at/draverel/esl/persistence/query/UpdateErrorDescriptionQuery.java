package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.annotation.Serialize;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.type.UpdateError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.collections15.Transformer;

/**
 * Queries the error codes to all currently supported update errors, and a textual description of the error.
 *
 * @see UpdateErrorDescriptionForErrorCodeQuery
 */
public class UpdateErrorDescriptionQuery extends DefaultQuery<UpdateErrorDescriptionQuery.UpdateErrorDescription, Void>
{

	/**
	 * Creates a new instance.
	 * 
	 */
	public UpdateErrorDescriptionQuery()
	{
		super("description/updateerror", UpdateErrorDescription.class, Void.class);
	}

	/**
	 * Queries descriptions of all currently supported update errors.
	 *
	 * @param queryRestriction The query restriction, it does not have a key or parent key.
	 * @param transaction The transaction to create the query in.
	 * @return The descriptions of all update errors.
	 * 
	 * @throws DatasetException if anything went wrong.
	 */
	@Override
	protected List<UpdateErrorDescription> getRecords(QueryRestriction<Void> queryRestriction, Transaction<?> transaction) throws DatasetException
	{
		// Turns each UpdateError constant into its code and description pair.
		Transformer<UpdateError, UpdateErrorDescription> transformer = new Transformer<UpdateError, UpdateErrorDescription>() {
			@Override
			public UpdateErrorDescription transform(UpdateError updateError)
			{
				return new UpdateErrorDescription(updateError);
			}
		};
		
		// One description per UpdateError constant, in the declaration order of values(), with the
		// list presized to that count. The raw cast is needed because collect returns its output
		// collection typed as a Collection; it holds because an ArrayList is passed in.
		return (List) CollectionUtils.collect(Arrays.asList(UpdateError.values()), transformer,
		                new ArrayList<UpdateErrorDescription>(UpdateError.values().length));
	}

	/**
	 * Represents a description of an update error.
	 */
	public static class UpdateErrorDescription
	{
		/**
		 * Represents the description of an update error.
		 *
		 * @param updateError The update error.
		 */
		public UpdateErrorDescription(UpdateError updateError)
		{
			// Copies code and description at construction; a null updateError throws
			// NullPointerException here.
			this(updateError.getCode(), updateError.getDescription());
		}
		
		/**
		 * Represents the description of an update error.
		 *
		 * @param errorCode
		 *            The error code of the update error.
		 * @param description
		 *            The textual description of the error.
		 */
		public UpdateErrorDescription(int errorCode, String description)
		{
			this.errorCode = errorCode;
			this.description = description;
		}

		/**
		 * Gets the error code of this update error.
		 *
		 * @return The error code of this update error.
		 */
		@Serialize
		public int getErrorCode()
		{
			return errorCode;
		}

		/**
		 * Gets the textual description of the error for this update error.
		 *
		 * @return The textual description of the error for this update error.
		 */
		@Serialize
		public String getDescription()
		{
			return description;
		}

		/**
		 * Both fields are final, so a description never changes after construction.
		 */
		private final int errorCode;
		private final String description;
	}
}
