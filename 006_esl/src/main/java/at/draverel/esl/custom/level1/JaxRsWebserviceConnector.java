package at.draverel.esl.custom.level1;

/**
 * JAX-RS webservice connector for level 1 connectors.
 *
 * @see Level1Connector
 */
public interface JaxRsWebserviceConnector {

}
