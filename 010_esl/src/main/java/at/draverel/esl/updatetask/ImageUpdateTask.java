/*
 * Image update for one label, holding the image bytes until they are turned into encoded driving
 * data for a label type. The first constructor and the BufferedImage and Base64 ones build a real
 * task. prepareCompressedDrivingData must run on a real task before getData, isCompressed or
 * getCompressionMode, because these read preparedData. The second constructor builds a simulation
 * task: preparation is skipped, and the compression flag and mode come from the constructor.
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

/**
 * Represents an image update task for external access.
 */
public class ImageUpdateTask extends ExternalDataUpdateTask {

    /**
     * Byte length of the image as given, fixed at construction; preparation does not change it.
     */
    private final int size;
    private final Page page;
    private final boolean preload;
    /**
     * Cleared once driving data is prepared, so the raw image is not held twice.
     */
    private byte[] data;
    private CompressedData preparedData;
    /**
     * True only for the constructor that takes the compression flag and mode.
     */
    private final boolean simulation;
    private final boolean isCompressed;
    private final CompressionMode compressionMode;

    public ImageUpdateTask(UUID taskId, Address address, TaskPriority priority, byte[] data, Page page, boolean preload) {
        super(taskId, address, priority);
        this.data = data;
        // Null data gives size 0.
        this.size = data != null ? data.length : 0;
        this.page = page;
        this.preload = preload;
        this.simulation = false;
        this.isCompressed = false;
        this.compressionMode = CompressionMode.UNDEFINED;
    }

    public ImageUpdateTask(UUID taskId, Address address, TaskPriority priority, byte[] data, Page page, boolean preload,
                           boolean isCompressed, CompressionMode compressionMode) {
        super(taskId, address, priority);
        this.data = data;
        this.size = data != null ? data.length : 0;
        this.page = page;
        this.preload = preload;
        this.simulation = true;
        this.isCompressed = isCompressed;
        this.compressionMode = compressionMode;
    }

    public ImageUpdateTask(UUID taskId, Address address, TaskPriority priority, BufferedImage bufferedImage, Page page, boolean preload) throws SerializeException {
        this(taskId, address, priority, ImageSerializer.toBytes(bufferedImage), page, preload);
    }

    public ImageUpdateTask(UUID taskId, Address address, TaskPriority priority, String encodedData, Page page, boolean preload) throws SerializeException {
        // A null or empty string yields null data and therefore size 0.
        this(taskId, address, priority, (encodedData != null && !encodedData.isEmpty() ? DatatypeConverter.parseBase64Binary(encodedData) : null), page, preload);
    }

    public Page getPage() {
        return page;
    }

    public boolean isPreload() {
        return preload;
    }

    /**
     * Returns null after preparation, since preparation clears data.
     */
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

    public boolean hasPreparedData() {
        return preparedData != null;
    }

    /**
     * On a simulation task preparedData is never set, so this is only usable on a prepared real
     * task.
     */
    public byte[] getData() {
        return preparedData.getEncodedImage().getEncodedBytes();
    }

    public boolean isCompressed() {
        // A simulation task reports the constructor's flag; a real task reports what
        // CompressedData chose.
        return simulation ? isCompressed : preparedData.isCompressed();
    }

    public CompressionMode getCompressionMode() {
        return simulation ? compressionMode : preparedData.getEncodedImage().getEncodedImageProperties().getCompressionMode();
    }

    public CompressionProperties getCompressionProperties() {
        return new CompressionProperties(isCompressed(), getCompressionMode());
    }

    public void prepareCompressedDrivingData(LabelType labelType, DataEncoding encoding) throws SerializeException {
        if (!simulation) {
            this.preparedData = new CompressedData(getDrivingData(labelType), encoding);
            // Preparing a second time would find data null; getDrivingData reads data, so
            // preparation is meant to run once.
            this.data = null;
        }
    }

    /**
     * Decodes the stored bytes to an image, maps it to the label type's raw image, converts that
     * with the type's display driving, and wraps the resulting bytes in a new raw image. That
     * image has the same width, height, raw image type, properties and color mappings.
     */
    private RawImage getDrivingData(LabelType labelType) throws SerializeException {
        final BufferedImage image = ImageSerializer.fromBytesUncached(this.data);
        final RawImage rawImage = RawImageFactory.newImage(image, labelType.getRawImageType(), labelType.getColorMappings());
        final byte[] data = labelType.getDisplayDriving().toImage(rawImage);
        return RawImageFactory.newImage(image.getWidth(), image.getHeight(), data, labelType.getRawImageType(), rawImage.getRawImageProperties(), labelType.getColorMappings());
    }
}
