/*
 * Builds QR images in memory with ZXing's writer and feeds them to the image scanner and the
 * camera scanner. qrCode places the code at a horizontal offset on a wider white canvas, so a
 * decode does not depend on the code starting at the left edge. The camera tests write such an
 * image as a PNG into a temporary folder and point a system property at it before they create the
 * scanner.
 */
package at.draverel.toolkit.barcodescanner;

import at.draverel.toolkit.barcodescanner.camera.CivilCameraBarcodeScanner;
import at.draverel.toolkit.barcodescanner.image.BarcodeImageScanner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * QR codes are decoded from a picture, and from the camera (the stand-in camera delivers a picture
 * file). A picture without a code, or a camera without a frame, gives the "no scan" placeholder.
 */
public class BarcodeScanningTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static BufferedImage qrCode(String text, int size, int x) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // The canvas is x + size + 40 wide and size high: size 200 with x 60 gives 300 by 200,
        // with the code in columns 60 to 259 and white margins on both sides.
        BufferedImage image = new BufferedImage(x + size + 40, size, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < image.getWidth(); i++) {
            for (int j = 0; j < size; j++) {
                // Columns outside the code stay white; inside it, the matrix is read at the column
                // shifted back by x.
                boolean black = i >= x && i < x + size && matrix.get(i - x, j);
                image.setRGB(i, j, black ? 0 : 0xFFFFFF);
            }
        }
        return image;
    }

    @Test
    public void testScanPicture() throws Exception {
        List<Scan> scans = BarcodeImageScanner.createQrCodeScanner().scan(qrCode("ESL-4711", 200, 60));
        Assert.assertEquals(1, scans.size());
        Assert.assertEquals("ESL-4711", scans.get(0).getData());
        Assert.assertEquals("QR_CODE", scans.get(0).getType());

        // A new TYPE_INT_RGB image is all black, so it holds no code; the scanner still returns a
        // list, and its first entry is the placeholder.
        List<Scan> none = BarcodeImageScanner.createQrCodeScanner().scan(new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB));
        Assert.assertEquals("no scan", none.get(0).getData());
    }

    @Test
    public void testScanCamera() throws Exception {
        File picture = folder.newFile("picture.png");
        // Size 150 at offset 0 puts the code flush against the left edge, unlike the picture test.
        ImageIO.write(qrCode("SHELF 12", 150, 0), "png", picture);
        // The property is set before the scanner is created and stays set for the rest of the JVM;
        // the next test sets it again itself.
        System.setProperty("civil.stub.picture", picture.getPath());

        List<Scan> scans = (List<Scan>) new CivilCameraBarcodeScanner(0).scanBarcodes();
        Assert.assertEquals("SHELF 12", scans.get(0).getData());
    }

    @Test
    public void testScanCameraWithoutFrame() throws Exception {
        File picture = folder.newFile("picture.png");
        ImageIO.write(qrCode("SHELF 12", 150, 0), "png", picture);
        System.setProperty("civil.stub.picture", picture.getPath());

        // Device 1 does not exist, so no frame ever arrives.
        CivilCameraBarcodeScanner scanner = new CivilCameraBarcodeScanner(1);
        // The two methods report a missing frame differently: scanBarcodes gives null,
        // scanSpecificBarcode gives the placeholder.
        Assert.assertNull(scanner.scanBarcodes());
        Assert.assertEquals("no scan", scanner.scanSpecificBarcode("SHELF 12").getData());
    }
}
