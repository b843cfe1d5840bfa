package at.draverel.toolkit.encoding;

import at.draverel.toolkit.image.EncodedImage;
import at.draverel.toolkit.image.RawImage;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

/**
 * This encoding encapsulates one or more encodings. When it tries to encode an image, it uses all available encodings
 * to encode the image and use the most efficient encoded image. The factory method selects between no encoding
 * and the simple byte run-length encoding.
 */
public class UseMostEfficientEncoding implements DataEncoding {

    private final List<DataEncoding> encodings;

    /**
     * NoEncoding is listed first, so it wins ties with the run-length encoding.
     */
    public static DataEncoding newSimpleByteRunLengthOrNone() {
        return new UseMostEfficientEncoding(Arrays.asList(new NoEncoding(), new SimpleByteRunLengthEncoding()));
    }

    public UseMostEfficientEncoding(Iterable<DataEncoding> encodings) {
        // At least one encoding is required, so the loop in encode always assigns smallest.
        Preconditions.checkArgument(!Iterables.isEmpty(encodings));
        // Copies the given encodings, so later changes to the caller's collection have no effect
        // here.
        this.encodings = Lists.newArrayList(encodings);
    }

    @Override
    public EncodedImage encode(RawImage decoded) {
        EncodedImage smallest = null;
        for (DataEncoding encoding : encodings) {
            EncodedImage encoded = encoding.encode(decoded);
            // Strict less-than keeps the earliest encoding when sizes are equal.
            if (smallest == null || encoded.getEncodedSize() < smallest.getEncodedSize()) {
                smallest = encoded;
            }
        }
        return smallest;
    }

    @Override
    public RawImage decode(EncodedImage encoded) {
        // Decoding always throws; this class only picks an encoder.
        throw new UnsupportedOperationException();
    }
}
