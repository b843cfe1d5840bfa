package at.draverel.toolkit.image;

/**
 * Maps the four values of a two-bit pixel to their colours.
 */
public abstract class TwoBitColorMapping extends NBitColorMapping {

	protected TwoBitColorMapping(BitColorMapping first, BitColorMapping second, BitColorMapping third, BitColorMapping fourth) {
		super(first, second, third, fourth);
	}

}
