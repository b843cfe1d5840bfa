/*
 * Remembers the wireless and ThinAP configuration last sent to an access point and sends a config
 * update request when a new configuration differs from it. Both public methods hold the same lock,
 * so recording a configuration and the compare-and-send step never interleave. Nothing is sent
 * until a baseline has been recorded, because with no stored value the comparison reports no
 * difference.
 */
package at.draverel.esl.accesspoint.tcp;

import at.draverel.esl.admin.platform.config.accesspoint.ThinAPConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.WirelessConfiguration;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.TCPSource;
import at.draverel.toolkit.tcp.thinap.text.ConfigUpdateRequestPacket;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TCPConfigurationUpdate
{
    private static ESLLogger logger = ESLLogger.getLogger(TCPConfigurationUpdate.class);

    /**
     * Null until the first configuration is recorded; while null, the wireless half of the
     * comparison counts as unchanged.
     */
    private WirelessConfiguration lastSentConfiguration = null;
    private ThinAPConfiguration lastSentThinAPConfiguration = null;
    private final Lock lock = new ReentrantLock();

    /**
     * Runs under the caller's lock. Each half counts only if its last-sent value exists: a changed
     * channel or power level, or a changed APC address or port. For example, last channel X with
     * new channel Y gives true, while both last values null gives false. Calling it with new
     * values of null while old ones exist throws a NullPointerException.
     */
    private boolean isDifferentFrom(final WirelessConfiguration newConfig, final ThinAPConfiguration newThinAPConfiguration)
    {
        boolean isDifferent = lastSentConfiguration != null && (lastSentConfiguration.getChannel() != newConfig.getChannel() ||
                                                                (lastSentConfiguration.getRadioOutputPowerLevel() != newConfig.getRadioOutputPowerLevel()));
        isDifferent = isDifferent || (lastSentThinAPConfiguration != null && (!lastSentThinAPConfiguration.getApcAddress()
                .equals(newThinAPConfiguration.getApcAddress()) || lastSentThinAPConfiguration.getApcPort() !=
                                                                   newThinAPConfiguration.getApcPort()));
        return isDifferent;
    }

    public void setLastSentConfiguration(final WirelessConfiguration newConfig, final ThinAPConfiguration newThinAPConfiguration)
    {
        try
        {
            lock.lock();
            lastSentConfiguration = newConfig;
            lastSentThinAPConfiguration = newThinAPConfiguration;
        } finally
        {
            lock.unlock();
        }
    }

    /**
     * In case the configuration differs from the last sent one, a config update request packet
     * is submitted to the given source.
     *
     * @param source source the update is submitted to
     */
    public void sendConfigurationUpdateIfNecessary(final WirelessConfiguration newConfiguration,
                                                   final ThinAPConfiguration newThinApConfiguration, final TCPSource source)
    {
        try
        {
            lock.lock();

            // Check if we have to send an update before sending anything.
            if (isDifferentFrom(newConfiguration, newThinApConfiguration))
            {
                logger.warn(
                        "Last configuration is different to the new one, submitting configuration update!");
                // The new values are stored before the packet is submitted. If submit fails, they
                // still count as sent, and no resend happens unless the configuration changes
                // again.
                lastSentConfiguration = newConfiguration;
                lastSentThinAPConfiguration = newThinApConfiguration;

                // Send update.
                byte[] packetData = ConfigUpdateRequestPacket.create(
                        ChannelUtils.channelToString(newConfiguration.getChannel()), newConfiguration.getRadioOutputPowerLevel()
                                .name(), newThinApConfiguration.getApcAddress(), newThinApConfiguration.getApcPort());
                source.submit(packetData, packetData.length);
            }
        } finally
        {
            lock.unlock();
        }
    }
}
