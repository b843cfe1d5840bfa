/*
 * Checks the values of one submitted configuration form and records a message against each field
 * that fails. validate picks a form-specific routine by the form's name. Each routine reads the
 * raw string values, applies the rules that link fields together (mainly "required if enabled" and
 * "must be empty under DHCP"), and hands single values to small helpers. The helpers build a
 * validator from the gui.validator package, run it and copy its errors onto the form through
 * addErrors. Every path that records a message also sets the shared hasErrors flag, which validate
 * clears first and turns into its result.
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
     * Evaluates to 525600 and is the upper bound for every interval field, so validateInterval
     * accepts whole values from 1 to 525600.
     */
    private static final int MAX_INTERVAL = 60*24*365;
    /**
     * Shared by all validation routines of one call and cleared only at the start of validate, so
     * two forms validated at once on one instance from different threads would mix their results.
     */
    private boolean hasErrors = false;


    /**
     * Returns true when no message was added. A form name matching none of the branches runs no
     * checks and returns true; a null form name throws a NullPointerException from the equals
     * call.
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
        // The spectrum settings below are checked only when this flag is true; with the flag false
        // the form passes whatever the other fields hold.
        boolean wiSpyEnabled = Boolean.valueOf(serialForm.getValue("wiSpyEnabled"));


        if (wiSpyEnabled) {
            String startFrequency = serialForm.getValue("startFrequency");
            String endFrequency = serialForm.getValue("endFrequency");
            String numberOfSweeps = serialForm.getValue("numberOfSweeps");
            String filterBandwidth = serialForm.getValue("channelFilterBandwidth");

            // The same validator instance is reused for the start and the end frequency; each
            // value must be a whole number from 1664000000 to 3328000000.
            LongRangeValidator frequencyValidator = new LongRangeValidator(1664000000L, 3328000000L, false);
            frequencyValidator.setValue(startFrequency);
            frequencyValidator.validate();
            addErrors("startFrequency", serialForm, frequencyValidator);

            frequencyValidator.setValue(endFrequency);
            frequencyValidator.validate();
            addErrors("endFrequency", serialForm, frequencyValidator);

            // At this point the flag can only have been set by the two frequency checks, so the
            // values are parsed only after both passed their range check.
            if (!hasErrors) {
                long start = Long.parseLong(startFrequency);
                long end = Long.parseLong(endFrequency);

                // Start must not exceed end, and the gap must be at least 397. For example, start
                // 2400000000 and end 2400000300 give a gap of 300, so endFrequency gets the
                // minimum-difference message.
                if (start > end) {
                    serialForm.addMessage("endFrequency", "End frequency must be greater than start frequency");
                    hasErrors = true;
                } else {
                    long diff = end - start;
                    if (diff < 397L) {
                        serialForm.addMessage("endFrequency", "The difference between start and end frequency must be at least 397 Hz");
                        hasErrors = true;
                    }
                }
            }

            RangeValidator numberOfSweepsValidator = new RangeValidator(1, 255, false);
            numberOfSweepsValidator.setValue(numberOfSweeps);
            numberOfSweepsValidator.validate();
            addErrors("numberOfSweeps", serialForm, numberOfSweepsValidator);

            // Only presence is checked for the bandwidth; any non-empty value is accepted.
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
        boolean bridgeEnabled = Boolean.valueOf(networkForm.getValue("bridgedEnabled"));
        boolean bridgeDhcp = Boolean.valueOf(networkForm.getValue("bridgedDhcp"));
        String bridgeAddress = networkForm.getValue("bridgedAddress");
        String bridgeNetmask = networkForm.getValue("bridgedNetmask");
        // The hostname is required in both layouts (allowEmpty is false).
        validateHostname(hostname, networkForm, "hostname", false);

        // With the bridge enabled only the bridge fields are checked, and the per-adapter fields
        // are ignored. Without the bridge, each listed adapter is checked instead.
        if (bridgeEnabled) {
            if (bridgeDhcp) {
                // Under bridge DHCP the nameservers must also be empty, but unlike the plain
                // network form the gateway may still be set.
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
                // bridgeDhcp is always false in this branch, so address and netmask are both
                // required here.
                validateIPAddress(bridgeAddress, networkForm, "bridgedAddress", bridgeDhcp);
                validateNetmask(bridgeNetmask, networkForm, "bridgedNetmask", bridgeDhcp);
            }

        } else {
            String adapternames = networkForm.getValue("adapternames");
            // adapternames is a comma-separated list, and each name prefixes that adapter's field
            // keys. For example, "eth0,eth1" reads eth0_dhcp, eth0_address, eth0_netmask, then the
            // same for eth1. The parts are not trimmed, and an empty list still yields one empty
            // name, so the keys "_dhcp", "_address" and "_netmask" are read.
            Iterable<String> adapterNames = Splitter.on(",").split(adapternames);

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

                // This runs for DHCP adapters too, with empty allowed. A non-empty address under
                // DHCP therefore gets the "must be empty" message and possibly format errors as
                // well.
                validateIPAddress(address, networkForm, String.format("%s_address", adapterName), dhcp);
                validateNetmask(netmask, networkForm, String.format("%s_netmask", adapterName), dhcp);
            }
        }


        // The gateway and both nameservers are optional in every case but must be well formed when
        // given.
        validateIPAddress(gateway, networkForm, "gateway", true);
        validateIPAddress(nameserver1, networkForm, "nameserver1", true);
        validateIPAddress(nameserver2, networkForm, "nameserver2", true);
    }

    private void validateNetworkForm(ConfigurationForm networkForm) {
        boolean dhcp = Boolean.valueOf(networkForm.getValue("dhcp"));
        String hostname = networkForm.getValue("hostname");
        String address = networkForm.getValue("address");
        String netmask = networkForm.getValue("netmask");
        String gateway = networkForm.getValue("gateway");
        String nameserver1 = networkForm.getValue("nameserver1");
        String nameserver2 = networkForm.getValue("nameserver2");

        validateHostname(hostname, networkForm, "hostname", false);

        // Under DHCP all five addressing fields must be left empty; each non-empty one gets its
        // own message.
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

        // allowEmpty follows dhcp, so address and netmask are required only for a static setup.
        // The gateway and nameservers stay optional either way.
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

        // When sync is enabled, the server and interval are required and the manual date fields
        // are ignored. When disabled, the manual date and time must form a valid moment.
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

            try {
                // The five parts are joined into one string with this pattern and parsed by Joda.
                // A non-numeric part, or a day that does not exist in the given month, throws
                // IllegalArgumentException. The single resulting message is always attached to the
                // "day" field, whichever part was wrong.
                DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm");
                dateTimeFormatter.parseDateTime(String.format("%s.%s.%s %s:%s", day, month, year, hours, minutes));
            } catch (IllegalArgumentException exc) {
                timesyncForm.addMessage("day", "Invalid time/date.");
                hasErrors = true;
            }
        }

        // Server and interval are format-checked even when sync is disabled, but empty is then
        // accepted (allowEmpty is !enabled).
        validateHost(timeServer, timesyncForm, "timeServer", !enabled);
        validateInterval(updateInterval, timesyncForm, "updateInterval", !enabled);
    }

    /**
     * Relay host, port and upload interval are required only when enabled. When given, they are
     * checked for format in both states.
     */
    private void validateMSPForm(ConfigurationForm mspForm) {
        boolean enabled = Boolean.valueOf(mspForm.getValue("enabled"));

        String relayHost = mspForm.getValue("relayHostname");
        String port = mspForm.getValue("port");
        String uploadInterval = mspForm.getValue("uploadInterval");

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

        // Passing !enabled lets a disabled form leave these empty while still rejecting malformed
        // values.
        validateHost(relayHost, mspForm, "relayHostname", !enabled);
        validatePort(port, mspForm, "port", !enabled);
        validateInterval(uploadInterval, mspForm, "uploadInterval", !enabled);
    }

    /**
     * The same pattern as the MSP form: port and interval are required when enabled and
     * format-checked whenever present.
     */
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

        // The log level is the only unconditionally required field, and only its presence is
        // checked, not its value.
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

        // The remote host and port are optional while the socket appender is off but must be valid
        // when filled in.
        validateHost(loggingHost, loggingForm, "socketRemoteAddress", !enabled);
        validatePort(loggingPort, loggingForm, "socketPort", !enabled);
    }


    /**
     * Each check helper below builds a fresh validator, so no validator state carries over between
     * fields. Each passes its allowEmpty straight to the validator and leaves all field-specific
     * rules to that validator.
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

    /**
     * An interval must be a whole number from 1 to MAX_INTERVAL.
     */
    private void validateInterval(String interval, ConfigurationForm form, String field, boolean allowEmpty) {
        RangeValidator validator = new RangeValidator(1, MAX_INTERVAL, allowEmpty);
        validator.setValue(interval);
        validator.validate();
        addErrors(field, form, validator);
    }

    /**
     * Copies every error text of the validator onto the named field and sets the shared flag once
     * per error. A validator with no errors changes nothing, so a helper never clears a flag set
     * by an earlier check.
     */
    private void addErrors(String fieldName, ConfigurationForm configurationForm, FormValidator<?> validator) {
        for (String error : validator.getErrors()) {
            configurationForm.addMessage(fieldName, error);
            hasErrors = true;
        }
    }

}
