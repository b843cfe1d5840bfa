package at.draverel.toolkit.encoding.dc;

/**
 * This interface is a representation of a way to compress and to uncompress {@link ImageBinary} to an other one.
 */
public interface CompressionDC {

	/**
	 * This method compresses "source" and returns the result.
	 * @param source image binary data to be compressed
	 * @return "source" compressed version
	 */
	Binary compress(ImageBinary source);
	/**
	 * This method uncompresses "compreseedSource" and returns the result.
	 * @param compreseedSource source to be uncompressed
	 * @return uncompressed result
	 */
	Binary uncompress(ImageBinary compreseedSource);
}
