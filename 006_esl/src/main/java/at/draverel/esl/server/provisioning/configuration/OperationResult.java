package at.draverel.esl.server.provisioning.configuration;

import at.draverel.esl.server.provisioning.field.BaseExtConfigHolder;

/**
 * Holder object representing the result of a configuration operation.
 * That consists of the {@link SuccessState} and an optional provided config
 * holder, which is containing all the new config changes to apply as
 * well as if it requires to stop this service to get the configuration
 * actually into effect.
 *
 */
public class OperationResult {
    private SuccessState state;
    private BaseExtConfigHolder extHolder;
    private boolean requiresServiceReinit;

    /**
     * A result left untouched reports failure, carries no holder and asks for no reinit. Callers
     * must check getExtHolder for null before applying changes.
     */
    public OperationResult() {
        state = SuccessState.NOT_SUCCESSFUL;
        extHolder = null;
        requiresServiceReinit = false;
    }

    public SuccessState getState() {
        return state;
    }

    public void setState(SuccessState state) {
        this.state = state;
    }

    public BaseExtConfigHolder getExtHolder() {
        return extHolder;
    }

    public void setExtHolder(BaseExtConfigHolder extHolder) {
        this.extHolder = extHolder;
    }
    
    public boolean requiresServiceReinit() {
        return requiresServiceReinit;
    }
    
    public void setRequiresServiceReinit(boolean reinit) {
        requiresServiceReinit = reinit;
    }

}
