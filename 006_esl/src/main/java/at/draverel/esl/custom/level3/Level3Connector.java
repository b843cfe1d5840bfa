package at.draverel.esl.custom.level3;

import at.draverel.esl.custom.level2.Level2Connector;
import at.draverel.esl.type.Article;

/**
 * Default connector for a level 3 ESL connector.
 *
 * @see Level3Interface
 */
public interface Level3Connector extends Level2Connector {

	/**
	 * Notification that an article has been updated.
	 *
	 * @param articleToUpdate Article that needs to be updated.
	 */
	void notifyArticleUpdated(Article articleToUpdate);
}
