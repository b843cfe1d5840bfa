/*
 * Serves GET /service/status as XML or JSON by asking the injected Level1Interface for the current
 * service status.
 */
package at.draverel.esl.custom.jersey.level1.resource;

import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.type.wrapper.element.ESLServiceStatus;
import at.draverel.toolkit.authentication.UserId;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

@Path("/service/status")
@Produces({"application/xml", "application/json"})
public class ServiceStatusResource {

    @Context
    private Level1Interface eslInterface;

    @GET
    public ESLServiceStatus getServiceStatus() {
        // The status is requested as UserId.SYSTEM, not as a caller-specific user, and then
        // converted to the ESLServiceStatus response type.
        return ESLServiceStatus.fromServiceStatus(this.eslInterface.getServiceStatus(UserId.SYSTEM));
    }
}
