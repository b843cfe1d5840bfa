/*
 * A data task carrying an image for one page of a label. The image is stored as a RawImage
 * converted with the label type's raw image type and colour mappings, flipped first when the label
 * type asks for it. Sending needs two steps: prepareDataForImage turns the image into display
 * bytes and wraps them in CompressedData, and only then may getData() and isCompressed() be used.
 * hasPreparedData() tells whether that step has run.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.core.Page;
import at.draverel.esl.core.labeltype.DisplayDriving;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.encoding.DataEncoding;
import at.draverel.toolkit.image.ImageSerializer;
import at.draverel.toolkit.image.ImageUtils;
import at.draverel.toolkit.image.RawImage;
import at.draverel.toolkit.image.RawImageFactory;
import at.draverel.toolkit.xml.SerializeException;

import java.awt.image.BufferedImage;
import java.util.UUID;

public class ImageUpdateTask extends DataUpdateTask {

	private final RawImage image;
	private final Page page;
	private final boolean preload;
	/**
	 * Null until prepareDataForImage runs; the only field that changes after construction.
	 */
	private CompressedData preparedData;

	private ImageUpdateTask(final UUID id, final Address labelAddress, final TaskPriority priority, final RawImage image, final Page page, final boolean preload) {
		super(id, labelAddress, priority);
		this.image = image;
		this.page = page;
		this.preload = preload;
	}

	public ImageUpdateTask(final UUID id, final Address labelAddress, final TaskPriority priority, final BufferedImage image, final LabelType labelType, final Page page, final boolean preload) {
		// The flip is applied to the BufferedImage before conversion, so the stored RawImage is
		// already in the label's orientation.
		this(id, labelAddress, priority, RawImageFactory.newImage(labelType.isFlipImage() ? ImageUtils.flip(image) : image, labelType.getRawImageType(), labelType.getColorMappings()), page, preload);
	}

	public ImageUpdateTask(final UUID id, final Address labelAddress, final TaskPriority priority, final String encodedImage, final LabelType labelType, final Page page, final boolean preload) throws SerializeException {
		// A null or empty string leaves the image null. getImage, getSize, getEncodedData and
		// prepareDataForImage need a non-empty string to have been given.
		this(id, labelAddress, priority, (encodedImage != null) && !encodedImage.isEmpty() ? RawImageFactory.newImage(encodedImage, labelType.getRawImageType(), labelType.getColorMappings()) : null, page, preload);
	}

	public Page getPage() {
		return this.page;
	}

	public boolean isPreload() {
		return this.preload;
	}

	public BufferedImage getImage() {
		return this.image.toBufferedImage();
	}

	public RawImage getRawImage() {
		return this.image;
	}

	/**
	 * Serialises from a BufferedImage rebuilt from the raw image, not from any original input
	 * string.
	 */
	public String getEncodedData() throws SerializeException {
		return ImageSerializer.toBase64String(this.image.toBufferedImage());
	}

	@Override
	public boolean isCompressionAllowed() {
		return true;
	}

	@Override
	public int getSize() {
		return this.image.getSize();
	}

	public boolean hasPreparedData() {
		return this.preparedData != null;
	}

	/**
	 * Needs prepareDataForImage to have run first; otherwise preparedData is null and this throws
	 * NullPointerException. The same holds for isCompressed().
	 */
	public byte[] getData() {
		return this.preparedData.getData();
	}

	public boolean isCompressed() {
		return this.preparedData.isCompressed();
	}

	/**
	 * Each call replaces earlier prepared data. CompressedData then decides whether the encoded or
	 * the raw display bytes are kept.
	 */
	public void prepareDataForImage(final DisplayDriving displayDriving, final DataEncoding encoding) {
		this.preparedData = new CompressedData(displayDriving.toImage(this.image), encoding);
	}
}
