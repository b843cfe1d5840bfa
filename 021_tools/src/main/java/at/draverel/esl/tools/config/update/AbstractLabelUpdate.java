/*
 * Holds the proceed-if-failed flag that label updates share, fixed at construction and returned by
 * IsProceedIfFailed.
 */
package at.draverel.esl.tools.config.update;

public abstract class AbstractLabelUpdate implements LabelUpdate {

    private final boolean proceedIfFailed;

    public AbstractLabelUpdate(boolean proceedIfFailed) {
        this.proceedIfFailed = proceedIfFailed;
    }

    @Override
    public boolean IsProceedIfFailed() {
        return proceedIfFailed;
    }
}
