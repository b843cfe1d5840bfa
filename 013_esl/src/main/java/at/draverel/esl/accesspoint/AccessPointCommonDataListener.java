/*
 * Status updater that callers refresh without passing a time.
 */
package at.draverel.esl.accesspoint;

public interface AccessPointCommonDataListener extends ServiceStatusUpdater {
    void updateServiceStatus(boolean fullUpdate);
}
