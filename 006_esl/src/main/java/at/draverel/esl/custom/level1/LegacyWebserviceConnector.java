package at.draverel.esl.custom.level1;

/**
 * LegacyWebserviceConnector for level 1 connectors.
 *
 * @see Level1Connector
 */
public interface LegacyWebserviceConnector {

}
