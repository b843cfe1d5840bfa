/*
 * Holds a LANCOM transmitter's device name, firmware version text and serial as fixed values,
 * filled in step by step through the nested Builder; the private constructor copies the builder's
 * fields once when build is called.
 */
package at.draverel.toolkit.telnet;

/**
 * The LANCOM transmitter details shown in an access point's service status: device name,
 * firmware version text and serial. Each may be null while unknown.
 */
public class LancomInfo {

    private final String deviceName;
    private final String version;
    private final String serial;

    private LancomInfo(Builder builder) {
        this.deviceName = builder.deviceName;
        this.version = builder.version;
        this.serial = builder.serial;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getVersion() {
        return version;
    }

    public String getSerial() {
        return serial;
    }

    /**
     * Both null and empty text count as no serial.
     */
    public boolean isSerialSet() {
        return serial != null && !serial.isEmpty();
    }

    /**
     * Each setter returns the builder so calls can chain; fields never set stay null.
     */
    public static class Builder {
        private String deviceName;
        private String version;
        private String serial;

        public Builder deviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public Builder serial(String serial) {
            this.serial = serial;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values, so changing the
         * builder afterwards leaves infos already built unchanged.
         */
        public LancomInfo build() {
            return new LancomInfo(this);
        }
    }
}
