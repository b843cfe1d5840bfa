/*
 * Gives the wakeup statistics table model the server's offline threshold for labels, in seconds,
 * taken from configuration.
 */
package at.draverel.esl.server.gui;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.gui.WakeupStatisticsTableModel;

public class ServerWakeupStatisticsTableModel extends WakeupStatisticsTableModel {

    @Override
    protected int getLabelsOfflineAfterSeconds() {
        // Adds the ping interval and timeout offset in minutes, then converts to seconds: 5 + 2
        // minutes gives 420.
        return (Config.getPingLabelsIntervalInMinutes() + Config.getLabelOnlineTimeoutOffsetInMinutes()) * 60;
    }

}
