package at.draverel.esl.custom.level1;

/**
 * JAX-RS webservice connector for level 1 connectors.
 *
 * @see Level1Connector
 */
public interface JaxRsWebserviceConnector {

    /**
     * @return true if the JAX-RS web service answers requests of pages from any origin
     */
    boolean isAllowAllOrigins();
}
