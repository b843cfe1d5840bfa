package at.draverel.esl.accesspoint.request;

/**
 * Marker interface for typed requests executed by the webservice routine.
 */
public interface WebserviceExecutionRequest
{
    // marker
}
