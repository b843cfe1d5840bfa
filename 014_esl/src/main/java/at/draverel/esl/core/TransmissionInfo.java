package at.draverel.esl.core;

import at.draverel.esl.wireless.RxMetrics;

public class TransmissionInfo {
	
	private final RxMetrics labelRxMetrics;
	private final RxMetrics transmitterRxMetrics;
	private final int packetsTransmitted;
	
	
	
	
	/**
	 * Both metrics objects are kept as passed. hasSignalStatistics needs transmitterRxMetrics to
	 * be non-null.
	 */
	public TransmissionInfo(RxMetrics labelRxMetrics, RxMetrics transmitterRxMetrics, int packetsTransmitted) {
		this.labelRxMetrics = labelRxMetrics;
		this.transmitterRxMetrics = transmitterRxMetrics;
		this.packetsTransmitted = packetsTransmitted;
	}
	
	
	
	
	/**
	 * @return  RX metrics as seen from the label
	 */
	public RxMetrics getLabelRxMetrics() {
		return labelRxMetrics;
	}
	
	/**
	 * @return  RX metrics as seen from the transmitter
	 */
	public RxMetrics getTransmitterRxMetrics() {
		return transmitterRxMetrics;
	}
	
	/**
	 * @return  Number of packets transmitted
	 */
	public int getPacketsTransmitted() {
		return packetsTransmitted;
	}
	
	/**
	 * @return  <code>true</code> if a signal statistic is available
	 */
	public boolean hasSignalStatistics() {
		// Only the transmitter-side metrics are checked. A zero in either RSSI or LQI means no
		// statistic.
		return transmitterRxMetrics.getRssi() != 0 && transmitterRxMetrics.getLqi() != 0;
	}
	
}
