/*
 * Wraps an Integer as a ConnectionId; getId returns the stored value, which may be null.
 */
package at.draverel.toolkit.tcp.scheduling;

/**
 * ConnectionId 1-1 way mapping :)
 */
public class StubId implements ConnectionId {

    private final Integer id;

    public StubId(Integer id) {
        this.id = id;
    }

    @Override
    public Integer getId() {
        return id;
    }
}
