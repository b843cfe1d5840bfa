/*
 * Stores the settings of one Welrilix access point as typed entries over the WelrilixFields.FIELDS
 * set, with public getters and package-private setters that read and write single fields through
 * the inherited get and set. The class tunes the inherited copy, overtake and difference logic.
 * Copy builds a fresh holder with the same discovery time and transfers the values into it.
 * Overtake leaves out the port, and the difference check leaves out port, gateway and DNS address.
 */
package at.draverel.esl.server.provisioning.welrilix;

import at.draverel.esl.server.provisioning.field.BaseConfigHolder;
import at.draverel.esl.server.provisioning.field.BaseExtConfigHolder;
import at.draverel.esl.server.provisioning.field.BasicFields;
import at.draverel.esl.server.provisioning.field.ConfigField;
import at.draverel.esl.server.provisioning.field.Difference;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

/**
 * Holds the configuration of one Welrilix access point. The field set comes from
 * WelrilixFields.FIELDS, and the accessors below read and write those fields.
 */
public class WelrilixConfigHolder extends BaseExtConfigHolder {

	/**
	 * Skip list handed to the inherited overtake by both customOvertake variants; it holds only
	 * the port.
	 */
	static final Collection<ConfigField> FIELDS_TO_IGNORE = Collections
			.singletonList(BasicFields.PORT);
	/**
	 * Skip list passed to the base isDifferentFrom. Besides the port it holds the gateway and DNS
	 * address, so those three fields are excluded from the comparison.
	 */
	static final Collection<ConfigField> FIELDS_TO_IGNORE_FOR_DIFFERENCE;
	static {
		FIELDS_TO_IGNORE_FOR_DIFFERENCE = new LinkedList<ConfigField>();
		FIELDS_TO_IGNORE_FOR_DIFFERENCE.add(BasicFields.PORT);
		FIELDS_TO_IGNORE_FOR_DIFFERENCE.add(BasicFields.GATEWAY_ADDRESS);
		FIELDS_TO_IGNORE_FOR_DIFFERENCE.add(BasicFields.DNS_ADDRESS);
	}

	public WelrilixConfigHolder(long discoveryTimeInMillis) {
		super(WelrilixFields.FIELDS, discoveryTimeInMillis);
		// Every new holder starts with the TLS flag false, including the result holders built with
		// discovery time 0 in the configuration module.
		this.setTlsEnabled(false);
	}

	/*
	 * From here on only getter/setter for Welrilix specific
	 * configuration fields.
	 */
	public boolean getAutoConfigEnabled() {
		return this.get(WelrilixFields.AUTO_CONFIG_ENABLED).getBoolValue();
	}

	/**
	 * Setters are package-private, so only classes in this package write these fields.
	 */
	void setAutoConfigEnabled(boolean enabled) {
		this.set(WelrilixFields.AUTO_CONFIG_ENABLED, enabled);
	}

	public boolean getThinAPModeEnabled() {
		return this.get(WelrilixFields.THINAP_MODE_ENABLED).getBoolValue();
	}

	void setThinAPModeEnabled(boolean enabled) {
		this.set(WelrilixFields.THINAP_MODE_ENABLED, enabled);
	}

	public boolean getOutboundModeEnabled() {
		return this.get(WelrilixFields.OUTBOUND_MODE_ENABLED).getBoolValue();
	}

	void setOutboundModeEnabled(boolean enabled) {
		this.set(WelrilixFields.OUTBOUND_MODE_ENABLED, enabled);
	}

	public String getApcAddress() {
		return this.get(WelrilixFields.APC_ADDRESS).getStringValue();
	}

	void setApcAddress(String apcAddress) {
		this.set(WelrilixFields.APC_ADDRESS, apcAddress);
	}

	public int getApcPort() {
		return this.get(WelrilixFields.APC_PORT).getIntValue();
	}

	void setApcPort(int apcPort) {
		this.set(WelrilixFields.APC_PORT, apcPort);
	}

	public boolean isTlsEnabled() {
		return this.get(WelrilixFields.IS_TLS_ENABLED).getBoolValue();
	}

	void setTlsEnabled(boolean enabled) {
		this.set(WelrilixFields.IS_TLS_ENABLED, enabled);
	}

	public boolean isSslEnabled() {
		return this.get(WelrilixFields.IS_SSL_ENABLED).getBoolValue();
	}

	void setIsSslEnabled(boolean enabled) {
		this.set(WelrilixFields.IS_SSL_ENABLED, enabled);
	}

	public String getWebUsername() {
		return this.get(WelrilixFields.WEB_USERNAME).getStringValue();
	}

	void setWebUsername(String username) {
		this.set(WelrilixFields.WEB_USERNAME, username);
	}

	public String getWebPassword() {
		return this.get(WelrilixFields.WEB_PASSWORD).getStringValue();
	}

	void setWebPassword(String password) {
		this.set(WelrilixFields.WEB_PASSWORD, password);
	}

	@Override
	public BaseExtConfigHolder copy() {
		// The copy takes its discovery time from this holder's constructor argument; the field
		// values come from transferFrom.
		WelrilixConfigHolder imagoConfigHolder = new WelrilixConfigHolder(
				this.discoveryTimeInMillis);
		imagoConfigHolder.transferFrom(this);
		return imagoConfigHolder;
	}

	/**
	 * Overload for the plain base holder; it uses the same skip list as the override below, so
	 * both entry points treat the port alike.
	 */
	public void customOvertake(BaseConfigHolder from) {
		super.overtake(from, FIELDS_TO_IGNORE);
	}

	@Override
	public void customOvertake(BaseExtConfigHolder from) {
		super.overtake(from, FIELDS_TO_IGNORE);
	}

	@Override
	public Difference isDifferentFrom(BaseExtConfigHolder other) {
		return super.isDifferentFrom(other, FIELDS_TO_IGNORE_FOR_DIFFERENCE);
	}

}
