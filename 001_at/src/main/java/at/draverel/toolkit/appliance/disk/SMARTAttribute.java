package at.draverel.toolkit.appliance.disk;

/**
 * One SMART attribute of a disk: its numeric id, its name and its raw value.
 */
public class SMARTAttribute {

	private final Long id;
	private final String name;
	private final Long value;

	public SMARTAttribute(Long id, String name, Long value) {
		this.id = id;
		this.name = name;
		this.value = value;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Long getValue() {
		return value;
	}

	/**
	 * One line, e.g. "09 Power_On_Hours: 1234", the id in hex as the SMART tool prints it.
	 */
	@Override
	public String toString() {
		return String.format("%02X %s: %d%n", id, name, value);
	}
}
