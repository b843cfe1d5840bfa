/*
 * Lists the known firmware image layouts, each as a count of leading bytes to skip and a count of
 * image bytes after them. IntelHexFileReader tries these constants in declaration order to cut an
 * image out of decoded data.
 */
package at.draverel.toolkit.firmware;

public enum HexFileFormat {

    CC2510          (29696,  2048),
    CC2650_56       (57344,  4096),
    CC2650_116      (118784, 4096),
    SILABS          (118784, 8192),
    SILABS_FG22     (114688, 8192),
    SILABS_FG22_512K(196608, 8192);
    
    private final int bytesToRead;
    private final int bytesToIgnore;

    HexFileFormat(int bytesToRead, int bytesToIgnore){
        this.bytesToRead   = bytesToRead;
        this.bytesToIgnore = bytesToIgnore;
    }
    
    public int getBytesToRead() {
        return bytesToRead;
    }
    
    public int getBytesToIgnore() {
        return bytesToIgnore;
    }
    
    public int getDataSize() {
        return getBytesToIgnore() + getBytesToRead();
    }
    
    /**
     * Returns the constant with the smallest skip-plus-image total and keeps the first one on a
     * tie; with the current values that is CC2510, at 2048 + 29696 = 31744 bytes.
     */
    public static HexFileFormat getSmallest() {
        int minSize = Integer.MAX_VALUE;
        HexFileFormat smallestHexFileFormat = null;
        
        for (HexFileFormat hexFileFormat : HexFileFormat.values()) {
            int dataSize = hexFileFormat.getBytesToIgnore() + hexFileFormat.getBytesToRead();
            
            if(dataSize < minSize) {
                minSize = dataSize;
                smallestHexFileFormat = hexFileFormat;
            }
        }
        return smallestHexFileFormat;
    }
    
    
}
