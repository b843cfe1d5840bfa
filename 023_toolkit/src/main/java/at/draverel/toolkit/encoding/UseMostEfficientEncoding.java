/*
 * Runs every configured encoding on the input and returns the shortest output. On a tie, the
 * earliest encoding in the list wins. The result does not record which encoding produced it.
 */
package at.draverel.toolkit.encoding;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

public class UseMostEfficientEncoding implements DataEncoding {

  public static DataEncoding newSimpleByteRunLengthOrNone() {
    return new UseMostEfficientEncoding(Arrays.asList(new NoEncoding(), new SimpleByteRunLengthEncoding()));
  }

  private final List<DataEncoding> encodings;

  public UseMostEfficientEncoding(Iterable<DataEncoding> encodings) {
    // Requiring at least one encoding means encode always sets a result on the first pass and
    // never returns null.
    Preconditions.checkArgument(!Iterables.isEmpty(encodings));
    this.encodings = Lists.newArrayList(encodings);
  }

  @Override
  public byte[] encode(byte[] decoded) {
    byte[] smallest = null;
    for (DataEncoding encoding : encodings) {
      // Every encoding runs in full on each call, even after a short result has been found.
      byte[] encoded = encoding.encode(decoded);
      if ((smallest == null) || (encoded.length < smallest.length)) {
        smallest = encoded;
      }
    }
    return smallest;
  }

  @Override
  public byte[] decode(byte[] encoded) {
    throw new UnsupportedOperationException();
  }
}
