package at.draverel.toolkit.image;

import java.awt.image.BufferedImage;

/**
 * Width, height and type fix the buffer length. The mappings array is stored by reference.
 */
public class RawImageImpl implements RawImage {

    private final RawImageType type;
    private final ColorMapping[] colorMappings;
    private final int width, height;
    private final byte[] image;
    private final RawImageProperties rawImageProperties;

    /**
     * Instances of this class are instantiated by the {@link RawImageFactory} with the methods prefixed
     * with <code>new</code>.
     */
    RawImageImpl(int width, int height, RawImageType type,
                 RawImageProperties rawImageProperties, ColorMapping[] colorMappings) {
        this.type            = type;
        this.colorMappings   = colorMappings;
        this.width           = width;
        this.height          = height;
        // Java zero-fills new arrays. The type encoders depend on this because they only OR bits
        // in.
        this.image           = new byte[this.type.getImageSize(this.width, this.height)];
        this.rawImageProperties = rawImageProperties;
    }

    /**
     * Instances of this class are instantiated by the {@link RawImageFactory} with the methods prefixed
     * with <code>new</code>.
     */
    RawImageImpl(int width, int height, RawImageType type, ColorMapping[] colorMappings) {
        this(width, height, type, new RawImageProperties(), colorMappings);
    }

    /**
     * Instances of this class are instantiated by the {@link RawImageFactory} with the methods prefixed
     * with <code>new</code>.
     */
    RawImageImpl(int width, int height, byte[] image, RawImageType type, ColorMapping[] colorMappings) {
        this(width, height, image, type, new RawImageProperties(), colorMappings);
    }

    /**
     * Instances of this class are instantiated by the {@link RawImageFactory} with the methods prefixed
     * with <code>new</code>.
     */
    RawImageImpl(int width, int height, byte[] image, RawImageType type,
                 RawImageProperties rawImageProperties, ColorMapping[] colorMappings) {
        this(width, height, type, rawImageProperties, colorMappings);
        // Copies exactly getSize() bytes. Shorter data throws IndexOutOfBoundsException and extra
        // bytes are ignored. Later changes to the caller's array do not reach this image.
        System.arraycopy(image, 0, this.image, 0, getSize());
    }

    @Override
    public RawImageType getType() {
        return type;
    }

    @Override
    public ColorMapping[] getColorMappings() {
        return colorMappings;
    }

    @Override
    public int getHeight(){
        return height;
    }

    @Override
    public int getWidth(){
        return width;
    }

    @Override
    public byte[] getBytes(){
        // Returns the internal buffer, which the type encoders write into directly.
        return image;
    }

    @Override
    public int getSize(){
        return image.length;
    }

    @Override
    public BufferedImage toBufferedImage(){
        return type.toBufferedImage(this, colorMappings);
    }

    @Override
    public RawImageProperties getRawImageProperties() {
        return rawImageProperties;
    }

    /**
     * Reads two hex characters per byte, so the string needs at least 2 * getSize() characters.
     * Extra characters are ignored.
     */
    public void loadFromHexdump(String hexdump){
        for(int index=0; index<image.length; index++){
            // byteValue keeps the low 8 bits, e.g. "A6" decodes to 166 and is stored as -90.
            image[index] = Integer.decode("0x"+hexdump.charAt(index*2)+hexdump.charAt(index*2+1)).byteValue();
        }
    }

    public String toHexdump(){
        StringBuffer buffer = new StringBuffer(image.length*2);
        for(int index=0; index<image.length; index++){
            byte b = image[index];
            // For a byte argument %02X prints the unsigned value, so -90 becomes "A6". This
            // matches loadFromHexdump.
            buffer.append(String.format("%02X", b));
        }
        return buffer.toString();
    }
}
