/*
 * Describes an access point's thin-AP settings as an immutable value: whether thin-AP mode and
 * outbound mode are on, the local port, the APC address and port, and two TLS flags. Changes are
 * made by building new instances, either through the constructors or through static helpers that
 * copy every field except the ones being changed. equals and hashCode cover all seven fields.
 * getDifferenceTo compares two instances group by group and reports the result in a Difference.
 * The two mode flags are Boolean objects and may be null, which every comparison treats as a value
 * of its own.
 */
package at.draverel.esl.admin.platform.config.accesspoint;

public class ThinAPConfiguration {
    public final static int THINAP_DEFAULT_PORT = 7353;
    public final static int APC_DEFAULT_PORT = 7353;
    /**
     * Null when built with the port-only constructor. It is compared null-safely everywhere, and
     * null does not equal FALSE.
     */
    private final Boolean modeEnabled;
    private final int port;
    private final Boolean outboundModeEnabled;
    /**
     * Empty in the two short constructors. A null address can only come through the full
     * constructors and is handled in equals, hashCode and isRestEqual.
     */
    private final String apcAddress;
    private final int apcPort;
    private final boolean tlsEnabled;
    private final boolean tlsStrictVerificationEnabled;

    /**
     * Non-static inner class that records which groups of settings differ between two
     * configurations. Its setters are package-private, so it is filled by getDifferenceTo and read
     * through the public getters.
     */
    public class Difference {
        private boolean thinModeDifferent, connectionModeDifferent, remainderDifferent, tlsDifferent, tlsStrictVerificationDifferent;

        void setConnectionModeDifferent(boolean different) {
            connectionModeDifferent = different;
        }

        void setThinModeDifferent(boolean different) {
            thinModeDifferent = different;
        }

        void setRemainderDifferent(boolean different) {
            remainderDifferent = different;
        }

        void setTLSDifferent(boolean different) {
            tlsDifferent = different;
        }

        void setTLSStrictVerificationDifferent(boolean different) {
            tlsStrictVerificationDifferent = different;
        }

        /**
         * True if any of the five flags is set. This includes the remainder flag (APC address, APC
         * port or local port), which has no getter of its own.
         */
        public boolean isDifferent() {
            return thinModeDifferent || connectionModeDifferent || remainderDifferent || tlsDifferent || tlsStrictVerificationDifferent;
        }

        public boolean isThinModeDifferent() {
            return thinModeDifferent;
        }

        public boolean isConnectionModeDifferent() {
            return connectionModeDifferent;
        }

        public boolean isTLSDifferent() {
            return tlsDifferent;
        }

        public boolean isTLSStrictVerificationDifferent() {
            return tlsStrictVerificationDifferent;
        }
    }

    /**
     * Leaves both mode flags null, meaning neither thin-AP nor outbound mode has been set. The
     * two-argument constructor stores definite values instead.
     */
    public ThinAPConfiguration(final int port) {
        modeEnabled = null;
        this.port = port;
        outboundModeEnabled = null;
        this.apcAddress = "";
        this.apcPort = APC_DEFAULT_PORT;
        this.tlsEnabled = false;
        this.tlsStrictVerificationEnabled = false;
    }

    /**
     * Stores the thin-AP flag as given and sets outbound mode to FALSE rather than null. An
     * instance from here therefore never equals one from the port-only constructor, whose mode
     * flag is null.
     */
    public ThinAPConfiguration(final boolean enabled, final int port) {
        modeEnabled = enabled;
        this.port = port;
        outboundModeEnabled = Boolean.FALSE;
        this.apcAddress = "";
        this.apcPort = APC_DEFAULT_PORT;
        this.tlsEnabled = false;
        this.tlsStrictVerificationEnabled = false;
    }

    public ThinAPConfiguration(final boolean thinApModeEnabled, final int thinApPort, final boolean outboundModeEnabled,
                               final String apcAddress, final int apcPort, final boolean tlsEnabled, final boolean tlsStrictVerification) {
        this.modeEnabled = thinApModeEnabled;
        this.port = thinApPort;
        this.outboundModeEnabled = outboundModeEnabled;
        this.apcAddress = apcAddress;
        this.apcPort = apcPort;
        this.tlsEnabled = tlsEnabled;
        this.tlsStrictVerificationEnabled = tlsStrictVerification;
    }

    /**
     * Copies everything from oldConfig, which must not be null, except the APC address and port.
     * This gives the same result as updateApcSettings.
     */
    public ThinAPConfiguration(final ThinAPConfiguration oldConfig, final String newApcAddress, final int newApcPort) {
        this.modeEnabled = oldConfig.modeEnabled;
        this.port = oldConfig.port;
        this.outboundModeEnabled = oldConfig.outboundModeEnabled;
        this.tlsEnabled = oldConfig.tlsEnabled;
        this.tlsStrictVerificationEnabled = oldConfig.tlsStrictVerificationEnabled;
        this.apcAddress = newApcAddress;
        this.apcPort = newApcPort;
    }

    public Boolean isModeEnabled() {
        return modeEnabled;
    }

    public int getPort() {
        return port;
    }

    public Boolean isOutboundModeEnabled() {
        return outboundModeEnabled;
    }

    public String getApcAddress() {
        return apcAddress;
    }

    public int getApcPort() {
        return apcPort;
    }

    public boolean isTLSEnabled() {
        return tlsEnabled;
    }

    public boolean isTLSStrictVerficationEnabled() {
        return tlsStrictVerificationEnabled;
    }

    /**
     * Combines all seven fields, with null Booleans and a null address contributing 0. Equal
     * instances therefore always hash alike, since equals compares the same fields with the same
     * null handling.
     */
    @Override
    public int hashCode () {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((apcAddress == null) ? 0 : apcAddress.hashCode());
        result = prime * result + apcPort;
        result = prime * result + ((modeEnabled == null) ? 0 : modeEnabled.hashCode());
        result = prime * result + Boolean.valueOf(tlsEnabled).hashCode ();
        result = prime * result + Boolean.valueOf(tlsStrictVerificationEnabled).hashCode ();
        result = prime * result + ((outboundModeEnabled == null) ? 0 : outboundModeEnabled.hashCode());
        result = prime * result + port;
        return result;
    }

    // compares the APC address, APC port and thin AP port
    private boolean isRestEqual (final ThinAPConfiguration other) {
        if (apcAddress == null) {
            if (other.apcAddress != null)
                return false;
        } else if (!apcAddress.equals(other.apcAddress))
            return false;
        if (apcPort != other.apcPort)
            return false;
        if (port != other.port)
            return false;
        return true;
    }

    /**
     * Requires exactly the same class, so subclass instances never match. It then compares the two
     * Boolean mode flags null-safely, then the two TLS flags, and finally the address and ports
     * through isRestEqual.
     */
    @Override
    public boolean equals (final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final ThinAPConfiguration other = (ThinAPConfiguration) obj;
        if (modeEnabled == null) {
            if (other.modeEnabled != null)
                return false;
        } else if (!modeEnabled.equals(other.modeEnabled))
            return false;
        if (outboundModeEnabled == null) {
            if (other.outboundModeEnabled != null)
                return false;
        } else if (!outboundModeEnabled.equals(other.outboundModeEnabled))
            return false;
        if (tlsEnabled != other.tlsEnabled)
            return false;
        if (tlsStrictVerificationEnabled != other.tlsStrictVerificationEnabled)
            return false;
        return isRestEqual (other);
    }


    /**
     * other must not be null. Each flag is set when its part differs. For example, an outbound
     * mode of null here against FALSE in other marks the connection mode as different, while
     * identical APC settings and ports leave the remainder flag false.
     */
    public Difference getDifferenceTo (final ThinAPConfiguration other) {
        Difference diff = new Difference ();
        diff.setConnectionModeDifferent (outboundModeEnabled == null ? other.outboundModeEnabled != null : !outboundModeEnabled.equals (other.outboundModeEnabled));
        diff.setThinModeDifferent (modeEnabled == null ? other.modeEnabled != null : !modeEnabled.equals (other.modeEnabled));
        diff.setTLSDifferent (tlsEnabled != other.tlsEnabled);
        diff.setTLSStrictVerificationDifferent (tlsStrictVerificationEnabled != other.tlsStrictVerificationEnabled);
        diff.setRemainderDifferent (!isRestEqual (other));
        return diff;
    }


    // enabling outbound mode also enables thin AP mode
    public static ThinAPConfiguration fromOldChangeOutboundMode (final ThinAPConfiguration oldConfig, final boolean outboundModeEnabled) {
        // When outbound mode is disabled, the old thin-AP flag is kept, except that a null old
        // flag becomes false through Boolean.TRUE.equals. In both branches the result has non-null
        // mode flags. Example: an old modeEnabled of null with outboundModeEnabled false gives
        // modeEnabled false and outbound false.
        return outboundModeEnabled ?
            new ThinAPConfiguration (true, oldConfig.port, outboundModeEnabled, oldConfig.apcAddress, oldConfig.apcPort, oldConfig.tlsEnabled, oldConfig.tlsStrictVerificationEnabled)
            : new ThinAPConfiguration (Boolean.TRUE.equals (oldConfig.modeEnabled), oldConfig.port, outboundModeEnabled, oldConfig.apcAddress, oldConfig.apcPort, oldConfig.tlsEnabled, oldConfig.tlsStrictVerificationEnabled);
    }


    /**
     * Replaces only the APC address and port. Unlike fromOldChangeOutboundMode, null mode flags
     * stay null.
     */
    public static ThinAPConfiguration updateApcSettings (final ThinAPConfiguration thinAPConfiguration, final String apcAddress, final int apcPort) {
        return new ThinAPConfiguration (thinAPConfiguration.modeEnabled, thinAPConfiguration.port, thinAPConfiguration.outboundModeEnabled, apcAddress, apcPort, thinAPConfiguration.tlsEnabled, thinAPConfiguration.tlsStrictVerificationEnabled);
    }


    /**
     * Replaces only the two TLS flags and copies all other fields unchanged, including null mode
     * flags.
     */
    public static ThinAPConfiguration updateTLSSetting (final ThinAPConfiguration thinAPConfiguration, final boolean tlsEnabled, final boolean tlsStrictVerification) {
        return new ThinAPConfiguration (thinAPConfiguration.modeEnabled, thinAPConfiguration.port, thinAPConfiguration.outboundModeEnabled, thinAPConfiguration.apcAddress, thinAPConfiguration.apcPort, tlsEnabled, tlsStrictVerification);
    }


    @Override
    public String toString () {
        StringBuilder builder = new StringBuilder ();
        builder.append ("ThinAPConfiguration [modeEnabled=");
        builder.append (modeEnabled);
        builder.append (", port=");
        builder.append (port);
        builder.append (", outboundModeEnabled=");
        builder.append (outboundModeEnabled);
        builder.append (", apcAddress=");
        builder.append (apcAddress);
        builder.append (", apcPort=");
        builder.append (apcPort);
        builder.append (", tls=");
        builder.append (tlsEnabled);
        builder.append ("]");
        return builder.toString ();
    }
}
