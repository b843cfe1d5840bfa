/*
 * Carries a label image to one address, first as serialized image bytes and later as compressed
 * display-driving data. prepareCompressedDrivingData must run before getData or isCompressed. It
 * decodes the stored bytes to an image, maps that to the label type's raw image and driving
 * format, wraps the result in CompressedData and drops the original bytes. Size is the original
 * byte length and is not changed by preparation.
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

	public ImageUpdateTask(UUID taskId, Address address, TaskPriority priority, byte[] data, Page page, boolean preload) {
		super(taskId, address, priority);
		this.data = data;
		// Captured once here, so getSize keeps reporting the original length, for example 2048,
		// even after data is nulled.
		this.size = data != null ? data.length : 0;
		this.page = page;
		this.preload = preload;
	}

	public ImageUpdateTask(UUID taskId, Address address, TaskPriority priority, BufferedImage image, Page page, boolean preload) throws SerializeException {
		this(taskId, address, priority, ImageSerializer.toBytes(image), page, preload);
	}

	public ImageUpdateTask(UUID taskId, Address address, TaskPriority priority, String encodedImage, Page page, boolean preload) throws SerializeException {
		// A null or empty string becomes null data with size 0; any other string is parsed as
		// Base64.
		this(taskId, address, priority, encodedImage != null && !encodedImage.isEmpty() ? DatatypeConverter.parseBase64Binary(encodedImage) : null, page,
				preload);
	}

	public Page getPage() {
		return page;
	}

	public boolean isPreload() {
		return preload;
	}

	public String getEncodedData() throws SerializeException {
		// Returns null once prepareCompressedDrivingData has cleared the original bytes.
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
		// preparedData stays null until preparation, so check hasPreparedData first or this throws
		// NullPointerException.
		return preparedData.getData();
	}

	public boolean isCompressed() {
		return preparedData.isCompressed();
	}

	public void prepareCompressedDrivingData(LabelType labelType, DataEncoding encoding) throws SerializeException {
		preparedData = new CompressedData(getDrivingData(labelType), encoding);
		// With data cleared, a second preparation would hand null to ImageSerializer.fromBytes.
		data = null;
	}

	private byte[] getDrivingData(LabelType labelType) throws SerializeException {
		BufferedImage image = ImageSerializer.fromBytes(data);
		RawImage rawImage = RawImageFactory.newImage(image, labelType.getRawImageType(), labelType.getColorMappings());
		return labelType.getDisplayDriving().toImage(rawImage);
	}
}
