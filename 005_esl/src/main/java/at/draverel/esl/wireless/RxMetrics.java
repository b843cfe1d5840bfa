package at.draverel.esl.wireless;

/**
 * Receive metrics of one packet: the signal strength (RSSI, signed) and the link quality
 * indicator (LQI) reported by the radio.
 */
public class RxMetrics {

    private final int rssi;
    private final int lqi;

    public RxMetrics(int rssi, int lqi) {
        this.rssi = rssi;
        this.lqi = lqi;
    }

    public static RxMetrics getFrom(int rssi, int lqi) {
        return new RxMetrics(rssi, lqi);
    }

    public int getRssi() {
        return rssi;
    }

    public int getLqi() {
        return lqi;
    }

}
