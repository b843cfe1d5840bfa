/*
 * Data task that sends one page image to a label. The image is kept as serialized bytes, given
 * directly, serialized from a BufferedImage, or decoded from Base64. prepareCompressedDrivingData
 * converts it to the label's driving format and encodes it. getData, isCompressed and
 * getCompressionMode then read that prepared result. The simulation constructor fixes the
 * compression flag and mode instead, and preparation is skipped.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.accesspoint.CompressionProperties;
import at.draverel.esl.core.Page;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.encoding.CompressionMode;
import at.draverel.toolkit.encoding.DataEncoding;
import at.draverel.toolkit.image.ImageSerializer;
import at.draverel.toolkit.image.RawImage;
import at.draverel.toolkit.image.RawImageFactory;
import at.draverel.toolkit.xml.SerializeException;

import java.awt.image.BufferedImage;
import java.util.UUID;

import javax.xml.bind.DatatypeConverter;

public class ImageUpdateTask extends ExternalDataUpdateTask {

    /**
     * Length of the serialized image bytes, not the encoded size, and 0 when no data was given.
     */
    private final int size;
    private final Page page;
    private final boolean preload;

    private byte[] data;
    private CompressedData preparedData;

    private final boolean simulation;
    private final boolean isCompressed;
    private final CompressionMode compressionMode;

    public ImageUpdateTask(final UUID taskId, final Address address,
                           final TaskPriority taskPriority, final byte[] data, final Page page, final boolean preload) {
        super(taskId, address, taskPriority);
        this.data = data;
        this.size = data != null ? data.length : 0;
        this.page = page;
        this.preload = preload;

        this.simulation = false;
        this.isCompressed = false;
        this.compressionMode = CompressionMode.UNDEFINED;
    }

    /**
     * Simulation constructor: compression flag and mode are reported as given, and
     * prepareCompressedDrivingData leaves preparedData unset.
     */
    public ImageUpdateTask(final UUID taskId, final Address address, final TaskPriority taskPriority,
                           final byte[] data, final Page page, final boolean preload,
                           final boolean isCompressed, final CompressionMode compressionMode) {
        super(taskId, address, taskPriority);
        this.data = data;
        this.size = data != null ? data.length : 0;
        this.page = page;
        this.preload = preload;

        this.simulation = true;
        this.isCompressed = isCompressed;
        this.compressionMode = compressionMode;
    }

    public ImageUpdateTask(final UUID taskId, final Address address,
                           final TaskPriority taskPriority, final BufferedImage image,
                           final Page page, final boolean preload)
            throws SerializeException {
        this(taskId, address, taskPriority, ImageSerializer.toBytes(image), page, preload);
    }

    public ImageUpdateTask(final UUID taskId, final Address address,
                           final TaskPriority taskPriority, final String encodedImage,
                           final Page page, final boolean preload)
            throws SerializeException {
        // A null or empty Base64 string yields null data, so size is 0 and getEncodedData returns
        // null.
        this(taskId, address, taskPriority,
                encodedImage != null && !encodedImage.isEmpty() ? DatatypeConverter.parseBase64Binary(encodedImage) : null,
                page, preload);
    }

    public Page getPage() {
        return page;
    }

    public boolean isPreload() {
        return preload;
    }

    public String getEncodedData() throws SerializeException {
        return data != null ? DatatypeConverter.printBase64Binary(data) : null;
    }

    @Override
    public boolean isCompressionAllowed() {
        return true;
    }

    @Override
    public int getSize() {
        return size;
    }

    /**
     * Returns the prepared encoded bytes, so prepareCompressedDrivingData must have run first.
     */
    public byte[] getData() {
        return preparedData.getEncodedImage().getEncodedBytes();
    }

    public boolean isCompressed() {
        return simulation ? isCompressed : preparedData.isCompressed();
    }

    public CompressionMode getCompressionMode() {
        return simulation ? compressionMode :
                preparedData.getEncodedImage().getEncodedImageProperties().getCompressionMode();
    }

    public CompressionProperties getCompressionProperties() {
        return new CompressionProperties(isCompressed(), getCompressionMode());
    }

    /**
     * Outside simulation, rebuilds preparedData on every call. When isGTag is true the encoded
     * result is kept regardless of size; otherwise it is kept only when smaller than the raw
     * driving data.
     */
    public void prepareCompressedDrivingData(final LabelType labelType, final DataEncoding encoding)
            throws SerializeException {
        if (!simulation) {
            preparedData = new CompressedData(getDrivingData(labelType), encoding, labelType.isGTag());
        }
    }

    /**
     * Decodes the stored bytes, maps them to the label type's raw image type and colour mappings,
     * applies display driving, and wraps the result at the original size with the first raw
     * image's properties.
     */
    private RawImage getDrivingData(final LabelType labelType) throws SerializeException {
        final BufferedImage image = ImageSerializer.fromBytesUncached(data);
        final RawImage rawImage = RawImageFactory.newImage(
                image, labelType.getRawImageType(), labelType.getColorMappings());
        final byte[] data = labelType.getDisplayDriving().toImage(rawImage);
        return RawImageFactory.newImage(image.getWidth(), image.getHeight(), data, labelType.getRawImageType(),
                rawImage.getRawImageProperties(), labelType.getColorMappings());
    }

}
