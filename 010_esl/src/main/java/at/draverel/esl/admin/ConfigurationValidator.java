/*
 * Checks the fields of a submitted ConfigurationForm. validate picks one routine by the form's
 * name; that routine reads raw string values, applies "must be set" or "must be empty" rules that
 * depend on enable and DHCP switches, and hands value formats to the gui validator classes. Every
 * failed check attaches a message to the named field on the form and sets the shared hasErrors
 * flag, which validate resets first and returns inverted at the end. Each small validateX helper
 * builds a fresh validator per call and passes its errors through addErrors, so that method is
 * where validator output reaches the form and the flag.
 */
package at.draverel.esl.admin;

import at.draverel.esl.gui.validator.FormValidator;
import at.draverel.esl.gui.validator.HostValidator;
import at.draverel.esl.gui.validator.HostnameValidator;
import at.draverel.esl.gui.validator.IPAddressValidator;
import at.draverel.esl.gui.validator.LongRangeValidator;
import at.draverel.esl.gui.validator.NetmaskValidator;
import at.draverel.esl.gui.validator.PortValidator;
import at.draverel.esl.gui.validator.RangeValidator;

import com.google.common.base.Splitter;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ConfigurationValidator {

    /**
     * Upper bound for every field checked by validateInterval: 24 * 60 * 365 = 525,600, with 1 as
     * the lower bound.
     */
    private static final int MAX_INTERVAL = 24 * 60 * 365;
    /**
     * Set by each failing check and by addErrors, and read back by validate and by the
     * frequency-order check in validateSerialForm; because it is instance state, one instance
     * should validate one form at a time.
     */
    private boolean hasErrors = false;

    /**
     * Returns true when no routine reported an error; the form's messages carry the details. A
     * form name that matches none of the branches gets no checks and yields true. Resetting the
     * flag first keeps errors from an earlier form out of this result.
     */
    public boolean validate(ConfigurationForm configurationForm) {
        hasErrors = false;
        if (configurationForm.getFormName().equals("msp-form")) {
            validateMSPForm(configurationForm);
        } else if (configurationForm.getFormName().equals("network-form")) {
            validateNetworkForm(configurationForm);
        } else if (configurationForm.getFormName().equals("datetime-form")) {
            validateTimesyncForm(configurationForm);
        } else if (configurationForm.getFormName().equals("broadcast-form")) {
            validateBroadcastForm(configurationForm);
        } else if (configurationForm.getFormName().equals("logging-form")) {
            validateLoggingForm(configurationForm);
        } else if (configurationForm.getFormName().equals("serial-form")) {
            validateSerialForm(configurationForm);
        } else if (configurationForm.getFormName().equals("lf-form")) {
            validateLowFrequencyDriverForm(configurationForm);
        } else if (configurationForm.getFormName().equals("ssl-form")) {
            validateSSLConfigurationForm(configurationForm);
        } else if (configurationForm.getFormName().equals("multi-network-form")) {
            validateMultiNetworkForm(configurationForm);
        } else if (configurationForm.getFormName().equals("truststore-form")) {
            validateTrustStoreForm(configurationForm);
        } else if (configurationForm.getFormName().equals("comm-daemon-form")) {
            validateApcSettingsForm(configurationForm);
        }
        return !hasErrors;
    }

    private void validateTrustStoreForm(ConfigurationForm configurationForm) {
        Boolean.valueOf(configurationForm.getValue("useDefaultTrustStore"));
    }

    private void validateSSLConfigurationForm(ConfigurationForm configurationForm) {
        Boolean.valueOf(configurationForm.getValue("verifyClientCertificates"));
    }

    private void validateLowFrequencyDriverForm(ConfigurationForm configurationForm) {
        Boolean.valueOf(configurationForm.getValue("enabled"));
    }

    private void validateSerialForm(ConfigurationForm serialForm) {
        // Boolean.valueOf is case-insensitive and treats null and any other text as false, so
        // every check is skipped unless wiSpyEnabled is "true", and a disabled form always passes.
        boolean wiSpyEnabled = Boolean.valueOf(serialForm.getValue("wiSpyEnabled"));
        if (wiSpyEnabled) {
            String startFrequency = serialForm.getValue("startFrequency");
            String endFrequency = serialForm.getValue("endFrequency");
            String numberOfSweeps = serialForm.getValue("numberOfSweeps");
            String filterBandwidth = serialForm.getValue("channelFilterBandwidth");

            // The 3328000000L bound needs the long suffix because it exceeds Integer.MAX_VALUE.
            // The same validator instance checks both frequencies, and each setValue/validate pair
            // is followed by addErrors before the next value is set.
            LongRangeValidator frequencyValidator = new LongRangeValidator(1664000000, 3328000000L, false);
            frequencyValidator.setValue(startFrequency);
            frequencyValidator.validate();
            addErrors("startFrequency", serialForm, frequencyValidator);
            frequencyValidator.setValue(endFrequency);
            frequencyValidator.validate();
            addErrors("endFrequency", serialForm, frequencyValidator);

            // validate reset the flag and nothing ran before this in the routine, so the flag is
            // still false here only if neither frequency check reported an error; only then does
            // Long.parseLong run.
            if (!hasErrors) {
                long start = Long.parseLong(startFrequency);
                long end = Long.parseLong(endFrequency);

                if (start > end) {
                    serialForm.addMessage("endFrequency", "End frequency must be greater than start frequency");
                    hasErrors = true;
                } else if ((end - start) < (33.9 * 11.7)) {
                    serialForm.addMessage("endFrequency", "The difference between start and end frequency must be at least 397 Hz");
                    hasErrors = true;
                }
            }

            // Checked whatever the frequency outcome, so one pass can collect messages on several
            // fields.
            RangeValidator numberOfSweepsValidator = new RangeValidator(1, 255, false);
            numberOfSweepsValidator.setValue(numberOfSweeps);
            numberOfSweepsValidator.validate();
            addErrors("numberOfSweeps", serialForm, numberOfSweepsValidator);

            // Only presence is checked; any non-empty selection is accepted.
            if (filterBandwidth == null || filterBandwidth.isEmpty()) {
                hasErrors = true;
                serialForm.addMessage("channelFilterBandwidth", "No Channel Filter Bandwidth selected");
            }
        }
    }

    private void validateMultiNetworkForm(ConfigurationForm networkForm) {
        String hostname = networkForm.getValue("hostname");
        String nameserver1 = networkForm.getValue("nameserver1");
        String nameserver2 = networkForm.getValue("nameserver2");
        String gateway = networkForm.getValue("gateway");

        // When the bridge is enabled, only the bridge address and netmask are examined and the
        // per-adapter fields are ignored.
        boolean bridgeEnabled = Boolean.valueOf(networkForm.getValue("bridgedEnabled"));
        boolean bridgeDhcp = Boolean.valueOf(networkForm.getValue("bridgedDhcp"));
        String bridgeAddress = networkForm.getValue("bridgedAddress");
        String bridgeNetmask = networkForm.getValue("bridgedNetmask");

        validateHostname(hostname, networkForm, "hostname", false);

        if (bridgeEnabled) {
            // With bridge DHCP, the bridge fields and both nameservers must be blank. The bridge
            // address and netmask get no format check in this branch; the nameservers are still
            // format-checked below with allowEmpty true.
            if (bridgeDhcp) {
                if (!bridgeAddress.isEmpty()) {
                    networkForm.addMessage("bridgedAddress", "Must be empty if DHCP is selected");
                    hasErrors = true;
                }
                if (!bridgeNetmask.isEmpty()) {
                    networkForm.addMessage("bridgedNetmask", "Must be empty if DHCP is selected");
                    hasErrors = true;
                }
                if (!nameserver1.isEmpty()) {
                    networkForm.addMessage("nameserver1", "Must be empty if DHCP for bridge is selected");
                    hasErrors = true;
                }
                if (!nameserver2.isEmpty()) {
                    networkForm.addMessage("nameserver2", "Must be empty if DHCP for bridge is selected");
                    hasErrors = true;
                }
            } else {
                // bridgeDhcp is always false in this branch, so passing it as allowEmpty makes the
                // bridge address and netmask mandatory.
                validateIPAddress(bridgeAddress, networkForm, "bridgedAddress", bridgeDhcp);
                validateNetmask(bridgeNetmask, networkForm, "bridgedNetmask", bridgeDhcp);
            }
        } else {
            // adapternames is a comma-separated list whose entries prefix each adapter's field
            // keys: for "eth0,eth1" the loop reads eth0_dhcp, eth0_address and eth0_netmask, then
            // the same keys for eth1. Splitter keeps empty entries, so an empty list yields one
            // empty name and keys such as "_dhcp".
            Iterable<String> adapterNames = Splitter.on(",").split(networkForm.getValue("adapternames"));
            for (String adapterName : adapterNames) {
                boolean dhcp = Boolean.valueOf(networkForm.getValue(String.format("%s_dhcp", adapterName)));
                String address = networkForm.getValue(String.format("%s_address", adapterName));
                String netmask = networkForm.getValue(String.format("%s_netmask", adapterName));

                if (dhcp) {
                    if (!address.isEmpty()) {
                        networkForm.addMessage(String.format("%s_address", adapterName), "Must be empty if DHCP is selected");
                        hasErrors = true;
                    }
                    if (!netmask.isEmpty()) {
                        networkForm.addMessage(String.format("%s_netmask", adapterName), "Must be empty if DHCP is selected");
                        hasErrors = true;
                    }
                }

                // Runs for DHCP adapters too. allowEmpty follows dhcp, so a static adapter must
                // supply an address and a netmask, while a non-empty value under DHCP gets both
                // the "must be empty" message and any format error.
                validateIPAddress(address, networkForm, String.format("%s_address", adapterName), dhcp);
                validateNetmask(netmask, networkForm, String.format("%s_netmask", adapterName), dhcp);
            }
        }

        // Gateway and nameservers are always optional here but must be well-formed when given.
        validateIPAddress(gateway, networkForm, "gateway", true);
        validateIPAddress(nameserver1, networkForm, "nameserver1", true);
        validateIPAddress(nameserver2, networkForm, "nameserver2", true);
    }

    /**
     * Single-interface variant: unlike the multi-network form, DHCP here also requires the gateway
     * and nameservers to be blank.
     */
    private void validateNetworkForm(ConfigurationForm networkForm) {
        boolean dhcp = Boolean.valueOf(networkForm.getValue("dhcp"));
        String hostname = networkForm.getValue("hostname");
        String address = networkForm.getValue("address");
        String netmask = networkForm.getValue("netmask");
        String gateway = networkForm.getValue("gateway");
        String nameserver1 = networkForm.getValue("nameserver1");
        String nameserver2 = networkForm.getValue("nameserver2");

        // allowEmpty is false, so the hostname is required whatever the DHCP setting.
        validateHostname(hostname, networkForm, "hostname", false);

        if (dhcp) {
            if (!address.isEmpty()) {
                networkForm.addMessage("address", "Must be empty if DHCP is selected");
                hasErrors = true;
            }
            if (!netmask.isEmpty()) {
                networkForm.addMessage("netmask", "Must be empty if DHCP is selected");
                hasErrors = true;
            }
            if (!gateway.isEmpty()) {
                networkForm.addMessage("gateway", "Must be empty if DHCP is selected");
                hasErrors = true;
            }
            if (!nameserver1.isEmpty()) {
                networkForm.addMessage("nameserver1", "Must be empty if DHCP is selected");
                hasErrors = true;
            }
            if (!nameserver2.isEmpty()) {
                networkForm.addMessage("nameserver2", "Must be empty if DHCP is selected");
                hasErrors = true;
            }
        }
        // allowEmpty follows dhcp, so a static setup must provide an address and a netmask.
        validateIPAddress(address, networkForm, "address", dhcp);
        validateNetmask(netmask, networkForm, "netmask", dhcp);
        validateIPAddress(gateway, networkForm, "gateway", true);
        validateIPAddress(nameserver1, networkForm, "nameserver1", true);
        validateIPAddress(nameserver2, networkForm, "nameserver2", true);
    }

    private void validateTimesyncForm(ConfigurationForm timesyncForm) {

        boolean enabled = Boolean.valueOf(timesyncForm.getValue("enabled"));
        String timeServer = timesyncForm.getValue("timeServer");
        String updateInterval = timesyncForm.getValue("updateInterval");
        // With sync enabled, the server and interval are required; with it disabled, the manually
        // entered date and time are checked instead.
        if (enabled) {
            if (timeServer.isEmpty()) {
                timesyncForm.addMessage("timeServer", "Must be set if enabled");
                hasErrors = true;
            }
            if (updateInterval.isEmpty()) {
                timesyncForm.addMessage("updateInterval", "Must be set if enabled");
                hasErrors = true;
            }
        } else {
            String day = timesyncForm.getValue("day");
            String month = timesyncForm.getValue("month");
            String year = timesyncForm.getValue("year");

            String hours = timesyncForm.getValue("hours");
            String minutes = timesyncForm.getValue("minutes");

            // The five fields are joined into the "dd.MM.yyyy HH:mm" pattern and parsed by
            // Joda-Time, which throws IllegalArgumentException for malformed or out-of-range parts
            // such as month 13 or minute 60. A null field is formatted as "null" and also fails.
            // The message always goes to the day field, whichever part is wrong.
            try {
                DateTimeFormatter formatter = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm");
                formatter.parseDateTime(String.format("%s.%s.%s %s:%s", day, month, year, hours, minutes));
            } catch (IllegalArgumentException exc) {
                timesyncForm.addMessage("day", "Invalid time/date.");
                hasErrors = true;
            }
        }

        // Also runs when sync is enabled and the values are blank, so an empty server can carry
        // both "Must be set" and whatever HostValidator reports. When sync is disabled, blanks are
        // allowed but non-blank values must still be valid.
        validateHost(timeServer, timesyncForm, "timeServer", !enabled);
        validateInterval(updateInterval, timesyncForm, "updateInterval", !enabled);
    }

    private void validateMSPForm(ConfigurationForm mspForm) {
        boolean enabled = Boolean.valueOf(mspForm.getValue("enabled"));
        String relayHost = mspForm.getValue("relayHostname");
        String port = mspForm.getValue("port");
        String uploadInterval = mspForm.getValue("uploadInterval");

        // Presence is enforced only when enabled, while the format checks below always run with
        // allowEmpty set to !enabled.
        if (enabled) {
            if (relayHost.isEmpty()) {
                mspForm.addMessage("relayHostname", "Must be set if enabled");
                hasErrors = true;
            }
            if (port.isEmpty()) {
                mspForm.addMessage("port", "Must be set if enabled");
                hasErrors = true;
            }
            if (uploadInterval.isEmpty()) {
                mspForm.addMessage("uploadInterval", "Must be set if enabled");
                hasErrors = true;
            }
        }

        validateHost(relayHost, mspForm, "relayHostname", !enabled);
        validatePort(port, mspForm, "port", !enabled);
        validateInterval(uploadInterval, mspForm, "uploadInterval", !enabled);
    }

    private void validateBroadcastForm(ConfigurationForm broadcastForm) {
        boolean enabled = Boolean.valueOf(broadcastForm.getValue("enabled"));
        String port = broadcastForm.getValue("broadcastPort");
        String interval = broadcastForm.getValue("broadcastIntervalInMinutes");
        if (enabled) {
            if (port.isEmpty()) {
                broadcastForm.addMessage("broadcastPort", "Must be set if enabled");
                hasErrors = true;
            }
            if (interval.isEmpty()) {
                broadcastForm.addMessage("broadcastIntervalInMinutes", "Must be set if enabled");
                hasErrors = true;
            }
        }
        validatePort(port, broadcastForm, "broadcastPort", !enabled);
        validateInterval(interval, broadcastForm, "broadcastIntervalInMinutes", !enabled);
    }

    private void validateLoggingForm(ConfigurationForm loggingForm) {
        String logLevel = loggingForm.getValue("logLevel");
        boolean enabled = Boolean.valueOf(loggingForm.getValue("socketAppenderEnabled"));
        String loggingHost = loggingForm.getValue("socketRemoteAddress");
        String loggingPort = loggingForm.getValue("socketPort");

        // The log level is required whatever the socket appender setting, and its value is checked
        // only for being non-empty.
        if (logLevel.isEmpty()) {
            loggingForm.addMessage("logLevel", "Must be set");
            hasErrors = true;
        }
        if (enabled) {
            if (loggingHost.isEmpty()) {
                loggingForm.addMessage("socketRemoteAddress", "Must be set if enabled");
                hasErrors = true;
            }
            if (loggingPort.isEmpty()) {
                loggingForm.addMessage("socketPort", "Must be set if enabled");
                hasErrors = true;
            }
        }

        validateHost(loggingHost, loggingForm, "socketRemoteAddress", !enabled);
        validatePort(loggingPort, loggingForm, "socketPort", !enabled);
    }


    /**
     * Each helper from here on creates a new validator with the given allowEmpty, validates one
     * value and files any errors under field; none of them touches hasErrors except through
     * addErrors.
     */
    private void validateHostname(String hostname, ConfigurationForm form, String field, boolean allowEmpty) {
        HostnameValidator validator = new HostnameValidator(allowEmpty);
        validator.setValue(hostname);
        validator.validate();
        addErrors(field, form, validator);
    }

    private void validateIPAddress(String ipAddress, ConfigurationForm form, String field, boolean allowEmpty) {
        IPAddressValidator validator = new IPAddressValidator(allowEmpty);
        validator.setValue(ipAddress);
        validator.validate();
        addErrors(field, form, validator);
    }

    private void validateNetmask(String netmask, ConfigurationForm form, String field, boolean allowEmpty) {
        NetmaskValidator validator = new NetmaskValidator(allowEmpty);
        validator.setValue(netmask);
        validator.validate();
        addErrors(field, form, validator);
    }

    private void validateHost(String host, ConfigurationForm form, String field, boolean allowEmpty) {
        HostValidator validator = new HostValidator(allowEmpty);
        validator.setValue(host);
        validator.validate();
        addErrors(field, form, validator);
    }

    private void validatePort(String port, ConfigurationForm form, String field, boolean allowEmpty) {
        PortValidator validator = new PortValidator(allowEmpty);
        validator.setValue(port);
        validator.validate();
        addErrors(field, form, validator);
    }

    private void validateInterval(String interval, ConfigurationForm form, String field, boolean allowEmpty) {
        // Accepts whole numbers from 1 to MAX_INTERVAL; allowEmpty lets a disabled feature keep a
        // blank interval.
        RangeValidator validator = new RangeValidator(1, MAX_INTERVAL, allowEmpty);
        validator.setValue(interval);
        validator.validate();
        addErrors(field, form, validator);
    }

    /**
     * The flag is set only when the validator returned at least one error. A validator with no
     * errors leaves an earlier failure in place and never clears the flag.
     */
    private void addErrors(String fieldName, ConfigurationForm configurationForm, FormValidator<?> validator) {
        for (String error : validator.getErrors()) {
            configurationForm.addMessage(fieldName, error);
            hasErrors = true;
        }
    }

    private void validateApcSettingsForm(ConfigurationForm apcSettingsForm) {
        String thinMode = apcSettingsForm.getValue("thinMode");
        String outboundMode = apcSettingsForm.getValue("outboundMode");

        // The address and port are required only when thin mode and outbound mode are both "true";
        // otherwise the form passes with no checks.
        if (Boolean.valueOf(thinMode) && Boolean.valueOf(outboundMode)) {
            String apcAddress = apcSettingsForm.getValue("apc-address");
            validateHost(apcAddress, apcSettingsForm, "apc-address", false);

            String apcPort = apcSettingsForm.getValue("apc-port");
            validatePort(apcPort, apcSettingsForm, "apc-port", false);
        }
    }
}
