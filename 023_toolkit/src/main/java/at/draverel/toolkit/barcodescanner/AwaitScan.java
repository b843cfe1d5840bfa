package at.draverel.toolkit.barcodescanner;

import at.draverel.toolkit.log.ESLLogger;

import org.joda.time.DateTime;

/**
 * Holds one awaited data value and the last scan reported with exactly that data.
 */
public class AwaitScan {

	static ESLLogger logger = ESLLogger.getLogger(AwaitScan.class);

	/**
	 * If a scan occurs, this boolean is switched to true.
	 */
	private boolean arrived = false;

	/**
	 * The scansData of this scan.
	 */
	private String scanData;

	/**
	 * The scan, if one occured.
	 */
	private Scan scan;

	public AwaitScan(final String scanData) {
		this.scanData = scanData;
	}

	/**
	 * Marks the scan as not arrived yet, so that only a scan reported after
	 * this call counts as arrived.
	 */
	public void await() {
		// The previous scan is kept, so getScan() can still return it until a new one arrives.
		this.arrived = false;
	}

	/**
	 * If somebody reports a scan, we store it here and mark it as arrived.
	 *
	 * @param scan
	 *            The scan, which occured
	 */
	protected void reportScan(final Scan scan) {
		// Scans with other data are only logged; arrived and scan stay unchanged.
		if (!scan.getData().equals(scanData)) {
			logger.error("Mismatch between awaited scan [%s] and actual scan data [%s]", this.scanData, scan.getData());
			return;
		}
		logger.info("Scan has arrived: [%s] at %s", this.scanData, new DateTime(scan.getTime()));
		this.scan = scan;
		this.arrived = true;
	}

	public boolean hasArrived() {
		return arrived;
	}

	public Scan getScan() {
		return scan;
	}

}
