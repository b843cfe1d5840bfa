/*
 * Holds one access point's update settings as an immutable value that can only be created through
 * the nested Builder. The caller sets values on the Builder and calls build(), which hands the
 * Builder to the private constructor. The constructor copies every field and then runs check(), so
 * an update never exists without an access point id and a service address. The four boolean flags
 * are optional and default to false.
 */
package at.draverel.esl.persistence.dataset.util;

import at.draverel.esl.core.ServiceAddress;

public class AccessPointUpdate {

    private int accessPointId;
    private ServiceAddress serviceAddress;
    private boolean isPermanentlyOffline;
    private boolean serviceToBeInitialized;
    private boolean autoConfigEnabled;
    private boolean thinModeEnabled;

    public static class Builder {

        /**
         * -1 marks the id as unset so that check() can reject it; 0 and any positive id pass.
         */
        private int accessPointId = -1;
        /**
         * Stays null until serviceAddress(...) is called, and check() rejects a null address.
         */
        private ServiceAddress serviceAddress = null;
        private boolean isPermanentlyOffline = false;
        private boolean serviceToBeInitialized = false;
        private boolean autoConfigEnabled = false;
        private boolean thinModeEnabled = false;


        public Builder accessPointId(int accessPointId) {
            this.accessPointId = accessPointId;
            return this;
        }

        public Builder serviceAddress(ServiceAddress serviceAddress) {
            this.serviceAddress = serviceAddress;
            return this;
        }

        public Builder isPermanentlyOffline(boolean isPermanentlyOffline) {
            this.isPermanentlyOffline = isPermanentlyOffline;
            return this;
        }

        public Builder serviceToBeInitialized(boolean serviceToBeInitialized) {
            this.serviceToBeInitialized = serviceToBeInitialized;
            return this;
        }

        public Builder autoConfig(final boolean autoConfigEnabled) {
            this.autoConfigEnabled = autoConfigEnabled;
            return this;
        }

        public Builder thinMode(final boolean thinModeEnabled) {
            this.thinModeEnabled = thinModeEnabled;
            return this;
        }

        /**
         * Throws IllegalArgumentException from check() when the id or address is missing, so a
         * failed build produces no object.
         */
        public AccessPointUpdate build() {
            return new AccessPointUpdate(this);
        }
    }

    /**
     * All fields are copied before check() runs because check() reads this object's fields, not
     * the Builder's.
     */
    private AccessPointUpdate(final Builder builder) {
        accessPointId = builder.accessPointId;
        serviceAddress = builder.serviceAddress;
        isPermanentlyOffline = builder.isPermanentlyOffline;
        serviceToBeInitialized = builder.serviceToBeInitialized;
        autoConfigEnabled = builder.autoConfigEnabled;
        thinModeEnabled = builder.thinModeEnabled;

        check();
    }

    /**
     * For example, a Builder given only serviceAddress(...) keeps accessPointId at -1 and fails
     * the first test.
     */
    private void check() {
        if (accessPointId < 0)
            throw new IllegalArgumentException("AP-ID was not set via AccessPointUpdate.Builder!!!");
        if (serviceAddress == null)
            throw new IllegalArgumentException("Service address was not set via AccessPointUpdate.Builder!!!");
    }


    public int getAccessPointId() {
        return accessPointId;
    }

    public ServiceAddress getServiceAddress() {
        return serviceAddress;
    }

    public boolean isPermanentlyOffline() {
        return isPermanentlyOffline;
    }

    public boolean isServiceToBeInitialized() {
        return serviceToBeInitialized;
    }

    public boolean isAutoConfigEnabled() {
        return autoConfigEnabled;
    }

    public boolean isThinModeEnabled() {
        return thinModeEnabled;
    }
}
