package at.draverel.esl.accesspoint.request;

/** Request to clear the roaming table of the access point.
 */
public class ClearRoamingTableRequest implements WebserviceExecutionRequest
{
}
