/*
 * Holds one label's image payload and turns it, on demand, into label-specific driving data. The
 * raw bytes come in through one of four constructors: as bytes, as a BufferedImage serialized by
 * ImageSerializer, or as a Base64 string. Before sending, prepareCompressedDrivingData decodes the
 * bytes, maps them onto the label type's raw image format and display driving, wraps the result in
 * CompressedData, and then drops the raw bytes. getData reads only that prepared result, so it
 * must come after preparation. Simulation instances skip preparation and report the compression
 * flag they were given.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.core.Page;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.encoding.DataEncoding;
import at.draverel.toolkit.image.ImageSerializer;
import at.draverel.toolkit.image.RawImage;
import at.draverel.toolkit.image.RawImageFactory;
import at.draverel.toolkit.xml.SerializeException;

import java.awt.image.BufferedImage;
import java.util.UUID;

import javax.xml.bind.DatatypeConverter;

public class ImageUpdateTask extends ExternalDataUpdateTask {

    private final int size;
    private final Page page;
    private final boolean preload;

    private byte[] data;

    private CompressedData preparedData;

    // set by the simulation constructor only
    private final boolean simulation;
    private final boolean isCompressed;

    public ImageUpdateTask(UUID taskId, Address address, TaskPriority priority,
                    byte[] data, Page page, boolean preload) {

        super(taskId, address, priority);

        this.data = data;
        // The size is fixed here from the raw image bytes and stays the same after data is
        // cleared; null data gives 0.
        this.size = data != null ? data.length : 0;

        this.page = page;
        this.preload = preload;

        this.simulation = false;
        this.isCompressed = false;

    }

    /**
     * The extra flag makes this a simulation task: prepareCompressedDrivingData then does nothing,
     * and isCompressed returns the flag passed here.
     */
    public ImageUpdateTask(UUID taskId, Address address, TaskPriority priority,
                    byte[] data, Page page, boolean preload, boolean isCompressed) {

        super(taskId, address, priority);

        this.data = data;
        this.size = data != null ? data.length : 0;

        this.page = page;
        this.preload = preload;

        this.simulation = true;
        this.isCompressed = isCompressed;

    }

    public ImageUpdateTask(UUID taskId, Address address, TaskPriority priority,
                    BufferedImage image, Page page, boolean preload) throws SerializeException {

        this(taskId, address, priority, ImageSerializer.toBytes(image), page, preload);

    }

    public ImageUpdateTask(UUID taskId, Address address, TaskPriority priority,
                    String encodedImage, Page page, boolean preload) throws SerializeException {

        // A null or empty string becomes null bytes, so the task gets size 0.
        this(taskId, address, priority,
                        (encodedImage != null && !encodedImage.isEmpty() ? DatatypeConverter.parseBase64Binary(encodedImage) : null),
                        page, preload);

    }

    public Page getPage() {
        return page;
    }

    public boolean isPreload() {
        return preload;
    }

    // doesn't touch the image cache
    public String getEncodedData() throws SerializeException {

        // This returns null once prepareCompressedDrivingData has run, because the raw bytes are
        // released at that point.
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

    public byte[] getData() {
        return preparedData.getData();
    }

    public boolean isCompressed() {
        // For a non-simulation task this reads preparedData, so it needs
        // prepareCompressedDrivingData to have run first.
        return (simulation ? isCompressed : preparedData.isCompressed());
    }

    public void prepareCompressedDrivingData(LabelType labelType, DataEncoding encoding) throws SerializeException {

        if (!simulation) {

            // getDrivingData reads data, so this must run before data is set to null on the next
            // line.
            preparedData = new CompressedData(getDrivingData(labelType), encoding);
            data = null; // original image data isn't needed in heap anymore

        }

    }

    /**
     * Decodes the raw bytes into an image, converts it to the label's raw image type using its
     * colour mappings, and renders that through the label's display driving to get the bytes sent
     * to the label.
     */
    private byte[] getDrivingData(LabelType labelType) throws SerializeException {

        // avoid caching for temp buffered image
        BufferedImage image = ImageSerializer.fromBytesUncached(data);

        RawImage rawImage = RawImageFactory.newImage(image,
                        labelType.getRawImageType(), labelType.getColorMappings());

        return labelType.getDisplayDriving().toImage(rawImage);

    }

}
