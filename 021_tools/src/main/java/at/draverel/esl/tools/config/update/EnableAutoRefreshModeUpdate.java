/*
 * Builds a configuration that writes one value, an interval in hours, into LABEL_CONFIG_25 through
 * a single SetConfigLabelUpdate. It passes empty lists for the first two constructor arguments and
 * REQUIRED_VERSON as the version requirement.
 */
package at.draverel.esl.tools.config.update;

import at.draverel.esl.tools.config.UpdateConfiguration;
import at.draverel.esl.updatetask.LabelConfig;
import at.draverel.toolkit.CompareOperator;
import at.draverel.toolkit.RequiredVersion;
import at.draverel.toolkit.Version;

import java.util.ArrayList;
import java.util.Collection;

public class EnableAutoRefreshModeUpdate extends UpdateConfiguration {

	/**
	 * Met by versions equal to or above 3.0.5, as GREATER_EQUAL compares.
	 */
	private static final RequiredVersion REQUIRED_VERSON = new RequiredVersion(CompareOperator.GREATER_EQUAL, Version.fromString("3.0.5"));


	public EnableAutoRefreshModeUpdate(int intervalInHours) {
		super(new ArrayList<>(), new ArrayList<>(), REQUIRED_VERSON, createUpdates(intervalInHours));
	}

	private static Collection<LabelUpdate> createUpdates(int intervalInHours) {
		Collection<LabelUpdate> updates = new ArrayList<LabelUpdate>();
		updates.add(new SetConfigLabelUpdate(LabelConfig.LABEL_CONFIG_25, intervalInHours, true) {
			@Override
			public String toString() {
				// A value of 255 is described as disabling; any other value is shown as an
				// interval, so 12 reads "Enabling AutoRefresh mode with interval 12 hours".
				if (intervalInHours == 255) {
					return String.format("Disabling AutoRefresh mode");
				} else {
					return String.format("Enabling AutoRefresh mode with interval %d hours", intervalInHours);
				}
			}
		});

		return updates;
	}
}
