/*
 * Decides, from an access point's current configuration, whether to run an init, a password change
 * or an RF module switch-on, and reports the outcome as an InitResult. The checks go through the
 * decision logic of the situation's modules and the actions through its config module. Successful
 * init and RF results are merged back into the current config. Init and password-change attempts
 * record the last init time whether or not they succeed.
 */
package at.draverel.esl.server.provisioning.situation;

import at.draverel.esl.server.provisioning.AccessPointTypeModules;
import at.draverel.esl.server.provisioning.configuration.OperationResult;
import at.draverel.esl.server.provisioning.configuration.SuccessState;
import at.draverel.esl.server.provisioning.lancom.LancomFields;
import at.draverel.toolkit.log.ESLLogger;

public class InitHandler {

    private static final ESLLogger logger = ESLLogger.getLogger(InitHandler.class);

    private AccessPointConfigSituation situation;

    InitHandler(AccessPointConfigSituation situation){
        this.situation = situation;
    }

    public InitResult perform(){
        InitResult initResult = InitResult.SUCCESS;
        AccessPointTypeModules mods = situation.modules();
        // A failed authentication takes precedence, so the RF-module path is reached only when
        // authentication did not fail.
        if(mods.getDecisionLogic().didAuthenticationFail(situation.getCurrentConfig())){
            if(mods.getDecisionLogic().isInitAllowed(situation.lastInitTime())) {
                if (mods.getDecisionLogic().doWeTryInit(situation.getCurrentConfig())) {
                    OperationResult result = mods.getConfig().initAccessPoint(situation.getCurrentConfig());
                    if(result.getState() != SuccessState.NOT_SUCCESSFUL) {
                        situation.getCurrentConfig().customOvertake(result.getExtHolder());
                    } else {
                        initResult = InitResult.FAILED;
                    }
                    // Recorded even on failure, so the next isInitAllowed check also sees this
                    // unsuccessful attempt.
                    situation.updateLastInitTime();
                } else if (mods.getDecisionLogic().isPasswordChangeRequired(situation.getCurrentConfig())) {
                    OperationResult result = mods.getConfig().changePassword(situation.getCurrentConfig());
                    if(result.getState() != SuccessState.NOT_SUCCESSFUL) {
                        // A successful password change flags authentication as successful instead
                        // of merging the result's holder.
                        situation.getCurrentConfig().set(LancomFields.AUTHENTICATION_SUCCESSFUL, true);
                    } else {
                        initResult = InitResult.FAILED;
                    }
                    situation.updateLastInitTime();
                } else {
                    // Neither init nor a password change applies, so the failed authentication
                    // cannot be resolved here.
                    initResult = InitResult.FAILED;
                }
            } else {
                initResult = InitResult.NOT_ALLOWED;
                logger.info("AP init was not allowed for AP = %d.", situation.getCurrentConfig().getBasicConfig().getApId());
            }
        } else if(!mods.getDecisionLogic().didAuthenticationFail(situation.getCurrentConfig()) &&
                  !mods.getDecisionLogic().isRfModuleWorking(situation.getCurrentConfig())) {
            // Unlike the init branches, switching on the RF module does not update the last init
            // time.
            OperationResult result = mods.getConfig().turnOnRfModule(situation.getCurrentConfig());
            if(result.getState() != SuccessState.NOT_SUCCESSFUL) {
                situation.getCurrentConfig().customOvertake(result.getExtHolder());
            } else {
                initResult = InitResult.FAILED;
            }
        } else {
            // Authentication did not fail and the RF module is working.
            initResult = InitResult.NOT_NEEDED;
        }
        return initResult;
    }
}
