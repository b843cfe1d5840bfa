package at.draverel.esl.custom;

import at.draverel.esl.custom.level1.Level1Connector;

import java.util.Collection;

/**
 * Tells which Level1Connector classes are currently activated.
 */
public interface ConnectorInformationProvider {

    /**
     * @return die Klassen der aktivierten Level1Connectoren.
     */
    Collection<Class<? extends Level1Connector>> getActivatedConnectors();

}
