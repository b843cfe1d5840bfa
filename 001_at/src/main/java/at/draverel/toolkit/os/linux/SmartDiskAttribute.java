/*
 * Holds one disk's column-name-to-value map; the getter returns a read-only view, so later changes
 * to the map passed in still show through.
 */
package at.draverel.toolkit.os.linux;

import java.util.Collections;
import java.util.Map;

public class SmartDiskAttribute {
	private final Map<String, String> attributes;

	public SmartDiskAttribute(Map<String, String> attributes) {
		this.attributes = attributes;
	}

	public Map<String, String> getAttributes() {
		return Collections.unmodifiableMap(attributes);
	}
}
