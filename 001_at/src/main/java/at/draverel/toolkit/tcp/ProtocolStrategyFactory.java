package at.draverel.toolkit.tcp;

/**
 * An {@link ProtocolStrategyFactory} is responsible for creating new instances
 * of a {@link TCPEventStrategy}.
 */
public interface ProtocolStrategyFactory {

    /**
     * Creates and returns a new instance of a {@link TCPEventStrategy}.
     * 
     * @return A new {@link TCPEventStrategy}
     */
    TCPEventStrategy createNew();
}
