/*
 * Hands the black, white, yellow and red constants, coded 0 to 3, to TwoBitColorMapping.
 */
package at.draverel.toolkit.image;

public class BlackWhiteRedYellowColorMapping extends TwoBitColorMapping {

	public BlackWhiteRedYellowColorMapping() {
		super(BitColorMapping.BLACK, BitColorMapping.WHITE, BitColorMapping.YELLOW, BitColorMapping.RED);
	}

}
