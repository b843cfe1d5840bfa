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

/**
 * Scans barcodes in an image loaded from targetURL, making up to retryCount attempts per call.
 */
public class NetworkBarcodeScanner extends AbstractBarcodeScanner {

  static ESLLogger logger = ESLLogger.getLogger(NetworkBarcodeScanner.class);

  private static final int DEFAULT_RETRY_COUNT = 10;

  private String targetURL;
  private BarcodeImageScanner barcodeImageScanner;

  /**
   * Number of scan attempts per call. With 0 or less, no attempt is made: scanBarcodes returns
   * null and the other scan methods return placeholders.
   */
  private int retryCount = 1;

  /**
   * Use this constructor if you want to scan the most recent camera image.
   *
   * @param targetURL The network url of the camera.
   */
  public NetworkBarcodeScanner(String targetURL) {
    this(targetURL, DEFAULT_RETRY_COUNT);
  }

  /**
   * Use this constructor if you want to scan the most recent camera image.
   *
   * @param targetURL  The network url of the camera.
   * @param tryCount The number of how often the scanner tries to scan the camera.
   */
  public NetworkBarcodeScanner(String targetURL, int tryCount) {
    this.targetURL = targetURL;
    this.barcodeImageScanner = BarcodeImageScanner.createQrCodeScanner();
    this.retryCount = tryCount;
  }

  public String getNetworkScannerURL() {
    return targetURL;
  }

  @Override
  public List<Scan> scanBarcodes() {
    // The refresh runs before the counted attempts, so its five discarded scans do not use up
    // retries.
    refreshWebcamImage();
    List<Scan> scans = null;
    // Retries stop at the first non-null result that is not a "no scan" placeholder, so an empty
    // list also ends them. An IOException stops all remaining attempts, and the last result, or
    // null, is returned.
    try {
      int i = 0;
      // wenn scan null ist, versuche noch bis zum retry count die camera zu lesen
      while ((scans == null || (scans.size() > 0 && scans.get(0).getData().equals("no scan")))
          && i < retryCount) {
        scans = barcodeImageScanner.scan(new URL(targetURL));
        i++;
      }
    } catch (MalformedURLException e) {
      logger.logException(e);
    } catch (IOException e) {
      logger.logException(e);
    }

    return scans;
  }

  /**
   * Returns the first scan whose data equals content. Otherwise it returns the last scan, over all
   * attempts, whose data up to the first delimeter match is contained in content. delimeter is a
   * regular expression, because String.split takes one.
   */
  public Scan scanSpecificBarcode(String content, String delimeter) {
    Scan qrcodeScan = null;
    Scan qrcodeAlmostEqual = null;
    List<Scan> qrcodeScans = null;
    refreshWebcamImage();
    try {
      for (int i = 0; i < retryCount; i++) {
        if (i == retryCount - 1) {
          qrcodeScans = barcodeImageScanner.scan(new URL(targetURL));
        } else {
          qrcodeScans = barcodeImageScanner.scan(new URL(targetURL));
        }
        // Wenn scan nicht leer ist
        if (qrcodeScans != null && qrcodeScans.size() > 0) {
          for (Scan scan : qrcodeScans) {
            // Wenn Data Inhalt gleich content ist gebe den scan zurück
            if (scan.getData().equals(content)) {
              return scan;
            } else {
              String s1 = scan.getData().split(delimeter)[0];
              if (content.contains(s1)) {
                qrcodeAlmostEqual = scan;
              }
            }
          }
        }
      }
    } catch (MalformedURLException exc) {
      logger.logException(exc);
      // The placeholder carries 0 and no image when an exception stops the scan.
      return new Scan((long) 0, "no scan", "no type", null);
    } catch (IOException exc) {
      logger.logException(exc);
      return new Scan((long) 0, "no scan", "no type", null);
    }
    if (qrcodeAlmostEqual == null) {
      long scanLength = 0;
      if (qrcodeScans != null) {
        scanLength = qrcodeScans.size();
      }
      // The placeholder carries the size of the list from the last attempt, or 0 if that attempt
      // returned null.
      qrcodeScan = new Scan((long) scanLength, "no scan", "no type", null);
    } else {
      qrcodeScan = qrcodeAlmostEqual;
    }
    return qrcodeScan;
  }

  /**
   * Returns one entry for each distinct content, even after an IOException. The finally block adds
   * a "no scan" placeholder for every content still missing.
   */
  public Map<String, Scan> scanSpecificBarcodes(List<String> contents, String
      delimeter) {
    List<Scan> qrcodeScans = null;
    Map<String, Scan> scanMap = new HashMap<String, Scan>();
    BufferedImage img = null;
    refreshWebcamImage();
    try {
      for (int i = 0; i < retryCount; i++) {

        if (i == retryCount - 1) {
          qrcodeScans = barcodeImageScanner.scan(new URL(targetURL));
        } else {
          qrcodeScans = barcodeImageScanner.scan(new URL(targetURL));
        }

        // A first scan with data "no scan" means nothing was found in this image. It is handled in
        // the else branch.
        if (qrcodeScans != null && qrcodeScans.size() > 0 && !qrcodeScans.get(0).getData().equals
            ("no scan")) {
          for (Scan scan : qrcodeScans) {
            for (String content : contents) {
              // Wenn Data Inhalt gleich content ist füge den scan in die Map an
              if (scan.getData().equals(content)) {
                scanMap.put(content, scan);
              } else {
                // Den Wert bis zum ersten Trennzeichen aus dem scan rausschneiden
                String s1 = scan.getData().split(delimeter)[0];
                // Wenn der content den Wert bis zum Trennzeichen enthält, dann fügen wir den scan
                // unter dem content in die scanMap hinzu
                if ((content.contains(s1))) {
                  // Wenn die Map den Wert schon enthält und der Barcode nicht richtig ist
                  // (sprich das Barcode Label wurde über den QR Code gedruckt)
                  if ((scanMap.containsKey(content) && !scanMap.get(content).getData().equals(content)) ||
                      !scanMap.containsKey(content)) {
                    //Ersetze den nicht richtigen Barcode mit diesen Barcode
                    scanMap.put(content, scan);
                  }
                }
              }
            } // end for (String content : contents)
          } // end for (Scan scan : qrcodeScans)
          // The image from the last attempt that found barcodes is attached to the placeholders
          // created in the finally block.
          img = qrcodeScans.get(0).getImage();
        }
        // Wenn der String no scan ist
        else if (qrcodeScans != null && qrcodeScans.size() > 0 && qrcodeScans.get(0).getData()
            .equals("no scan")) {
          for (String content : contents) {
            if (!scanMap.containsKey(content)) {
              // Placeholders fill only empty entries. Later attempts can still overwrite them with
              // real matches.
              scanMap.put(content, qrcodeScans.get(0));
            }
          }
        }

        qrcodeScans = null;
      }
    } catch (MalformedURLException exc) {
      logger.logException(exc);
    } catch (IOException exc) {
      logger.logException(exc);
    } finally {
      if (scanMap.size() != contents.size()) {
        for (String content : contents) {
          if (!scanMap.containsKey(content)) {
            scanMap.put(content, new Scan((long) 0, "no scan", "no type", img));
          }
        }
      }
    }

    if (img != null) {
      img.flush();
      img = null;
    }

    return scanMap;
  }

  /**
   * Makes five scans 50 ms apart, which, as the comment below says, refreshes the JPEG image. All
   * results and errors are discarded, except that an interruption restores the interrupt status and
   * ends the loop.
   */
  private void refreshWebcamImage() {
    // JPeg Bild Refreshen indem öfter gescannt wird.
    for (int i = 0; i < 5; i++) {
      try {
        barcodeImageScanner.scan(new URL(targetURL));
        Thread.sleep(50);
      } catch (InterruptedException dummy) {
        Thread.currentThread().interrupt();
        return;
      } catch (MalformedURLException dummy) {
      } catch (IOException dummy) {
      }
    }
  }

}
