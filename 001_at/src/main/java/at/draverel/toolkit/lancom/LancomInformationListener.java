package at.draverel.toolkit.lancom;

/**
 * Receives the information read from a LANCOM access point.
 */
public interface LancomInformationListener {

    void notifyLancomInformation(LancomInfo info);
}
