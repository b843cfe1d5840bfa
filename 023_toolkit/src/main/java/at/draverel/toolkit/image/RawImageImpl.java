/*
 * Byte-array image whose buffer length, and whose conversion to a BufferedImage, are decided by
 * its RawImageType; the class stores dimensions, mappings and bytes, and can dump or load the
 * bytes as hex text.
 */
package at.draverel.toolkit.image;

import java.awt.image.BufferedImage;

public class RawImageImpl implements RawImage
{
    private final RawImageType type;
    private final ColorMapping[] colorMappings;
    private final int width;
    private final int height;
    private final byte[] image;


    RawImageImpl( int width, int height, RawImageType type, ColorMapping[] colorMappings )
    {
        this.type = type;
        this.colorMappings = colorMappings;
        this.width = width;
        this.height = height;
        image = new byte[type.getImageSize( width, height )];
    }


    RawImageImpl( int width, int height, byte[] image, RawImageType type, ColorMapping[] colorMappings )
    {
        this( width, height, type, colorMappings );
        // Copies exactly getSize() bytes, so the source array must be at least that long or
        // System.arraycopy throws IndexOutOfBoundsException; any extra bytes are ignored.
        System.arraycopy( image, 0, this.image, 0, getSize() );
    }


    @Override
    public RawImageType getType()
    {
        return type;
    }


    @Override
    public ColorMapping[] getColorMappings()
    {
        return colorMappings;
    }


    @Override
    public int getHeight()
    {
        return height;
    }


    @Override
    public int getWidth()
    {
        return width;
    }


    @Override
    public byte[] getBytes()
    {
        // Returns the internal array itself, so writes through it change this image.
        return image;
    }


    @Override
    public int getSize()
    {
        return image.length;
    }


    @Override
    public BufferedImage toBufferedImage()
    {
        return type.toBufferedImage( this, colorMappings );
    }


    public void loadFromHexdump( String hexdump )
    {
        for ( int i = 0; i < image.length; i++ )
        {
            // Reads two hex digits per byte, so the string needs at least twice the buffer length
            // in characters; "FF" decodes to 255, stored as byte -1.
            image[i] = Integer.decode( "0x" + hexdump.charAt( i * 2 ) + hexdump.charAt( i * 2 + 1 ) ).byteValue();
        }
    }


    public String toHexdump()
    {
        StringBuffer hex = new StringBuffer( image.length * 2 );
        for ( int i = 0; i < image.length; i++ )
        {
            byte b = image[i];
            // A negative byte prints as its unsigned value, so -1 becomes "FF", which
            // loadFromHexdump reads back as -1.
            hex.append( String.format( "%02X", b ) );
        }
        return hex.toString();
    }
}
