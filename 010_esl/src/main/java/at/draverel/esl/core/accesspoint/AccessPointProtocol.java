/*
 * Lists access point protocols with a display label and a flag for thin roaming table handling,
 * which is set for every protocol except THICK.
 */
package at.draverel.esl.core.accesspoint;

public enum AccessPointProtocol {
    THICK("Thick AP 1.0 (HTTP/HTTPS)", false),
    THIN_UDP("Thin AP 1.0 (UDP)", true),
    THIN_TCP("Thin AP 2.0 (TCP)", true),
    USB("USB/Serial", true),
    ;

    private final String name;
    private final boolean thinRoamingTableHandling;

    private AccessPointProtocol(String name, boolean thinRoamingTableHandling) {
        this.name = name;
        this.thinRoamingTableHandling = thinRoamingTableHandling;
    }

    /**
     * Returns the label, such as "USB/Serial", not the constant name from name().
     */
    public String getName() {
        return name;
    }

    public boolean thinRoamingTableHandling() {
        return thinRoamingTableHandling;
    }
}
