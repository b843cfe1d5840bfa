/*
 * Holds a single enabled flag for the low-frequency driver. The no-argument constructor leaves it
 * disabled, and the flag cannot change after construction.
 */
package at.draverel.esl.admin.platform.config;

public class LowFrequencyDriverConfiguration {
	
	private static final boolean DEFAULT_CONFIGURATION = false; /* LF is disabled by default */
	
	private final boolean enabled;
	
	public LowFrequencyDriverConfiguration() {
		this(LowFrequencyDriverConfiguration.DEFAULT_CONFIGURATION);
	}
	
	public LowFrequencyDriverConfiguration(final boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

}
