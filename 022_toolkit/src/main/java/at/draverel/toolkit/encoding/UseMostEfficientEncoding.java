/*
 * Runs each wrapped encoding on an image and keeps the result with the smallest encoded size. The
 * factory methods each pair no encoding with one compressing encoding. decode always throws
 * UnsupportedOperationException.
 */
package at.draverel.toolkit.encoding;

import at.draverel.toolkit.image.EncodedImage;
import at.draverel.toolkit.image.RawImage;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

public class UseMostEfficientEncoding implements DataEncoding {
    private final List<DataEncoding> encodings;

    public static DataEncoding newSimpleByteRunLengthOrNone() {
        return new UseMostEfficientEncoding(Arrays.asList(new NoEncoding(), new SimpleByteRunLengthEncoding()));
    }

    public static DataEncoding newDC3OrNone() {
        return new UseMostEfficientEncoding(Arrays.asList(new NoEncoding(), new DC3Encoding()));
    }

    public static DataEncoding newDC2OrNone() {
        return new UseMostEfficientEncoding(Arrays.asList(new NoEncoding(), new DC2Encoding()));
    }

    public UseMostEfficientEncoding(Iterable<DataEncoding> encodings) {
        // Rejecting an empty list guarantees that encode runs at least one encoding and so never
        // returns null.
        Preconditions.checkArgument(!Iterables.isEmpty(encodings));
        this.encodings = Lists.newArrayList(encodings);
    }

    @Override
    public EncodedImage encode(RawImage decoded) {
        EncodedImage smallest = null;
        for (DataEncoding encoding : encodings) {
            EncodedImage encoded = encoding.encode(decoded);
            // The strict less-than keeps the earlier encoding on a tie, so if both encodings give
            // 100 bytes, the factories return the NoEncoding result.
            if (smallest == null || encoded.getEncodedSize() < smallest.getEncodedSize()) {
                smallest = encoded;
            }
        }
        return smallest;
    }

    @Override
    public RawImage decode(EncodedImage encoded) {
        throw new UnsupportedOperationException();
    }

}
