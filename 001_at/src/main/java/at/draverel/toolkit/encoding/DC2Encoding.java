/*
 * A DCEncoding whose compress and uncompress steps use CompressionDC2.
 */
package at.draverel.toolkit.encoding;

import at.draverel.toolkit.encoding.dc.CompressionDC2;

public class DC2Encoding extends DCEncoding {

    public DC2Encoding() {
        super(new CompressionDC2());
    }

}
