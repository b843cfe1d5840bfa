/*
 * A DCEncoding whose compress and uncompress steps use CompressionDC3.
 */
package at.draverel.toolkit.encoding;

import at.draverel.toolkit.encoding.dc.CompressionDC3;

public class DC3Encoding extends DCEncoding {

    public DC3Encoding() {
        super(new CompressionDC3());
    }

}
