/*
 * Holds two flags about the latest update, whether it succeeded and whether it needs a reinit.
 * Both are false after construction and after clear, so one instance can be reused across updates.
 */
package at.draverel.esl.server.provisioning.situation;

public class TemporaryContext {

    private boolean wasUpdateSuccessful;
    private boolean updateRequiresReinit;

    public TemporaryContext(){
        // Shares clear so the initial values match a reset.
        clear();
    }

    public void clear(){
        wasUpdateSuccessful = false;
        updateRequiresReinit = false;
    }

    public void updateSuccessful(boolean success){
        this.wasUpdateSuccessful = success;
    }

    public boolean wasUpdateSuccessful(){
        return this.wasUpdateSuccessful;
    }

    public boolean updateRequiresReinit() {
        return updateRequiresReinit;
    }

    public void setUpdateRequiresReinit(boolean updateRequiresReinit) {
        this.updateRequiresReinit = updateRequiresReinit;
    }
}
