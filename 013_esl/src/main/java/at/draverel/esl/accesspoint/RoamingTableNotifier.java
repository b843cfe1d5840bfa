/*
 * Lets listeners subscribe to and leave roaming table change notifications.
 */
package at.draverel.esl.accesspoint;

public interface RoamingTableNotifier {
    public void registerRoamingTableListener(RoamingTableListener listener);
    public void unregisterRoamingTableListener(RoamingTableListener listener);
}
