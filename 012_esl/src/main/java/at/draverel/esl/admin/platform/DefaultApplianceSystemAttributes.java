/*
 * Adds a provisioning claim ID to the shared system attributes for appliance devices. The
 * constructor reads the claim ID from storage or, when the key is absent, generates a random one
 * and persists it, so later starts reuse it. setClaimId parses and stores a replacement; the
 * hostname and type name are fixed or derived from the device ID.
 */
package at.draverel.esl.admin.platform;

import at.draverel.esl.admin.platform.config.DeviceMode;
import at.draverel.esl.admin.platform.config.storage.PlatformStorage;
import at.draverel.esl.provisioning.ClaimId;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;

public class DefaultApplianceSystemAttributes extends DefaultSystemAttributes {

	private static final String PROVISIONING_CLAIM_ID = "system.provisioning.claimid";

	private ClaimId claimId;

	public DefaultApplianceSystemAttributes(PlatformStorage storage, boolean failOnMissingId, DeviceMode deviceMode) throws SerializeException, InitializationException {
		super(storage, failOnMissingId, deviceMode);
		// This runs after the base constructor has already called reload(); reload() does not
		// touch the claim ID, so it is read only here.
		claimId = loadOrCreateClaimId();
	}

	private ClaimId loadOrCreateClaimId() throws SerializeException {
		String claimIdString = load(PROVISIONING_CLAIM_ID, String.class);
		ClaimId claimId = null;
		if (claimIdString == null) {
			claimId = ClaimId.generateRandomClaimId();
			// Stores the string form of the new ID, so the next start finds the key and takes the
			// parse branch.
			save(PROVISIONING_CLAIM_ID, claimId.getClaimIdString());
		} else {
			claimId = ClaimId.fromString(claimIdString);
		}
		return claimId;
	}

	@Override
	public String getDefaultHostname() {
		if (getId() > 0) {
			return String.format("core-%d", getId());
		} else {
			return "core";
		}
	}

	@Override
	public String getDeviceTypeName() {
		return "Appliance";
	}

	public ClaimId getClaimId() {
		return claimId;
	}

	@Override
	public void setClaimId(String claimId) throws Exception {
		// The parsed value's string form is what gets stored, and the field is assigned only after
		// the save succeeds.
		ClaimId parsed = ClaimId.fromString(claimId);
		save(PROVISIONING_CLAIM_ID, parsed.getClaimIdString());
		this.claimId = parsed;
	}
}
