/*
 * Builds a configuration that writes one value, an interval in minutes, into LABEL_CONFIG_26
 * through a single SetConfigLabelUpdate. It passes empty lists for the first two constructor
 * arguments and REQUIRED_VERSON as the version requirement.
 */
package at.draverel.esl.tools.config.update;

import at.draverel.esl.tools.config.UpdateConfiguration;
import at.draverel.esl.updatetask.LabelConfig;
import at.draverel.toolkit.CompareOperator;
import at.draverel.toolkit.RequiredVersion;
import at.draverel.toolkit.Version;

import java.util.ArrayList;
import java.util.Collection;

public class EnableDemoModeUpdate extends UpdateConfiguration {

	/**
	 * Met by versions equal to or above 3.0.5, as GREATER_EQUAL compares.
	 */
	private static final RequiredVersion REQUIRED_VERSON = new RequiredVersion(CompareOperator.GREATER_EQUAL, Version.fromString("3.0.5"));


	public EnableDemoModeUpdate(int intervalInMinutes) {
		super(new ArrayList<>(), new ArrayList<>(), REQUIRED_VERSON, createUpdates(intervalInMinutes));
	}

	private static Collection<LabelUpdate> createUpdates(int intervalInMinutes) {
		Collection<LabelUpdate> updates = new ArrayList<LabelUpdate>();
		updates.add(new SetConfigLabelUpdate(LabelConfig.LABEL_CONFIG_26, intervalInMinutes, true) {
			@Override
			public String toString() {
				// A value of 255 is described as disabling; any other value is shown as an
				// interval, so 5 reads "Enabling DEMO mode with interval 5 min".
				if (intervalInMinutes == 255) {
					return String.format("Disabling DEMO mode");
				} else {
					return String.format("Enabling DEMO mode with interval %d min", intervalInMinutes);
				}
			}
		});

		return updates;
	}
}
