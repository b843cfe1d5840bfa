package at.draverel.toolkit.barcodescanner;

import at.draverel.toolkit.log.ESLLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Pairs scan reports with waiters by exact data. Every access locks the map itself, and entries
 * are never removed.
 */
public class ScanMemory {

	static ESLLogger logger = ESLLogger.getLogger(ScanMemory.class);

	private Map<String, AwaitScan> awaitedScans = new HashMap<>();

	/**
	 * Waits for and returns an arriving scan.
	 * 
	 * @param scanData
	 *            the scansData of the scan we are waiting for
	 * @param timeout
	 *            time in milliseconds until we stop waiting
	 * @return the scan if it arrived or null if there was a timeout or any
	 *         Exceptions occurred
	 */
	public Scan waitAndGetAwaitedScan(final String scanData, final long timeout) {
		// Polls once a second and checks the timeout before each poll, so it can overshoot by up
		// to a second. A timeout of 0 still checks once.
		long start = System.currentTimeMillis();
		while (true) {
			long now = System.currentTimeMillis();
			if (now - start > timeout) {
				logger.warn("Scanner timed out after " + (now - start) + " milliseconds");
				return null;
			}
			synchronized (awaitedScans) {
				if (awaitedScans.containsKey(scanData)) {
					if (awaitedScans.get(scanData).hasArrived()) {
						return awaitedScans.get(scanData).getScan();
					}
				}
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				logger.logException(e);
				return null;
			}
		}
	}

	/**
	 * Registers the given scan data as awaited. If it is already known, it is
	 * marked as not arrived again.
	 */
	public void awaitScan(final String scanData) {
		synchronized (awaitedScans) {
			if (!awaitedScans.containsKey(scanData)) {
				awaitedScans.put(scanData, new AwaitScan(scanData));
			} else {
				awaitedScans.get(scanData).await();
			}
		}

	}

	/**
	 * If somebody reports a scan, we process it here
	 *
	 * @param scan
	 *            The scan, which occured
	 */
	public void scanOccured(final Scan scan) {
		String scanData = scan.getData();
		synchronized (awaitedScans) {
			// A scan reported before awaitScan() is kept and counts as arrived. Calling
			// awaitScan() afterwards discards it by resetting arrived.
			if (!awaitedScans.containsKey(scanData)) {
				awaitedScans.put(scanData, new AwaitScan(scanData));
			}
			AwaitScan awaitScan = awaitedScans.get(scanData);
			awaitScan.reportScan(scan);
		}
	}

}
