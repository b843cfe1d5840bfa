package at.draverel.esl.custom.level2;

import at.draverel.esl.custom.level1.Level1Connector;
import at.draverel.esl.type.Matching;

/**
 * Level 2 connector: all level 1 callbacks plus a notification when a matching is added or
 * modified.
 */
public interface Level2Connector extends Level1Connector {

    /**
     * Notifies the connector that a matching has been added or modified.
     *
     * @param modifiedMatching The modified matching.
     * @throws Exception If something goes wrong.
     */
    void notifyMatchingModified(Matching modifiedMatching) throws Exception;
}
