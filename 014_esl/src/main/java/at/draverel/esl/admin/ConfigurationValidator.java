/*
 * Checks submitted configuration forms and attaches error messages to single fields. validate
 * picks one private routine by the form's name. That routine reads string values from the form and
 * applies presence rules that depend on an enabled or DHCP flag. It then passes each field to a
 * new GUI validator through a small helper, and addErrors copies that validator's messages onto
 * the form under the field name. Every routine records failure in the shared hasErrors flag, which
 * validate clears first and reads last, so calls on one instance must not overlap. An unknown form
 * name runs no checks and yields true.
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

import org.joda.time.format.DateTimeFormat;

/**
 * This checks the configuration forms for valid input.
 *
 */
public class ConfigurationValidator
{

    /**
     * Upper bound for every interval field: 60 * 24 * 365 = 525600, the number of minutes in a
     * 365-day year, so intervals run from 1 up to 525600.
     */
    private static final int MAX_INTERVAL    = 60 * 24 * 365;

    /**
     * Set to true by any failed check during the current validate call; it is cleared only at the
     * start of validate.
     */
    private boolean          hasErrors       = false;

    /**
     * Check the form for valid settings.
     *
     * @param configurationForm
     * @return Returns whether the validation was successful or not.
     */
    public boolean validate(ConfigurationForm configurationForm) {
        // Clearing here keeps errors found on an earlier form from failing this one.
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
        }

        // True only when no check added a message, because every branch that adds a message also
        // sets the flag.
        return !hasErrors;
    }

    /**
     * The checks apply only when wiSpyEnabled is "true"; otherwise any values pass.
     * Boolean.valueOf treats null, or anything but a case-insensitive "true", as false.
     */
    private void validateSerialForm(ConfigurationForm serialForm) {
        boolean wiSpyEnabled = Boolean.valueOf(serialForm.getValue("wiSpyEnabled"));

        if (wiSpyEnabled) {
            String startFrequency = serialForm.getValue("startFrequency");
            String endFrequency = serialForm.getValue("endFrequency");
            String numberOfSweeps = serialForm.getValue("numberOfSweeps");
            String filterBandwidth = serialForm.getValue("channelFilterBandwidth");

            // One validator instance is reused for both frequencies; the bounds are passed as
            // longs because the upper one, 3328000000, exceeds the int range.
            LongRangeValidator frequencyValidator = new LongRangeValidator(1664000000L, 3328000000L, false);
            frequencyValidator.setValue(startFrequency);
            frequencyValidator.validate();
            addErrors("startFrequency", serialForm, frequencyValidator);

            frequencyValidator.setValue(endFrequency);
            frequencyValidator.validate();
            addErrors("endFrequency", serialForm, frequencyValidator);

            // validate cleared the flag and nothing else ran before this point, so the flag is
            // false here only when both frequency checks passed; the parseLong calls below
            // therefore see only values the range validator accepted.
            if(!hasErrors) {
                long start = Long.parseLong(startFrequency);
                long end = Long.parseLong(endFrequency);
                // Equal values pass this test but fail the spacing test: a start of 2000000000 and
                // an end of 2000000100 differ by 100, which is below 397, so the message goes on
                // endFrequency.
                if(start > end) {
                    serialForm.addMessage("endFrequency", "End frequency must be greater than start frequency");
                    hasErrors = true;
                } else if(end - start < 397) {
                    serialForm.addMessage("endFrequency", "The difference between start and end frequency must be at least 397 Hz");
                    hasErrors = true;
                }
            }

            // The sweep count must be an integer from 1 to 255 and may not be empty.
            RangeValidator numberOfSweepsValidator = new RangeValidator(1, 255, false);
            numberOfSweepsValidator.setValue(numberOfSweeps);
            numberOfSweepsValidator.validate();
            addErrors("numberOfSweeps", serialForm, numberOfSweepsValidator);

            // The bandwidth is checked only for presence, not for any particular value.
            if(filterBandwidth == null || filterBandwidth.isEmpty()) {
                hasErrors = true;
                serialForm.addMessage("channelFilterBandwidth", "No Channel Filter Bandwidth selected");
            }
        }
    }

    /**
     * The hostname is always required. With DHCP on, the five static fields must be blank; with
     * DHCP off, address and netmask are required, while gateway and the nameservers stay optional.
     */
    private void validateNetworkForm(ConfigurationForm networkForm) {
        boolean dhcp = Boolean.valueOf(networkForm.getValue("dhcp"));
        String hostname = networkForm.getValue("hostname");
        String address = networkForm.getValue("address");
        String netmask = networkForm.getValue("netmask");
        String gateway = networkForm.getValue("gateway");
        String nameserver1 = networkForm.getValue("nameserver1");
        String nameserver2 = networkForm.getValue("nameserver2");

        validateHostname(hostname, networkForm, "hostname", false);

        // These fields must come back non-null from the form, since isEmpty is called on them
        // directly.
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

        // allowEmpty follows dhcp: a blank address is accepted under DHCP and rejected otherwise.
        // A filled value is format-checked in both modes, so a filled field under DHCP may collect
        // a second message besides the one above.
        validateIPAddress(address, networkForm, "address", dhcp);
        validateNetmask(netmask, networkForm, "netmask", dhcp);
        // The gateway and both nameservers may always be blank, but they must be valid addresses
        // when filled.
        validateIPAddress(gateway, networkForm, "gateway", true);
        validateIPAddress(nameserver1, networkForm, "nameserver1", true);
        validateIPAddress(nameserver2, networkForm, "nameserver2", true);
    }

    /**
     * With sync enabled, the server and interval are required; with it disabled, the manual date
     * and time fields are parsed instead.
     */
    private void validateTimesyncForm(ConfigurationForm timesyncForm) {
        boolean enabled = Boolean.valueOf(timesyncForm.getValue("enabled"));
        String timeServer = timesyncForm.getValue("timeServer");
        String updateInterval = timesyncForm.getValue("updateInterval");

        if(enabled) {
            if (timeServer.isEmpty()) {
                timesyncForm.addMessage("timeServer", "Must be set if enabled");
                hasErrors = true;
            } if (updateInterval.isEmpty()) {
                timesyncForm.addMessage("updateInterval", "Must be set if enabled");
                hasErrors = true;
            }
        } else {
            String day = timesyncForm.getValue("day");
            String month = timesyncForm.getValue("month");
            String year = timesyncForm.getValue("year");
            String hours = timesyncForm.getValue("hours");
            String minutes = timesyncForm.getValue("minutes");

            // The five fields are joined as dd.MM.yyyy HH:mm. Joda throws IllegalArgumentException
            // for text that does not match or for impossible values such as day 31 with month 02,
            // and the single message is attached to the day field.
            try {
                DateTimeFormat.forPattern("dd.MM.yyyy HH:mm").parseDateTime(String.format("%s.%s.%s %s:%s", day, month, year, hours, minutes));
            } catch (IllegalArgumentException exc) {
                timesyncForm.addMessage("day", "Invalid time/date.");
                hasErrors = true;
            }
        }

        // When sync is disabled, a blank server and interval are accepted, but filled values are
        // still checked; for example, an interval of 0 fails the 1..525600 range even with sync
        // off.
        validateHost(timeServer, timesyncForm, "timeServer", !enabled);
        validateInterval(updateInterval, timesyncForm, "updateInterval", !enabled);
    }

    /**
     * Same pattern as timesync: when enabled, relay host, port and upload interval are required;
     * when disabled they may be blank but are still validated if filled.
     */
    private void validateMSPForm(ConfigurationForm mspForm) {
        boolean enabled = Boolean.valueOf(mspForm.getValue("enabled"));
        String relayHost = mspForm.getValue("relayHostname");
        String port = mspForm.getValue("port");
        String uploadInterval = mspForm.getValue("uploadInterval");

        if(enabled) {
            if (relayHost.isEmpty()) {
                mspForm.addMessage("relayHostname", "Must be set if enabled");
                hasErrors = true;
            } if (port.isEmpty()) {
                mspForm.addMessage("port", "Must be set if enabled");
                hasErrors = true;
            } if (uploadInterval.isEmpty()) {
                mspForm.addMessage("uploadInterval", "Must be set if enabled");
                hasErrors = true;
            }
        }

        validateHost(relayHost, mspForm, "relayHostname", !enabled);
        validatePort(port, mspForm, "port", !enabled);
        validateInterval(uploadInterval, mspForm, "uploadInterval", !enabled);
    }

    /**
     * Applies the same enabled-dependent presence rules to the broadcast port and interval.
     */
    private void validateBroadcastForm(ConfigurationForm broadcastForm) {
        boolean enabled = Boolean.valueOf(broadcastForm.getValue("enabled"));
        String port = broadcastForm.getValue("broadcastPort");
        String interval = broadcastForm.getValue("broadcastIntervalInMinutes");

        if (enabled) {
            if (port.isEmpty()) {
                broadcastForm.addMessage("broadcastPort", "Must be set if enabled");
                hasErrors = true;
            } if (interval.isEmpty()) {
                broadcastForm.addMessage("broadcastIntervalInMinutes", "Must be set if enabled");
                hasErrors = true;
            }
        }

        validatePort(port, broadcastForm, "broadcastPort", !enabled);
        validateInterval(interval, broadcastForm, "broadcastIntervalInMinutes", !enabled);
    }

    /**
     * The log level is required whatever the socket flag says, and its value is checked only for
     * emptiness; the socket host and port follow the enabled rule.
     */
    private void validateLoggingForm(ConfigurationForm loggingForm) {
        String   logLevel             = loggingForm.getValue("logLevel");
        boolean  enabled              = Boolean.valueOf(loggingForm.getValue("socketAppenderEnabled"));
        String   loggingHost          = loggingForm.getValue("socketRemoteAddress");
        String   loggingPort          = loggingForm.getValue("socketPort");

        if(logLevel.isEmpty()) {
            loggingForm.addMessage("logLevel", "Must be set");
            hasErrors = true;
        }

        if (enabled) {
            if (loggingHost.isEmpty()) {
                loggingForm.addMessage("socketRemoteAddress", "Must be set if enabled");
                hasErrors = true;
            } if(loggingPort.isEmpty()) {
                loggingForm.addMessage("socketPort", "Must be set if enabled");
                hasErrors = true;
            }
        }

        validateHost(loggingHost, loggingForm, "socketRemoteAddress", !enabled);
        validatePort(loggingPort, loggingForm, "socketPort", !enabled);
    }

    /**
     * Each of these helpers builds a new validator per call, so no earlier field's errors are
     * reused, and passes the result on through addErrors.
     */
    private void validateHostname(String hostname,
                                  ConfigurationForm form,
                                  String field,
                                  boolean allowEmpty) {
        HostnameValidator validator = new HostnameValidator(allowEmpty);
        validator.setValue(hostname);
        validator.validate();
        addErrors(field, form, validator);
    }

    private void validateIPAddress(String ipAddress,
                                   ConfigurationForm form,
                                   String field,
                                   boolean allowEmpty) {
        IPAddressValidator validator = new IPAddressValidator(allowEmpty);
        validator.setValue(ipAddress);
        validator.validate();
        addErrors(field, form, validator);
    }

    private void validateNetmask(String netmask,
                                 ConfigurationForm form,
                                 String field,
                                 boolean allowEmpty) {
        NetmaskValidator validator = new NetmaskValidator(allowEmpty);
        validator.setValue(netmask);
        validator.validate();
        addErrors(field, form, validator);
    }

    private void validateHost(String host,
                              ConfigurationForm form,
                              String field,
                              boolean allowEmpty) {
        HostValidator validator = new HostValidator(allowEmpty);
        validator.setValue(host);
        validator.validate();
        addErrors(field, form, validator);
    }

    private void validatePort(String port,
                              ConfigurationForm form,
                              String field,
                              boolean allowEmpty) {
        PortValidator validator = new PortValidator(allowEmpty);
        validator.setValue(port);
        validator.validate();
        addErrors(field, form, validator);
    }

    private void validateInterval(String updateInterval,
                                  ConfigurationForm form,
                                  String field,
                                  boolean allowEmpty) {
        // Uses MAX_INTERVAL as the upper bound, so every interval field shares the 1..525600
        // range.
        RangeValidator validator = new RangeValidator(1, MAX_INTERVAL, allowEmpty);
        validator.setValue(updateInterval);
        validator.validate();
        addErrors(field, form, validator);
    }

    /**
     * Adds one message per reported error. With no errors the flag is left as it was, so within a
     * validation it can only go from false to true.
     */
    private void addErrors(String fieldName, ConfigurationForm configurationForm, FormValidator<?> validator) {
        for (String error : validator.getErrors()) {
            configurationForm.addMessage(fieldName, error);
            hasErrors = true;
        }
    }

}
