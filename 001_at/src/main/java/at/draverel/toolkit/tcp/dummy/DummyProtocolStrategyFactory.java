package at.draverel.toolkit.tcp.dummy;

import at.draverel.toolkit.tcp.ProtocolStrategyFactory;
import at.draverel.toolkit.tcp.TCPEventStrategy;

/**
 * A factory to create the dummy protocol strategy.
 */
public class DummyProtocolStrategyFactory implements ProtocolStrategyFactory {
	
	/** The params to configure the creation of a new strategy. */
	private final DummyParameters params;

	/**
	 * Instantiates a new dummy protocol strategy factory.
	 *
	 * @param params the params to configure the creation of a new strategy
	 */
	public DummyProtocolStrategyFactory(DummyParameters params) {
		// The same params object is kept, not copied, so every strategy created here reads later
		// setter changes.
		this.params = params;
	}

	/**
	 * {@inheritDoc}
	 */
	public TCPEventStrategy createNew() {
		// Each call gives a strategy with its own buffers and its own sender.
		return new DummyTcpEventStrategy(params);
	}

}
