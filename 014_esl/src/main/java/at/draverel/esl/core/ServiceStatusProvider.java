/*
 * Single-method source of a ServiceStatus.
 */
package at.draverel.esl.core;

public interface ServiceStatusProvider {

    ServiceStatus getServiceStatus();
}
