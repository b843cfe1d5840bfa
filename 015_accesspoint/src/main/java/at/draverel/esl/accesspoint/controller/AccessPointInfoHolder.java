package at.draverel.esl.accesspoint.controller;

/**
 * A class implementing this interface can be used to get any access point information from the access point controller.
 *
 */
public interface AccessPointInfoHolder {

    /**
     * Called as soon as the port of an access point is known. The access point identifier is given in the accessPointId parameter.
     *
     * @param accessPointId the access point identifier {@link at.draverel.esl.accesspoint.controller.ThinAccessPointConfiguration#getAccessPointId()} of the given local port
     * @param localPort     the local port the access point is bound to.
     */
    void setLocalPort(Integer accessPointId, Integer localPort);
}
