package at.draverel.toolkit.telnet;

/**
 * Receives the transmitter details as {@link LancomInfo}. It takes the notification of
 * {@link LancomTelnetClient} and hands it on in that form.
 */
public interface LancomInformationListener extends at.draverel.toolkit.lancom.LancomInformationListener {

    void updateWith(LancomInfo info);

    @Override
    default void notifyLancomInformation(at.draverel.toolkit.lancom.LancomInfo info) {
        updateWith(new LancomInfo.Builder()
            .deviceName(info.getTypeIdentifier())
            .version(info.getVersion() != null ? info.getVersion().getVersionString() : null)
            .serial(info.getSerial())
            .build());
    }
}
