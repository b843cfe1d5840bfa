package at.draverel.toolkit.lancom;

/**
 * The different types of options.
 *
 */
public enum OptionType {

	/**
	 * Option contains an alpha numeric value.
	 */
	ALPHA_NUMERIC,

	/**
	 * Option contains a dotted decimal address (e.g. 192.168.127.1).
	 */
	DOTTED_DECIMAL_ADDRESS,

	/**
	 * Option contains a port.
	 */
	PORT,

	/**
	 * Option contains a channel.
	 */
	CHANNEL

}
