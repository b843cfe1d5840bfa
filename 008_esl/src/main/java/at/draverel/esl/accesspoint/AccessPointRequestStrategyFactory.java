/*
 * Chooses the request strategy for an access point from its software version. It falls back to the
 * default strategy whenever the improved one is not selected or cannot be created.
 */
package at.draverel.esl.accesspoint;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.http.HttpServiceClient;
import at.draverel.toolkit.http.XMLContentProducerFactory;
import at.draverel.toolkit.log.ESLLogger;

public class AccessPointRequestStrategyFactory {

    static ESLLogger logger = ESLLogger.getLogger(AccessPointRequestStrategyFactory.class);

    public static AccessPointRequestStrategy getStrategyForVersion(final Version version,
                                                                               final HttpServiceClient httpServiceClient,
                                                                               final XMLContentProducerFactory contentProducerFactory) {
        try {
            // The improved strategy is used only when isEqualOrNewer holds against its VERSION;
            // any other version skips straight to the default below.
            if (version.isEqualOrNewer(AccessPointImprovedRequestStrategy.VERSION)) {
                logger.debug("Loading request strategy for access point with version %s", new Object[]{version});
                return new AccessPointImprovedRequestStrategy(contentProducerFactory);
            }
        } catch (InitializationException exc) {
            // A construction failure is logged rather than rethrown, so an InitializationException
            // never reaches the caller, who gets the default strategy instead.
            logger.warn("Failed to create request strategy for access point with version %s", new Object[]{version});
        }

        return new AccessPointDefaultRequestStrategy();
    }
}
