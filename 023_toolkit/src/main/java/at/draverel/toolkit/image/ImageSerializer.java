/*
 * Static helpers that read images from files or streams and convert images to and from Base64 text
 * or bytes holding PNG data. Every reader passes the ImageIO result through checkImage, because
 * ImageIO.read returns null instead of throwing when no reader recognises the data. I/O and
 * runtime exceptions are wrapped in ImageSerializationException, so callers handle only
 * SerializeException.
 */
package at.draverel.toolkit.image;

import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;

/**
 * Utility to read/write images from/to Java's native image format as well as to a serialized form encoded using the
 * Base64 algorithm.
 *
 */
public class ImageSerializer
{

    static ESLLogger logger = ESLLogger.getLogger( ImageSerializer.class );

    public static BufferedImage readImage( File imageFile ) throws SerializeException
    {
        try
        {
            BufferedImage image = ImageIO.read( imageFile );
            checkImage( image );
            return image;
        }
        catch ( IOException exc )
        {
            // The file path goes into the message; ImageIO.read reports an unreadable file as an
            // IOException, which is wrapped here.
            throw new ImageSerializationException( exc, "Failed to read image from '%s'", imageFile.getPath() );
        }
        catch ( RuntimeException exc )
        {
            throw new ImageSerializationException( exc, "Failed to read image from '%s'", imageFile.getPath() );
        }
    }


    public static BufferedImage readImage( InputStream inputStream ) throws SerializeException
    {
        try
        {
            BufferedImage image = ImageIO.read( inputStream );
            checkImage( image );
            return image;
        }
        catch ( IOException exc )
        {
            throw new ImageSerializationException( exc, "Failed to read image" );
        }
        catch ( RuntimeException exc )
        {
            throw new ImageSerializationException( exc, "Failed to read image" );
        }
    }


    public static String toBase64String( BufferedImage image ) throws SerializeException
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The format is fixed as PNG whatever the image came from, so this output decodes
            // again with fromBase64String.
            ImageIO.write( image, "png", out );
            return new Base64().encodeToString( out.toByteArray() );
        }
        catch ( IOException exc )
        {
            throw new ImageSerializationException( exc );
        }
        catch ( RuntimeException exc )
        {
            throw new ImageSerializationException( exc );
        }
    }


    public static BufferedImage fromBase64String( String base64encoded ) throws SerializeException
    {
        try
        {
            ByteArrayInputStream in = new ByteArrayInputStream( new Base64().decode( base64encoded ) );
            BufferedImage image = ImageIO.read( in );
            checkImage( image );
            return image;
        }
        catch ( IOException exc )
        {
            throw new ImageSerializationException( exc );
        }
        catch ( RuntimeException exc )
        {
            throw new ImageSerializationException( exc );
        }
        catch ( SerializeException exc )
        {
            // Only checkImage's failure reaches this clause. SerializeException can be neither an
            // IOException nor a RuntimeException, or this clause would not compile, and exceptions
            // thrown from the sibling catch blocks are not caught here. So the encoded text is
            // logged only when it decoded to bytes that no image reader recognised.
            logger.debug( "Encoded image data: %s", base64encoded );
            throw exc;
        }
    }


    public static byte[] toBase64( BufferedImage image ) throws SerializeException
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write( image, "png", out );
            // Same PNG data as toBase64String, but returned as the bytes of the Base64 characters
            // rather than as a String.
            return new Base64().encode( out.toByteArray() );
        }
        catch ( IOException exc )
        {
            throw new ImageSerializationException( exc );
        }
        catch ( RuntimeException exc )
        {
            throw new ImageSerializationException( exc );
        }
    }


    public static BufferedImage fromBase64( byte[] base64encoded ) throws SerializeException
    {
        try
        {
            ByteArrayInputStream in = new ByteArrayInputStream( new Base64().decode( base64encoded ) );
            BufferedImage image = ImageIO.read( in );
            checkImage( image );
            return image;
        }
        catch ( IOException exc )
        {
            throw new ImageSerializationException( exc );
        }
        catch ( RuntimeException exc )
        {
            throw new ImageSerializationException( exc );
        }
        catch ( SerializeException exc )
        {
            // Arrays.toString logs the bytes as decimal numbers, not as Base64 text.
            logger.debug( "Encoded image data: %s", Arrays.toString( base64encoded ) );
            throw exc;
        }
    }


    private static void checkImage( BufferedImage image ) throws SerializeException
    {
        if ( image == null )
        {
            // Raised when ImageIO.read returned null, meaning the data held no format that a
            // registered reader accepts.
            throw new ImageSerializationException( "Unknown image file format" );
        }
    }

    public static boolean compareEncodedImages(byte[] encodedImage, byte[] encodedImage2)
    {
        // Byte-for-byte equality of two encodings: null on either side or differing lengths gives
        // false, and two empty arrays give true. Identical pixels encoded differently compare
        // unequal.
        if ( encodedImage != null && encodedImage2 != null && encodedImage.length == encodedImage2.length )
        {
            for (int i=0; i<encodedImage.length; i++)
            {
                if (encodedImage[i] != encodedImage2[i])
                {
                    return false;
                }
            }
        }
        else
        {
            return false;
        }
        return true;
    }

}
