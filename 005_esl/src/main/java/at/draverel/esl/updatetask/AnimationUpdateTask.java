/*
 * Builds a data task that sends an animation of image frames to a label address.
 * prepareCompressedDrivingData converts each serialized frame to the label type's driving format
 * and encodes it. getData then packs a header, the frame count, per-frame encoded lengths and
 * pauses, and the encoded frames into one block. getMetaData and getEncodedData flatten the frames
 * into two strings, and parseAnimationImageDataFromData rebuilds the frame list from them.
 * Compression state comes from fixed constructor values in simulation mode and from the prepared
 * frames otherwise.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.accesspoint.CompressionProperties;
import at.draverel.esl.core.Page;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.compress.utils.ByteUtils;
import at.draverel.toolkit.encoding.CompressionMode;
import at.draverel.toolkit.encoding.DataEncoding;
import at.draverel.toolkit.image.ImageSerializer;
import at.draverel.toolkit.image.RawImage;
import at.draverel.toolkit.image.RawImageFactory;
import at.draverel.toolkit.xml.SerializeException;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AnimationUpdateTask extends ExternalDataUpdateTask {

    private static final int[] ANIMATION_START_HEADER = {0xFEEDBEEF};
    private static final int[] COMPRESSION_TYPE = {0x33, 0x33};

    public static final int ANIMATION_DATA_MAX_SIZE = 16351;

    private final int size;
    private final Page page;
    private final boolean preload;
    private final int numberOfFrames;
    private final List<AnimationImageData> animationImageData;
    /**
     * Stays null until prepareCompressedDrivingData runs; getData, getAnimationSize and the
     * non-simulation getCompressionMode read it, so they need that call first.
     */
    private List<CompressedData> preparedDataList;

    private final boolean simulation;
    /**
     * Set only by the simulation constructor; while simulation is true, isCompressed and
     * getCompressionMode return these instead of reading prepared frames.
     */
    private final boolean isCompressed;
    private final CompressionMode compressionMode;

    /**
     * Non-simulation constructor: compression flag and mode are fixed to false and UNDEFINED here
     * and are read from the prepared frames instead. The frame count is taken from the list size
     * now.
     */
    public AnimationUpdateTask(final UUID taskId, final Address address,
                               final TaskPriority taskPriority, final Page page,
                               final boolean preload, final List<AnimationImageData> animationImageData) {

        super(taskId, address, taskPriority);
        this.page = page;
        this.preload = preload;
        this.animationImageData = animationImageData;

        this.simulation = false;
        this.isCompressed = false;
        this.compressionMode = CompressionMode.UNDEFINED;
        this.numberOfFrames = animationImageData.size();
        // Sum of the frames' source image byte lengths, not their encoded sizes; frames of 1000
        // and 2500 bytes give 3500, and an empty list gives 0.
        this.size = animationImageData.isEmpty() ? 0 : calculateSize();

    }

    public AnimationUpdateTask(final UUID taskId, final Address address, final TaskPriority taskPriority,
                               final Page page, final boolean preload, final List<AnimationImageData> animationImageData,
                               final boolean isCompressed, final CompressionMode compressionMode) {
        super(taskId, address, taskPriority);
        this.page = page;
        this.preload = preload;
        this.animationImageData = animationImageData;

        this.simulation = true;
        this.isCompressed = isCompressed;
        this.compressionMode = compressionMode;
        this.numberOfFrames = animationImageData.size();
        this.size = animationImageData.isEmpty() ? 0 : calculateSize();
    }

    public Page getPage() {
        return page;
    }

    public boolean isPreload() {
        return preload;
    }

    public List<AnimationImageData> getAnimationData() {
        return animationImageData;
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
     * True only after preparation has produced at least one frame, so an empty frame list leaves
     * it false.
     */
    public boolean hasPreparedData() {
        return preparedDataList != null && !preparedDataList.isEmpty();
    }

    /**
     * Layout in order: start header, frame count, the two compression-type bytes, four encoded
     * frame lengths, two pauses, then each encoded frame in list order.
     */
    public byte[] getData() {
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        ByteUtils.writeWords32(outputStream, ANIMATION_START_HEADER);
        // ByteArrayOutputStream.write(int) keeps only the low eight bits, so the count goes out as
        // one byte.
        outputStream.write(numberOfFrames);
        ByteUtils.write(outputStream, COMPRESSION_TYPE);
        ByteUtils.writeWords(outputStream, getFramesLength());
        ByteUtils.write(outputStream, getFramesPause());

        for (final CompressedData imageData : preparedDataList) {
            try {
                // A frame whose write fails is logged and left out; the frames after it are still
                // written.
                outputStream.write(imageData.getEncodedImage().getEncodedBytes());
            } catch (IOException e) {
                logger.error("Not able encode image: %s", e.getMessage());
            }
        }
        int length = outputStream.size();

        // pad to a multiple of 4 bytes
        while (length % 4 != 0) {
            outputStream.write(0xFF);
            length++;
        }

        final byte[] dataBytes = outputStream.toByteArray();

        return dataBytes;
    }

    /**
     * Concatenates every frame's bytes, each turned into a String with the platform default
     * charset, in frame order, and logs the whole result as a warning.
     */
    public String getEncodedData() {
        final StringBuilder encodedData = new StringBuilder();
        for (final AnimationImageData imageData : animationImageData) {
            encodedData.append(new String(imageData.getImage()));
        }
        logger.warn("Animation update task getEncodedData: %s", encodedData.toString());
        return encodedData.toString();
    }

    /**
     * Companion to getEncodedData, for example "preload=true;imagesMetaData=1000,3|2500,5" for
     * frames of 1000 and 2500 bytes shown 3 and 5 seconds.
     */
    public String getMetaData() {
        final List<String> imagesMetadata = new ArrayList<>();
        for (final AnimationImageData animationImage : animationImageData) {
            imagesMetadata.add(animationImage.getImage().length + "," + animationImage.getDurationInSeconds());
        }
        final String metadata = String.format("preload=%b;imagesMetaData=%s", isPreload(), Joiner.on("|").join(imagesMetadata));
        return metadata;
    }

    public CompressionMode getCompressionMode() {
        // Outside simulation this reads the first prepared frame, whose mode preparation sets to
        // DC2_SC, so it needs prepared data with at least one frame.
        return simulation ? compressionMode : preparedDataList.get(0).getEncodedImage().getEncodedImageProperties().getCompressionMode();
    }

    public boolean isCompressed() {
        // In simulation, returns the given flag. Otherwise reads the first prepared frame and
        // reports false until data is prepared.
        return simulation ? isCompressed : hasPreparedData() ? preparedDataList.get(0).isCompressed() : false;
    }

    private int getAnimationDurationInSeconds(final int index) {
        return animationImageData.get(index).getDurationInSeconds();
    }

    private int getAnimationSize(final int index) {
        return preparedDataList.get(index).getEncodedImage().getEncodedSize();
    }

    public CompressionProperties getCompressionProperties() {
        return new CompressionProperties(isCompressed(), getCompressionMode());
    }

    /**
     * Runs once: the first call converts and encodes every frame with compression forced, so each
     * frame is marked compressed with mode DC2_SC. Later calls only log and keep the existing
     * frames, even for a different label type or encoding.
     */
    public void prepareCompressedDrivingData(final LabelType labelType, final DataEncoding encoding)
            throws SerializeException {
        if (preparedDataList == null) {
            preparedDataList = new ArrayList<>();
            for (int i = 0; i < animationImageData.size(); i++) {
                final AnimationImageData imageData = animationImageData.get(i);
                final CompressedData preparedData =
                        new CompressedData(getDrivingData(imageData.getImage(), labelType), encoding, true);
                preparedData.getEncodedImage().getEncodedImageProperties().setCompressionMode(CompressionMode.DC2_SC);
                preparedDataList.add(preparedData);
            }
        } else {
            logger.info("Compressed data for animation update task are already prepared, size: %d", preparedDataList.size());
        }
    }

    /**
     * Decodes the serialized image, maps it to the label type's raw image type and colour
     * mappings, runs the display driving conversion, and wraps the resulting bytes at the same
     * width and height with the first raw image's properties.
     */
    private RawImage getDrivingData(final byte[] value, final LabelType labelType) throws SerializeException {
        final BufferedImage image = ImageSerializer.fromBytesUncached(value);
        final RawImage rawImage = RawImageFactory.newImage(
                image, labelType.getRawImageType(), labelType.getColorMappings());
        final byte[] data = labelType.getDisplayDriving().toImage(rawImage);
        return RawImageFactory.newImage(image.getWidth(), image.getHeight(), data, labelType.getRawImageType(),
                rawImage.getRawImageProperties(), labelType.getColorMappings());
    }

    /**
     * Reverses getMetaData and getEncodedData: walks the "|"-separated "length,seconds" entries of
     * imagesMetaData and cuts each frame from images at a running offset. For
     * "imagesMetaData=3,2|4,5" and "abcdefg" it yields "abc" for 2 seconds and "defg" for 5.
     * Entries without exactly two comma parts are skipped without moving the offset, and preload
     * is not read.
     */
    public static List<AnimationImageData> parseAnimationImageDataFromData(final String data, final String images) {
        final Map<String, String> split = Splitter.on(";").withKeyValueSeparator("=").split(data);
        final String imagesMetaData = split.get("imagesMetaData");

        int offset = 0;
        final List<AnimationImageData> animationImages = new ArrayList<>();
        for (final String image : imagesMetaData.split("\\|")) {
            final String[] img = image.split(",");
            if (img.length == 2) {
                final Integer lengthOfCurrentImage = Integer.valueOf(img[0]);
                animationImages.add(new AnimationImageData(images.substring(offset, offset + lengthOfCurrentImage).getBytes(), Integer.valueOf(img[1])));
                offset += lengthOfCurrentImage;
            }
        }
        return animationImages;
    }

    private int calculateSize() {
        int size = 0;
        for (final AnimationImageData imageData : animationImageData){
            size = size + imageData.getImage().length;
        }
        return size;
    }

    /**
     * Fills at most two slots with the first frames' durations in tenths of a second, so 3 seconds
     * becomes 30; with one frame the second slot stays 0.
     */
    private int[] getFramesPause() {

        final int[] framesPause = new int[]{0, 0};
        for (int i = 0; i < framesPause.length; i++) {

            if (i >= numberOfFrames) {
                break;
            }
            framesPause[i] = getAnimationDurationInSeconds(i) * 10;
        }
        return framesPause;
    }

    /**
     * Holds the encoded sizes of the frames in order; slots beyond the frame count stay 0.
     */
    private int[] getFramesLength() {
        final int[] framesLength = new int[]{0, 0, 0, 0};
        for (int i = 0; i < numberOfFrames; i++) {
            framesLength[i] = getAnimationSize(i);
        }
        return framesLength;
    }

}
