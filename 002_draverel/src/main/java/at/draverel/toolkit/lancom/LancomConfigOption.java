/*
 * Lists the settings an access-point configuration can hold, each with a display label, its value
 * kind, whether a user may change it, whether it may be empty and its position in the GUI. A name
 * map filled once at class loading backs lookup by constant name and the queries for all options
 * or only the configurable ones.
 */
package at.draverel.toolkit.lancom;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * enumeration of all Lancom configuration options
 * 
 */
public enum LancomConfigOption
{
	/**
	 * The ten configurable options use distinct GUI positions 0 to 9; every other option uses -1
	 * for no position.
	 */
	DEVICE("Device", OptionType.ALPHA_NUMERIC, false, false, -1),
	SERIAL_NUMBER("Serial", OptionType.ALPHA_NUMERIC, false, false, -1),
	CONTROLLER_IP("Controller address", OptionType.DOTTED_DECIMAL_ADDRESS, false, false, -1),
	NAME("Name", OptionType.ALPHA_NUMERIC, true, false, 0),
	AP_ID("AP ID", OptionType.ALPHA_NUMERIC, false, false, -1),
	WIRELESS_E_PAPER_PORT("Wireless ePaper Port", OptionType.ALPHA_NUMERIC, true, true, 3),
	WIRELESS_CHANNEL("Wireless ePaper Channel", OptionType.CHANNEL, true, true, 1),
	FIRMWARE_VERSION("Firmware version", OptionType.ALPHA_NUMERIC, false, false, -1),
	IP_ADDRESS("IP Address", OptionType.DOTTED_DECIMAL_ADDRESS, true, false, 2),
	SUBNET_MASK("Subnetmask", OptionType.DOTTED_DECIMAL_ADDRESS, true, true, 4),
	GATEWAY_ADDRESS("Gateway", OptionType.DOTTED_DECIMAL_ADDRESS, true, true, 5),
	DNS_ADDRESS("DNS Address", OptionType.DOTTED_DECIMAL_ADDRESS, true, true, 7),
	SSH_PORT("SSH Port", OptionType.PORT, true, false, 6),
	HTTP_PORT("HTTP Port", OptionType.PORT, true, false, 8),
	HTTPS_PORT("HTTPS Port", OptionType.PORT, true, false, 9),
	
	WIRELESS_E_PAPER_OPERATING("Wireless ePaper Operating", OptionType.ALPHA_NUMERIC, false, true, -1),
	AUTHENTICATION_RESULT("Authentication result", OptionType.ALPHA_NUMERIC, false, true, -1);
	
	public final String displayName;
	public final OptionType optionType;
	public final boolean isConfigurable;
	public final boolean mayBeEmpty;
	
	public final int GUIOrder;

	private static final HashMap<String, LancomConfigOption> lookup = new HashMap<>();

	/**
	 * Runs after every constant is built, so values() already returns the full set.
	 */
	static
	{
		for (LancomConfigOption option : LancomConfigOption.values())
		{
			lookup.put(option.name(), option);
		}
	}

	public static LancomConfigOption getFromString(String name)
	{
		// Unlike valueOf, an unknown name yields null rather than an exception.
		return lookup.get(name);
	}

	public static Iterable<LancomConfigOption> getAvalableOptions()
	{
		// Iteration follows HashMap order, not declaration order or GUIOrder.
		return lookup.values();
	}
	
	public static Set<LancomConfigOption> getConfigurable()
	{
		HashSet<LancomConfigOption> configableOptions = new HashSet<>();
		// A new set is built on each call, so callers may change it without touching the map.
		for (LancomConfigOption option : lookup.values())
			if (option.isConfigurable)
				configableOptions.add(option);
		
		return configableOptions;
	}
	
	LancomConfigOption(String name, OptionType type, boolean configurable, boolean canBeEmpty, int order)
	{
		this.displayName = name;
		this.optionType = type;
		this.isConfigurable = configurable;
		this.mayBeEmpty = canBeEmpty;
		this.GUIOrder = order;
	}
}
