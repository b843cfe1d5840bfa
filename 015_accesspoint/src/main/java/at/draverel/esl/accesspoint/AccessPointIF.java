/*
 * Exposes what other code needs from an access point: its thin configuration, whether it is
 * running, and a way to pass in connection status changes.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.accesspoint.controller.ThinAccessPointConfiguration;
import at.draverel.esl.core.ConnectionStatus;

public interface AccessPointIF {

    public ThinAccessPointConfiguration getConfiguration();

    public boolean isRunning();
    
    public void setConnectionStatus(ConnectionStatus connectionStatus);
    
};
