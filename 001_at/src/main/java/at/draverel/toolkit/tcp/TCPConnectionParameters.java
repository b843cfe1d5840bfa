/*
 * Immutable pair of flags, built through the nested Builder, that tells channel creation whether
 * to use TLS and which handshake role to take. A new Builder starts with no TLS and the server
 * role. So BASIC_TCP keeps both defaults, TCP_TLS_AS_SERVER only switches TLS on, and
 * TCP_TLS_AS_CLIENT also flips the role.
 */
package at.draverel.toolkit.tcp;

public class TCPConnectionParameters {

    public static TCPConnectionParameters BASIC_TCP = new Builder().build();
    public static TCPConnectionParameters TCP_TLS_AS_SERVER = new Builder().useTls().build();
    public static TCPConnectionParameters TCP_TLS_AS_CLIENT = new Builder().useTls().tlsAsClient().build();

    public static class Builder {
        private boolean tlsAsServer = true;
        private boolean useTls = false;

        public Builder tlsAsServer() {
            this.tlsAsServer = true;
            return this;
        }

        public Builder tlsAsClient() {
            this.tlsAsServer = false;
            return this;
        }

        public Builder useTls() {
            this.useTls = true;
            return this;
        }

        public TCPConnectionParameters build() {
            return new TCPConnectionParameters(this);
        }
    }

    private final boolean tlsAsServer;
    private final boolean useTls;

    private TCPConnectionParameters(Builder builder) {
        this.tlsAsServer = builder.tlsAsServer;
        this.useTls = builder.useTls;
    }

    /**
     * TCPCore reads this only when useTls() is true; otherwise it falls back to the server role.
     */
    public boolean tlsAsServer() {
        return tlsAsServer;
    }

    public boolean useTls() {
        return useTls;
    }
}
