/*
 * Holds an access point's identity, versions and ESL channel as a value built once through the
 * nested Builder. The Builder takes the id in its constructor and the other fields through chained
 * setters. build copies the builder's current values into a new config, so later setter calls do
 * not alter configs that were already built. The config itself exposes getters only.
 */
package at.draverel.esl.thinap;

import at.draverel.toolkit.Version;

/**
 * Contains the data for an access point
 */
public class ThinAPConfig {

	/**
	 * Fields that are never set keep Java defaults: zero for numbers and null for the Version
	 * fields. One builder can produce several configs.
	 */
	public static class Builder {

		private int apId;
		private short protocolVersion;
		private Version firmwareVersion;
		private Version softwareVersion;
		private long lcosSoftwareVersion;
		private byte eslChannel;

		/**
		 * The id is the only value required up front.
		 */
		public Builder(int apId) {
			this.apId = apId;
		}

		public Builder protocolVersion(short protocolVersion) {
			this.protocolVersion = protocolVersion;
			return this;
		}

		public Builder firmwareVersion(Version firmwareVersion) {
			this.firmwareVersion = firmwareVersion;
			return this;
		}

		public Builder softwareVersion(Version softwareVersion) {
			this.softwareVersion = softwareVersion;
			return this;
		}

		public Builder lcosSoftwareVersion(long lcosSoftwareVersion) {
			this.lcosSoftwareVersion = lcosSoftwareVersion;
			return this;
		}

		public Builder eslChannel(byte eslChannel) {
			this.eslChannel = eslChannel;
			return this;
		}

		public ThinAPConfig build() {
			return new ThinAPConfig(this);
		}
	}

	/**
	 * The access point id
	 */
	private int apId;

	/**
	 * The protocol version of the access point
	 */
	private short protocolVersion;

	/**
	 * The firmware version of the access point
	 */
	private Version firmwareVersion;

	/**
	 * The software version of the access point
	 */
	private Version softwareVersion;

	/**
	 * The LCOS software version of the access point
	 */
	private long lcosSoftwareVersion;

	/**
	 * The channel that is used for the ESL network
	 */
	private byte eslChannel;

	/**
	 * The Version fields copy the builder's references, so the config and the builder share the
	 * same Version objects.
	 */
	private ThinAPConfig(Builder builder) {
		this.apId = builder.apId;
		this.protocolVersion = builder.protocolVersion;
		this.firmwareVersion = builder.firmwareVersion;
		this.softwareVersion = builder.softwareVersion;
		this.lcosSoftwareVersion = builder.lcosSoftwareVersion;
		this.eslChannel = builder.eslChannel;
	}

	public int getApId() {
		return apId;
	}

	public short getProtocolVersion() {
		return protocolVersion;
	}

	public Version getFirmwareVersion() {
		return firmwareVersion;
	}

	public Version getSoftwareVersion() {
		return softwareVersion;
	}

	public long getLcosSoftwareVersion() {
		return lcosSoftwareVersion;
	}

	public byte getEslChannel() {
		return eslChannel;
	}
	
	@Override
	public String toString() {
		// Output looks like ThinAPConfig [apId=7, protocolVersion=2, firmwareVersion=..., ...,
		// eslChannel=3], with a null Version printed as null.
		StringBuilder s = new StringBuilder();
		s.append("ThinAPConfig [apId=");
		s.append(apId);
		s.append(", protocolVersion=");
		s.append(protocolVersion);
		s.append(", firmwareVersion=");
		s.append(firmwareVersion);
		s.append(", softwareVersion=");
		s.append(softwareVersion);
		s.append(", lcosSoftwareVersion=");
		s.append(lcosSoftwareVersion);
		s.append(", eslChannel=");
		s.append(eslChannel);
		s.append("]");
		return s.toString();
	}

}
