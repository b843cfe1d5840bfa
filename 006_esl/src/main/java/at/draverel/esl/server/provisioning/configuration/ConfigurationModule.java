/*
 * Declares the operations a provisioning module runs to configure an access point, adding to the
 * control and settings contracts it extends. Most of them take the extended config holder reported
 * for the access point and return an OperationResult.
 */
package at.draverel.esl.server.provisioning.configuration;

import at.draverel.esl.server.provisioning.ControlledModule;
import at.draverel.esl.server.provisioning.ModuleSpecificSettings;
import at.draverel.esl.server.provisioning.SettingsReceiver;
import at.draverel.esl.server.provisioning.field.BaseExtConfigHolder;
import at.draverel.esl.server.provisioning.field.BasicConfigHolder;

public interface ConfigurationModule extends ControlledModule, SettingsReceiver {

    void init(boolean reinit);

    boolean setup(BaseExtConfigHolder newExtendedConfig);

    OperationResult updateAccessPointConfig(BasicConfigHolder configUpdateGoal, BaseExtConfigHolder providedConfig);

    OperationResult initAccessPoint(BaseExtConfigHolder newExtendedConfig);

    OperationResult turnOnRfModule(BaseExtConfigHolder newExtendedConfig);

    OperationResult changePassword(BaseExtConfigHolder newExtendedConfig);

    /**
     * There are two overloads: one takes an extended config holder and the other a basic one. Both
     * also receive the previous module settings.
     */
    OperationResult changeOperationMode(ModuleSpecificSettings oldSettings, BaseExtConfigHolder newExtendedConfig);
    OperationResult changeOperationMode(ModuleSpecificSettings oldSettings, BasicConfigHolder newBasicConfig);
}
