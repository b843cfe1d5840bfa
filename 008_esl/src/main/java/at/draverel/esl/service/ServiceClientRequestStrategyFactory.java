/*
 * Picks the request strategy for a server from its version: a defined version that is equal to or
 * older than the legacy strategy's version gets the legacy strategy, and every other case gets the
 * default strategy.
 */
package at.draverel.esl.service;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.log.ESLLogger;

public class ServiceClientRequestStrategyFactory {

    static ESLLogger logger = ESLLogger.getLogger(ServiceClientRequestStrategyFactory.class);

    public static ServiceClientRequestStrategy getStrategyForVersion(Version version)
            throws InitializationException
    {
        try {
            // An undefined version skips the comparison and falls through to the default strategy;
            // a null version throws a NullPointerException here.
            if (!version.equals(Version.UNDEFINED) && version.isEqualOlder(LegacyServiceClientRequestStrategy.VERSION)) {
                logger.debug("Loading request strategy for server with version %s", version);
                return new LegacyServiceClientRequestStrategy();
            }
        }
        catch (InitializationException exc) {
            // The failure is only logged, and control falls through to the default strategy.
            logger.warn("Failed to create request strategy for server with version %s", version);
        }

        return new DefaultServiceClientRequestStrategy();
    }

}
