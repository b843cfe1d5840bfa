package at.draverel.toolkit.image.conversion;

import at.draverel.toolkit.image.ImageUtils;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the image as a 1-bit monochrome PCX: a 128-byte header (4+8+4+48+1+1+2+2+2+2+54) followed
 * by one RLE-encoded scanline per image row.
 */
public class ImageToPCXConverter {
    public static void convertToPCX(BufferedImage image, OutputStream outputStream) throws IOException {
        // write 1 bit monochrome pcx header
        // signature
        outputStream.write(10); // manufacturer
        outputStream.write(5); // version
        outputStream.write(1); // compression RLE
        outputStream.write(1); // bits per pixel
        // picture dimensions
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] window = new byte[8];
        // The window holds xmin, ymin, xmax and ymax as little-endian 16-bit values, and the
        // minimums stay 0. A width of 640 gives xmax 639 = 0x27F, written as 0x7F then 0x02.
        window[4] = (byte)((width - 1) & 0xFF);
        window[5] = (byte)((width - 1) /256);
        window[6] = (byte)((height - 1)& 0xFF);
        window[7] = (byte)((height - 1) /256);
        outputStream.write(window);

        // screen dimensions
        // if they are not given by original sceen dimensions, they could also be
        // used to put the picture into e.g. a letter size paper frame at
        // any positions.
        outputStream.write(0);
        outputStream.write(0);
        outputStream.write(0);
        outputStream.write(0);

        // palette: black and white
        byte [] colormap = new byte[48];
        // Palette entry 0 stays black and entry 1 becomes white, so a set bit in the image data
        // means a white pixel.
        colormap[3] = ( byte )255;
        colormap[4] = ( byte )255;
        colormap[5] = ( byte )255;
        outputStream.write(colormap);
        // Reserved
        outputStream.write(0);
        // Number Of Color Planes
        outputStream.write(  1);

        // Bytes Per Line
        int bytesPerLine = (width + 7) / 8;
        if ((bytesPerLine & 1) == 1){++bytesPerLine;} // bytesperline have to be even
        outputStream.write((byte)(bytesPerLine & 0xFF));
        outputStream.write((byte)(bytesPerLine /256));

        // Palette Mode
        outputStream.write(0);
        outputStream.write(0);
        // Horizontal Screen Resolution
        outputStream.write(0);
        outputStream.write(0);
        // Vertical Screen Resolution
        outputStream.write(0);
        outputStream.write(0);
        // Dummy ( = 0 by definition )
        // Reserved for future use ( holds information from image files e.g.
        // alpha channel plane for 24, 32 bit files ) ( obsolete )
        byte [] filler = new byte[54];
        outputStream.write(filler);
        // write image data
        for(int lineNumber = 0; lineNumber < height; ++lineNumber) encode(image, bytesPerLine, lineNumber, outputStream);
    }

    /**
     * Encodes one row. Buffer bytes that no pixel reaches stay zero, which is black.
     */
    private static void encode(BufferedImage image, int bytesPerLine, int lineNumber, OutputStream outputStream) throws IOException {
        // checking special case if already binary
        if(image.getType() != BufferedImage.TYPE_BYTE_BINARY)	image = ImageUtils.toBlackWhite(image); // if not black/white, make this to image

        int scanlineLength = bytesPerLine;
        byte[] buffer = new byte[scanlineLength];
        //######### packing the scanline into a bit buffer, most significant bit first
        byte [] bitflags = new byte[]{ (byte)128, (byte)64, (byte)32, (byte)16, (byte)8, (byte)4, (byte)2, (byte)1 };
        for(int x = 0; x < image.getWidth(); ++x){
            // we only handle bitmap
            int rgb = image.getRGB(x, lineNumber) & 0x00FFFFFF ;
            // With alpha masked off, the value exceeds 0x7FFFFF exactly when the red component is
            // 128 or more. Pixel x goes to byte x/8, bit x&7 from the top, so x=10 sets 0x20 in
            // byte 1.
            if(rgb > 0x7FFFFF)buffer[x/8] |= bitflags[x&7]; // if lightness is high enough, set bit
        }
        //######### now the scanline is stored into buffer, and we can encode it to stream
        int pos = 0;
        while(pos < scanlineLength){
            int rep = 0;
            while(rep < 62 && pos+rep+1 < scanlineLength && buffer[pos+rep] == buffer[pos+rep+1]) ++rep;
            if(rep > 0){
                //write repeating-type byte
                outputStream.write(192|(rep+1)); // add repeat bitmask to repeating count
                // write repeating color
                outputStream.write(buffer[pos+0]);
                pos = pos+rep+1;
            }
            else{
                if((buffer[pos] & 0xC0 )== 0xC0) outputStream.write(193); // escape bytes whose two high bits are set
                outputStream.write((buffer[pos++])); //write simple byte and get forward
            }
        }
    }
}
