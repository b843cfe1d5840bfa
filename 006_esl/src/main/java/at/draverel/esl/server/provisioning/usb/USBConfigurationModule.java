/*
 * Configuration module for USB access points that configures nothing. Lifecycle, init and settings
 * calls do nothing, isRunning always reports false, and setup always succeeds. Init, RF module and
 * password operations throw UnsupportedOperationException, so callers must not route those steps
 * to USB access points. Both changeOperationMode variants return a new OperationResult with no
 * state set.
 */
package at.draverel.esl.server.provisioning.usb;

import at.draverel.esl.server.provisioning.ModuleSpecificSettings;
import at.draverel.esl.server.provisioning.configuration.ConfigurationModule;
import at.draverel.esl.server.provisioning.configuration.OperationResult;
import at.draverel.esl.server.provisioning.configuration.SuccessState;
import at.draverel.esl.server.provisioning.field.BaseExtConfigHolder;
import at.draverel.esl.server.provisioning.field.BasicConfigHolder;

public class USBConfigurationModule implements ConfigurationModule {

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void receive(ModuleSpecificSettings settings) {

    }

    @Override
    public boolean setup(BaseExtConfigHolder currentConfig) {
        return true;
    }

    @Override
    public OperationResult updateAccessPointConfig(BasicConfigHolder configUpdateGoal, BaseExtConfigHolder currentConfig) {
        // Success is reported whatever the goal and current config contain, since nothing is sent
        // to the access point.
        OperationResult result = new OperationResult();
        result.setState(SuccessState.SUCCESSFUL);
        return result;
    }

    @Override
    public OperationResult initAccessPoint(BaseExtConfigHolder currentConfig) {
        // An unchecked exception, not a failed OperationResult, so the caller gets no result
        // object to inspect.
        throw new UnsupportedOperationException("initAccessPoint(...) is not supported for USB AP.");
    }

    @Override
    public OperationResult turnOnRfModule(BaseExtConfigHolder currentConfig) {
        throw new UnsupportedOperationException("turnOnRfModule(...) is not supported for USB AP.");
    }

    @Override
    public OperationResult changePassword(BaseExtConfigHolder currentConfig) {
        throw new UnsupportedOperationException("changePassword(...) is not supported for USB AP.");
    }

    @Override
    public OperationResult changeOperationMode(ModuleSpecificSettings settings, BaseExtConfigHolder currentConfig) {
        // Unlike updateAccessPointConfig, the state is left unset, so the caller reads whatever
        // default OperationResult carries.
        return new OperationResult();
    }

    @Override
    public OperationResult changeOperationMode(ModuleSpecificSettings settings, BasicConfigHolder configUpdateGoal) {
        OperationResult result = new OperationResult();
        return result;
    }

    @Override
    public void init(boolean sslEnabled) {

    }
}
