package at.draverel.esl.persistence;

import java.util.List;

/**
 * Callback interface for Session batch queries
 * 
 * @param <T>
 *            Type of the data set record class
 */
public interface BatchQueryCallback<T>
{

	/**
	 * Callback method which is executed after queried records from a batch query are available.
	 *
	 * @param records
	 *            list which contains queried records inside a batch query
	 * @throws DatasetException
	 *             Thrown on database access failures
	 */
	public void recordsQueried( List<T> records ) throws DatasetException;

}
