/*
 * Lets label detail listeners be registered and unregistered.
 */
package at.draverel.esl.core;

public interface LabelDetailNotifier {

    public void registerLabelDetailListener(LabelDetailListener listener);

    public void unregisterLabelDetailListener(LabelDetailListener listener);

}
