/*
 * Callback that receives a ConnectionStatus value when the connection status changes.
 */
package at.draverel.esl.processing;

import at.draverel.esl.core.ConnectionStatus;

public interface ConnectionStatusListener {
	
	void connectionStatusChanged(ConnectionStatus connectionStatus);

}
