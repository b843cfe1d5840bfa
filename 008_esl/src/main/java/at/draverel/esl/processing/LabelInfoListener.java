package at.draverel.esl.processing;

import at.draverel.esl.persistence.record.LabelInfo;

import java.util.Collection;

/**
 * Listener interface to get notified about received label information (like at what time communication with selected
 * labels has succeeded)
 */
public interface LabelInfoListener {

    /**
     * Called when new label infos have been received.
     * 
     * @param localLabelInfos label infos received
     */
    public void receivedLabelInfos(Collection<LabelInfo> localLabelInfos);

}
