package at.draverel.esl.core;

public class TransmissionStatistic {
	
	private final Integer rssi;
	private final Integer lqi;
	private final Integer transmissionTime;
	
	
	/**
	 * All fields are null, so both hasTransmissionTime and hasFullStatistic return false.
	 */
	public static TransmissionStatistic NO_STATISTIC = new TransmissionStatistic(null, null, null);
	
	public static TransmissionStatistic timeOnly(final int transmissionTime) {
		return new TransmissionStatistic(null, null, transmissionTime);
	}
	
	public static TransmissionStatistic full(final int rssi, final int lqi, final int transmissionTime) {
		return new TransmissionStatistic(rssi, lqi, transmissionTime);
	}
	
	/**
	 * Takes RSSI and LQI from the transmitter side, not the label side. If those values are
	 * missing, only the time is kept.
	 */
	public static TransmissionStatistic fromTransmissionInfo(final TransmissionInfo dataStatistic, final int transmissionTime) {
		if (dataStatistic.hasSignalStatistics()) {
			return full(
					dataStatistic.getTransmitterRxMetrics().getRssi(), 
					dataStatistic.getTransmitterRxMetrics().getLqi(), 
					transmissionTime);
		} else {
			return timeOnly(transmissionTime);
		}
	}
	
	
	
	
	/**
	 * @param rssi  RSSI value
	 * @param lqi  LQI value
	 * @param transmissionTime  Transmission time
	 */
	private TransmissionStatistic(Integer rssi, Integer lqi, Integer transmissionTime) {
		this.rssi = rssi;
		this.lqi = lqi;
		this.transmissionTime = transmissionTime;
	}
	
	
	
	
	/**
	 * @return  RSSI or <code>null</code> if not available
	 */
	public Integer getRssi() {
		return this.rssi;
	}
	
	/**
	 * @return  LQI or <code>null</code> if not available
	 */
	public Integer getLqi() {
		return this.lqi;
	}

	/**
	 * @return  Transmission time or <code>null</code> if not available
	 */
	public Integer getTransmissionTime() {
		return this.transmissionTime;
	}
	
	/**
	 * @return  <code>true</code> if a transmission time is available
	 */
	public boolean hasTransmissionTime() {
		return this.transmissionTime != null;
	}

	/**
	 * @return  <code>true</code> if the statistic is complete (RSSI, LQI and transmission time available)
	 */
	public boolean hasFullStatistic() {
		// True exactly for instances built by full().
		return this.rssi != null && this.lqi != null && this.transmissionTime != null;
	}
	
}
