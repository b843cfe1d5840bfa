package at.draverel.toolkit.tcp;

import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

/**
 * The {@link TCPChannel} interface is a generalization of channel instances
 * which can be operated like Java NIO {@link java.nio.channels.SocketChannel}.
 */
public interface TCPChannel {

    /**
     * Allows to detect if the creation of an instance of a
     * {@link TCPChannel} has been successful or not.
     *
     * @return true if the creation has been successful, else false.
     */
    public boolean creationSuccessful();

    /**
     * Adds interestOp to the channel's selection interest; removeInterestOp below takes it away
     * again.
     */
    public void addInterestOp(int interestOp);

    public void removeInterestOp(int interestOp);

    /**
     * Registers the underlying NIO channel with the passed {@link Selector}.
     *
     * @param registeredBy The {@link Selector} with which the underlying
     *                     channel should be registered.
     * @return The {@link SelectionKey} which resulted from the registration
     */
    public SelectionKey registerWith(Selector registeredBy);

    /**
     * Shuts down the underlying channel and other Java NIO specific data
     * structures.
     */
    public void shutdownOperation();
}
