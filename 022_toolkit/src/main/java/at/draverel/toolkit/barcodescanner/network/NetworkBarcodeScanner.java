/*
 * Decodes QR codes from images fetched from a URL, retrying each scan up to retryCount times.
 * Every public scan first calls refreshWebcamImage, which runs five fetches whose results are
 * thrown away, and then does its own fetches. A scan whose data is "no scan" is treated as a
 * placeholder, and the same placeholder shape is built here for failures and misses.
 * scanSpecificBarcode and scanSpecificBarcodes compare results with expected strings, either
 * exactly or by the part before a delimiter.
 */
package at.draverel.toolkit.barcodescanner.network;

import at.draverel.toolkit.barcodescanner.AbstractBarcodeScanner;
import at.draverel.toolkit.barcodescanner.Scan;
import at.draverel.toolkit.barcodescanner.image.BarcodeImageScanner;
import at.draverel.toolkit.log.ESLLogger;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkBarcodeScanner extends AbstractBarcodeScanner {

    static ESLLogger logger = ESLLogger.getLogger(NetworkBarcodeScanner.class);

    private String targetURL;
    private BarcodeImageScanner barcodeImageScanner;
    /**
     * Both constructors overwrite this. A count of zero or less means the fetch loops never run,
     * so scanBarcodes returns null and the specific scans return placeholders.
     */
    private int retryCount = 1;
    private static final int DEFAULT_RETRY_COUNT = 10;

    public NetworkBarcodeScanner(String targetURL) {
        this(targetURL, DEFAULT_RETRY_COUNT);
    }

    public NetworkBarcodeScanner(String targetURL, int retryCount) {
        this.targetURL = targetURL;
        this.barcodeImageScanner = BarcodeImageScanner.createQrCodeScanner();
        this.retryCount = retryCount;
    }

    public String getNetworkScannerURL() {
        return targetURL;
    }

    @Override
    public List<Scan> scanBarcodes() {
        refreshWebcamImage();
        List<Scan> scans = null;

        try {
            // Stops at the first non-null result that is not a "no scan" placeholder. An empty list
            // counts as a result and is not retried. A fetch that throws ends the attempts, and the
            // last result, or null, is returned.
            for (int i = 0; (scans == null || (scans.size() > 0 && scans.get(0).getData().equals("no scan")))
                    && i < retryCount; i++) {
                scans = barcodeImageScanner.scan(new URL(targetURL));
            }
            if (scans != null && !scans.isEmpty()) {
                return scans;
            }
        } catch (MalformedURLException e) {
            logger.logException(e);
        } catch (IOException e) {
            logger.logException(e);
        }

        return scans;
    }

    /**
     * An exact match returns at once. Otherwise the part of the scan data before the first
     * delimiter match is checked against content, and the last such scan seen is kept. For
     * example, content "ABC;123" with delimiter ";" partly matches a scan "ABC;999" through its
     * prefix "ABC".
     */
    public Scan scanSpecificBarcode(String content, String delimiter) {
        List<Scan> scans = null;
        Scan almostEqualScan = null;

        refreshWebcamImage();

        try {
            for (int i = 0; i < retryCount; i++) {
                if (i == retryCount-1) {
                    scans = barcodeImageScanner.scan(new URL(targetURL));
                } else {
                    scans = barcodeImageScanner.scan(new URL(targetURL));
                }
                if (scans != null && scans.size() > 0) {
                    for (Scan scan : scans) {
                        if(scan.getData().equals(content)){
                            return scan;
                        } else {
                            // String.split reads the delimiter as a regular expression, so
                            // characters such as "." or "|" need escaping.
                            String scanPart = scan.getData().split(delimiter)[0];
                            if(content.contains(scanPart)){
                                almostEqualScan = scan;
                            }
                        }
                    }
                }
            }
        } catch (MalformedURLException exc) {
            logger.logException(exc);
            // A failed fetch ends all attempts at once with a placeholder whose count is 0.
            return new Scan(0, "no scan", "no type", null);
        } catch (IOException exc) {
            logger.logException(exc);
            return new Scan(0, "no scan", "no type", null);
        }

        if (almostEqualScan == null) {
            long scanCount = 0;
            if(scans != null) {
                scanCount = scans.size();
            }
            // When nothing matched, the placeholder carries the number of scans in the last fetch,
            // for example 3 if the final fetch decoded three unrelated codes.
            almostEqualScan = new Scan(scanCount, "no scan", "no type", null);
        }
        return almostEqualScan;
    }

    /**
     * Every scan of every fetch is compared with every expected message, and the result map always
     * ends with one entry per distinct message. An exact match replaces whatever is stored. A
     * partial match fills an empty slot or replaces a stored scan that is not exact. A placeholder
     * fetch fills only empty slots, so later real matches can still replace it.
     */
    public Map<String, Scan> scanSpecificBarcodes(List<String> content, String delimiter) {
        List<Scan> scans = null;
        Map<String, Scan> matchingScans = new HashMap<String, Scan>();
        BufferedImage image = null;

        refreshWebcamImage();

        try {
            for (int i = 0; i < retryCount; i++) {
                if (i == retryCount-1) {
                    scans = barcodeImageScanner.scan(new URL(targetURL));
                } else {
                    scans = barcodeImageScanner.scan(new URL(targetURL));
                }
                if (scans != null && scans.size() > 0 && !(scans.get(0).getData().equals("no scan"))) {
                    for (Scan scan : scans) {
                        for(String message : content) {
                            if(scan.getData().equals(message)){
                                matchingScans.put(message, scan);
                                continue;
                            } else {
                                String scanPart = scan.getData().split(delimiter)[0];
                                if(message.contains(scanPart)){
                                    // Keep an exact match, otherwise take the partial one
                                    if(matchingScans.containsKey(message) && !(matchingScans.get(message).getData().equals(message))) {
                                        matchingScans.put(message, scan);
                                    } else if (!matchingScans.containsKey(message)){
                                        matchingScans.put(message, scan);
                                    }
                                }
                            }
                        }
                    }
                    // The image kept is the one from the first scan of the most recent fetch that
                    // decoded real codes.
                    image = scans.get(0).getImage();
                } else if (scans != null && scans.size() > 0 && (scans.get(0).getData().equals("no scan"))) {
                    for (String message : content) {
                        if (!(matchingScans.containsKey(message))) {
                            matchingScans.put(message, scans.get(0));
                        }
                    }
                }
                // Cleared after each attempt so a fetch that throws leaves no stale list behind.
                scans = null;
            }
        } catch (MalformedURLException e) {
            logger.logException(e);
        } catch (IOException e) {
            logger.logException(e);
        } finally {
            // Runs even after a fetch exception, so each message missing from the map gets a
            // placeholder that carries the last kept image, or null if there is none.
            if (matchingScans.size() != content.size()) {
                for(String message : content) {
                    if (!(matchingScans.containsKey(message))) {
                        matchingScans.put(message, new Scan(0, "no scan", "no type", image));
                    }
                }
            }
        }
        if (image != null) {
            // BufferedImage.flush releases the image's reconstructable resources once matching is
            // done.
            image.flush();
            image = null;
        }
        return matchingScans;
    }

    /**
     * Five fetches 50 ms apart. An interruption restores the interrupt status and ends the loop;
     * every other exception is swallowed.
     */
    private void refreshWebcamImage() {
        for (int i = 0; i < 5; i++) {
            try {
                // The decoded result is discarded.
                barcodeImageScanner.scan(new URL(targetURL));
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            } catch (MalformedURLException e) { }
            catch (IOException e) {
            }
        }
    }
}
