/*
 * An Integer identifier for a connection, used as a scheduler map key.
 */
package at.draverel.toolkit.tcp.scheduling;

public interface ConnectionId {

    Integer getId();
}
