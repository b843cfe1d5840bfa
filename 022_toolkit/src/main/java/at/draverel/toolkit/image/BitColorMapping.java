/*
 * Pairs a ColorMapping color array with its byte code in packed image data; the four constants,
 * coded 0 to 3, are the only instances.
 */
package at.draverel.toolkit.image;

public class BitColorMapping {
	
	public static final BitColorMapping BLACK = new BitColorMapping(ColorMapping.BLACK, (byte)0);
	public static final BitColorMapping WHITE = new BitColorMapping(ColorMapping.WHITE, (byte)1);
	public static final BitColorMapping YELLOW = new BitColorMapping(ColorMapping.YELLOW, (byte)2);
	public static final BitColorMapping RED = new BitColorMapping(ColorMapping.RED, (byte)3);
	
	private final int[] colorMapping;
	private final byte value;
	
	private BitColorMapping(int[] colorMapping, byte value) {
		this.colorMapping = colorMapping;
		this.value = value;
	}
	
	/**
	 * Returns the shared array itself, so writing into it changes the constant for every user.
	 */
	public int[] getColorMapping() {
		return colorMapping;
	}
	
	public byte getValue() {
		return value;
	}

}
