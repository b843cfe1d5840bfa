/*
 * A licensed feature whose value is the enum constant's toString text.
 */
package at.draverel.esl.type;

public class EnumLicencedFeature<E extends Enum<?>> extends LicencedFeature {

	public EnumLicencedFeature(String key, E value) {
		super(key, value.toString());
	}
}
