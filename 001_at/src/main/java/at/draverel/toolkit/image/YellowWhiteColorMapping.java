/*
 * DualColorMapping subclass whose constructor always passes ColorMapping.YELLOW.
 */
package at.draverel.toolkit.image;

public class YellowWhiteColorMapping extends DualColorMapping {

	public YellowWhiteColorMapping() {
		super(ColorMapping.YELLOW);
	}
	
}
