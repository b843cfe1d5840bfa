/*
 * Provisions Lancom access points over SSH through one shared LancomConfigClient, with a separate
 * connect and disconnect for each operation. Credentials come from the LancomModuleSettings
 * delivered by receive, so receive must run before any method that logs in. setup opens the
 * connection that updateAccessPointConfig then uses and always closes. The other operations
 * connect and disconnect on their own. Every operation reports through an OperationResult whose
 * ext holder carries only the values actually applied or read back from the device.
 */
package at.draverel.esl.server.provisioning.lancom;

import at.draverel.esl.server.provisioning.ModuleSpecificSettings;
import at.draverel.esl.server.provisioning.configuration.ConfigurationModule;
import at.draverel.esl.server.provisioning.configuration.OperationResult;
import at.draverel.esl.server.provisioning.configuration.SuccessState;
import at.draverel.esl.server.provisioning.field.BaseExtConfigHolder;
import at.draverel.esl.server.provisioning.field.BasicConfigHolder;
import at.draverel.esl.server.provisioning.field.BasicFields;
import at.draverel.esl.server.provisioning.field.ConfigField;
import at.draverel.esl.server.provisioning.field.ConfigFieldValue;
import at.draverel.toolkit.lancom.ConnectResult;
import at.draverel.toolkit.lancom.LancomConfigClient;
import at.draverel.toolkit.lancom.LancomConfigInstruction;
import at.draverel.toolkit.lancom.LancomConfiguration;
import at.draverel.toolkit.lancom.LancomException;
import at.draverel.toolkit.log.ESLLogger;

import com.sshtools.ssh.SshException;

public class LancomConfigurationModule implements ConfigurationModule {

    private static ESLLogger logger = ESLLogger.getLogger(LancomConfigurationModule.class);
    /**
     * Only toggled by start and stop and reported by isRunning. Volatile so a change made on one
     * thread is seen by others.
     */
    private volatile boolean running = false;

    /**
     * One client is shared by every operation, so calls on one instance must not overlap: each
     * connects, works and disconnects on the same object.
     */
    private LancomConfigClient client;
    /**
     * Stays null until receive gets a LancomModuleSettings; setup, initAccessPoint, turnOnRfModule
     * and changePassword dereference it.
     */
    private LancomModuleSettings settings;

    public LancomConfigurationModule() throws SshException {
        client = new LancomConfigClient();
    }

    @Override
    public void init(boolean sslEnabled) {
        //nothing to do here
    }

    /**
     * Logs in with the regular credentials and leaves the connection open for
     * updateAccessPointConfig, which disconnects at every exit.
     */
    @Override
    public boolean setup(BaseExtConfigHolder currentConfig) {
        if (logger.isDebugEnabled()) {
            logger.debug("Connecting to " + currentConfig.getBasicConfig().getAddress() + " ...");
        }
        boolean success = true;
        try {
            client.setLogin(settings.getUsername(), settings.getPassword());
            // Falls back to the standard SSH port 22 when the holder has no SSH_PORT value.
            int sshPort = currentConfig.isSet(LancomFields.SSH_PORT) ? currentConfig.get(LancomFields.SSH_PORT).getIntValue() : 22;
            ConnectResult result = client.connect(currentConfig.getBasicConfig().getAddress(), sshPort);
            // Any connect outcome other than SUCCESS yields false without an exception; a
            // LancomException also yields false but is logged.
            success = result == ConnectResult.SUCCESS;
        } catch (LancomException exc) {
            logger.error("Could not connect to %d at %s. Error: %s.", currentConfig.getBasicConfig().getApId(), currentConfig.getBasicConfig().getAddress(), exc.getMessage());
            success = false;
        }

        return success;
    }

    /**
     * Expects the connection opened by setup. Sends only fields whose goal value differs from the
     * current one, collects applied values in configChanges and folds the outcome into one
     * SuccessState.
     */
    @Override
    public OperationResult updateAccessPointConfig(BasicConfigHolder configUpdateGoal, BaseExtConfigHolder currentConfig) {
        int commandCount = 0;
        int successCount = 0;
        OperationResult result = new OperationResult();
        // Records only values the device accepted; it becomes the result's ext holder on every
        // exit except an address failure.
        LancomConfigHolder configChanges = new LancomConfigHolder(0);

        boolean updatedNetworkSettings = false;
        //send ip and subnet mask first
        if (configUpdateGoal.isSet(BasicFields.IP_ADDRESS) && configUpdateGoal.isSet(BasicFields.SUBNET_MASK)) {
            if (!configUpdateGoal.get(BasicFields.IP_ADDRESS).matches(currentConfig.getBasicConfig().get(BasicFields.IP_ADDRESS)) ||
                    !configUpdateGoal.get(BasicFields.SUBNET_MASK).matches(currentConfig.getBasicConfig().get(BasicFields.SUBNET_MASK))) {
                commandCount++;
                updatedNetworkSettings = true;
                try {
                    client.sendIPAndSubnetMask(configUpdateGoal.getAddress(), configUpdateGoal.getSubnetMask());
                    configChanges.getBasicConfig().set(BasicFields.IP_ADDRESS, configUpdateGoal.getAddress());
                    configChanges.getBasicConfig().set(BasicFields.SUBNET_MASK, configUpdateGoal.getSubnetMask());
                    successCount++;

                    // The access point's address changed, so the service that talks to it has to
                    // be set up again.
                    result.setRequiresServiceReinit(true);

                } catch (LancomException exc) {
                    result.setState(SuccessState.NOT_SUCCESSFUL);
                    client.disconnect();
                    return result;
                }
            }
        }

        // The WePaper module is switched off before any field changes. If that fails, the update
        // returns NOT_SUCCESSFUL with no field sent; an applied address change is still returned
        // and the AP is rebooted.
        try {
            client.turnOffWePaper();
        } catch (LancomException ioe) {
            logger.error("Could not turn OFF WePaper module for AP: %d. Error: %s", configUpdateGoal.getApId(), ioe.getMessage());
            logger.logExceptionIfDebugEnabled(ioe);
            result.setState(SuccessState.NOT_SUCCESSFUL);
            if (updatedNetworkSettings) {
                try {
                    client.reboot();
                } catch (LancomException rebootExc) {
                    logger.error("Could not reboot AP: %d. Error: %s.", configUpdateGoal.getApId(), rebootExc.getMessage());
                    logger.logExceptionIfDebugEnabled(rebootExc);
                }
            }
            result.setExtHolder(configChanges);
            client.disconnect();
            return result;
        }

        //go through everything
        for (ConfigField field : BasicFields.FIELDS) {
            // IP address and subnet mask were handled above, AP_ID is not sent, and HOSTNAME is
            // never sent by this loop.
            if (!field.equals(BasicFields.AP_ID)
                    && !field.equals(BasicFields.IP_ADDRESS)
                    && !field.equals(BasicFields.SUBNET_MASK)
                    && !field.equals(BasicFields.HOSTNAME)) {
                logger.debug("next field: " + field.getFieldName());
                if (configUpdateGoal.isSet(field)
                        && !configUpdateGoal.get(field).matches(currentConfig.getBasicConfig().get(field))) {

                    //track if we have to reboot the AP at the end of the update.
                    if (field.equals(BasicFields.GATEWAY_ADDRESS) || field.equals(BasicFields.DNS_ADDRESS)) {
                        updatedNetworkSettings = true;
                    }

                    commandCount++;
                    try {
                        // A field with no matching Lancom instruction is skipped inside sendField
                        // without an exception, so it still counts as a success and lands in
                        // configChanges.
                        sendField(field, configUpdateGoal.get(field));
                        configChanges.getBasicConfig().set(field, configUpdateGoal.get(field).getValue());
                        successCount++;

                        if (field.equals(BasicFields.PORT)) {
                            // A changed PORT also forces the service to be set up again.
                            result.setRequiresServiceReinit(true);
                        }
                    } catch (LancomException exc) {
                        logger.logExceptionIfDebugEnabled(exc);
                        // This state is provisional; the block below always sets the final state
                        // from the two counters.
                        result.setState(SuccessState.PARTIALLY_SUCCESSFUL);
                    }
                }
            }
        }

        // With 3 commands and 3 successes, WePaper goes back on and the result is SUCCESSFUL. With
        // 3 and 1, WePaper goes back on and it is PARTIALLY_SUCCESSFUL. With 3 and 0, it is NOT_SUCCESSFUL.
        // With no commands at all, 0 equals 0, so WePaper is turned on.
        if (commandCount == successCount || successCount > 0) {
            try {
                client.turnOnWePaper();
                result.setState(commandCount == successCount ? SuccessState.SUCCESSFUL : SuccessState.PARTIALLY_SUCCESSFUL);
            } catch (LancomException exc) {
                logger.error("Could not turn ON WePaper module for AP: %d. Error: %s.", configUpdateGoal.getApId(), exc.getMessage());
                logger.logExceptionIfDebugEnabled(exc);
                result.setState(SuccessState.NOT_SUCCESSFUL);
            }
        } else {
            result.setState(SuccessState.NOT_SUCCESSFUL);
        }

        // Reboot runs after WePaper is back on; a failed reboot overrides any earlier state with
        // NOT_SUCCESSFUL, though the applied values are still returned.
        if (updatedNetworkSettings) {
            try {
                client.reboot();
            } catch (LancomException ioe) {
                logger.error("Could not reboot AP: %d. Error: %s.", configUpdateGoal.getApId(), ioe.getMessage());
                logger.logExceptionIfDebugEnabled(ioe);
                result.setState(SuccessState.NOT_SUCCESSFUL);
            }
        }

        result.setExtHolder(configChanges);
        client.disconnect();

        return result;
    }

    /**
     * Maps the field name to an instruction with createFromString and sends the value as a string.
     * An unknown name is only logged at debug level.
     */
    private void sendField(ConfigField field, ConfigFieldValue value) throws LancomException {
        if (logger.isDebugEnabled())
            logger.debug(field.getFieldName() + " should be set to: " + value.getValue().toString());

        LancomConfigInstruction instruction = LancomConfigInstruction.createFromString(field.getFieldName());
        if (instruction != null) {
            client.sendInstruction(instruction, value.getValue().toString());
        } else {
            logger.debug("No known instruction or not possible to set %s, skipping...", field.getFieldName());
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public void receive(ModuleSpecificSettings newSettings) {
        // Settings of any other module type are ignored, so the previously received settings stay
        // in effect.
        if (newSettings instanceof LancomModuleSettings) {
            settings = (LancomModuleSettings) newSettings;
        }
    }

    @Override
    public OperationResult initAccessPoint(BaseExtConfigHolder currentConfig) {
        OperationResult result = new OperationResult();

        try {
            LancomConfiguration lancomConfig = new LancomConfiguration();
            client.setLogin(settings.getDefaultUsername(), settings.getDefaultPassword());
            // Unlike setup, the SSH port is read from the holder with no default of 22.
            ConnectResult conResult = client.connect(currentConfig.getBasicConfig().getAddress(), currentConfig.get(LancomFields.SSH_PORT).getIntValue());

            if (conResult == ConnectResult.SUCCESS) {
                if (client.initAndCompleteConfig(lancomConfig, settings.getPassword(), settings.getDefaultPassword(), settings.usernameIsDefault())) {
                    LancomConfigHolder configUpdate = ConfigTranslator.fromLancomToCommon(lancomConfig);

                    // The result is marked SUCCESSFUL and given the translated holder only when
                    // the translated config reports the device as operating.
                    if (configUpdate.isOperating()) {
                        result.setState(SuccessState.SUCCESSFUL);
                        result.setExtHolder(configUpdate);
                    }
                    configUpdate.set(LancomFields.AUTHENTICATION_SUCCESSFUL, true);
                } else {
                    logger.error("Could not init AP = %d at %s. Most likely not able to change password.", currentConfig.getBasicConfig().getApId(), currentConfig.getBasicConfig().getAddress());
                }
            } else {
                logger.error("Could not init AP = %d at %s. Could not connect.", currentConfig.getBasicConfig().getApId(), currentConfig.getBasicConfig().getAddress());
            }
        } catch (LancomException exc) {
            logger.error("Could not init AP = %d at %s. Error: %s.", currentConfig.getBasicConfig().getApId(), currentConfig.getBasicConfig().getAddress(), exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
            return result;
        } finally {
            client.disconnect();
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public OperationResult turnOnRfModule(BaseExtConfigHolder currentConfig) {
        OperationResult result = new OperationResult();
        try {
            client.setLogin(settings.getUsername(), settings.getPassword());
            ConnectResult conResult = client.connect(currentConfig.getBasicConfig().getAddress(), currentConfig.get(LancomFields.SSH_PORT).getIntValue());

            if (conResult == ConnectResult.SUCCESS) {
                boolean success = client.turnOnWePaper();
                LancomConfigHolder configUpdate = new LancomConfigHolder(0);
                configUpdate.set(LancomFields.WE_PAPER_MODULE_OPERATING, success);
                if (success) {
                    result.setState(SuccessState.SUCCESSFUL);
                    result.setExtHolder(configUpdate);
                } else {
                    logger.error("Could not turn on HF module for AP = %d at %s. Operation failed.", currentConfig.getBasicConfig().getApId(), currentConfig.getBasicConfig().getAddress());
                }
            } else {
                logger.error("Could not turn on HF module for AP = %d at %s. Could not connect.", currentConfig.getBasicConfig().getApId(), currentConfig.getBasicConfig().getAddress());
            }
        } catch (LancomException exc) {
            logger.error("Could not turn on HF module for AP = %d at %s. Error: %s.", currentConfig.getBasicConfig().getApId(), currentConfig.getBasicConfig().getAddress(), exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
            return result;
        } finally {
            client.disconnect();
        }

        return result;
    }

    @Override
    public OperationResult changePassword(BaseExtConfigHolder currentConfig) {
        OperationResult result = new OperationResult();
        try {
            // A password change is only attempted while the configured username is the default
            // one. Otherwise nothing connects and the result is returned untouched.
            if (settings.usernameIsDefault()) {
                client.setLogin(settings.getDefaultUsername(), settings.getDefaultPassword());
                ConnectResult conResult = client.connect(currentConfig.getBasicConfig().getAddress(), currentConfig.get(LancomFields.SSH_PORT).getIntValue());

                if (conResult == ConnectResult.SUCCESS) {
                    // The new configured password is passed first and the default password second.
                    boolean success = client.changePassword(settings.getPassword(), settings.getDefaultPassword());
                    if (success) {
                        result.setState(SuccessState.SUCCESSFUL);
                    } else {
                        logger.error("Could not change password on AP = %d at %s. Operation failed.", currentConfig.getBasicConfig().getApId(), currentConfig.getBasicConfig().getAddress());
                    }
                } else {
                    logger.error("Could not change password on AP = %d at %s. Could not connect.", currentConfig.getBasicConfig().getApId(), currentConfig.getBasicConfig().getAddress());
                }
            }
        } catch (LancomException exc) {
            logger.error("Could not change password on AP = %d at %s. Error: %s.", currentConfig.getBasicConfig().getApId(), currentConfig.getBasicConfig().getAddress(), exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
            return result;
        } finally {
            // Checked first because the connect may never have happened when the username is not
            // the default.
            if (client.isConnected())
                client.disconnect();
        }

        return result;
    }

    /**
     * Lancom has no operation modes, so both overloads return a fresh result without touching the
     * device.
     */
    @Override
    public OperationResult changeOperationMode(ModuleSpecificSettings settings, BaseExtConfigHolder currentConfig) {
        //not supported for Lancom
        return new OperationResult();
    }

    @Override
    public OperationResult changeOperationMode(ModuleSpecificSettings settings, BasicConfigHolder configUpdateGoal) {
        OperationResult result = new OperationResult();

        return result;
    }

}
