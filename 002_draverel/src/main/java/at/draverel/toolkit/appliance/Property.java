/*
 * Ties each service-mode constant to its property key string, which getPropertyKey returns.
 */
package at.draverel.toolkit.appliance;

public enum  Property {

    USB("servicemode.usb"),
    USERDIR("servicemode.userdir");

    private final String propertyKey;

    Property(String propertyKey) {
        this.propertyKey = propertyKey;
    }

    public String getPropertyKey() {
        return propertyKey;
    }
}
