/*
 * Holds the access point settings whose change needs a re-init, built on the ReinitFields
 * definitions and seeded with the given thin-mode flag.
 */
package at.draverel.esl.server.provisioning.welrilix;

import at.draverel.esl.server.provisioning.field.BaseConfigHolder;

/** access point configuration that requires re-init */
public class ReinitConfigHolder extends BaseConfigHolder {

	public ReinitConfigHolder(final boolean thinModeEnabled) {
		super(ReinitFields.FIELDS);
		set(ReinitFields.USE_THIN_MODE, thinModeEnabled);
	}

}
