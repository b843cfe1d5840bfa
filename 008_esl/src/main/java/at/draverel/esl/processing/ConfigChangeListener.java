package at.draverel.esl.processing;

import at.draverel.esl.core.LabelId;

import java.util.List;

/**
 * An interface for notifying clients about changes made to label configs.
 */
public interface ConfigChangeListener {
    
    /**
     * Implementing classes might want to update internal buffered data as soon as config changes take place.
     * 
     * @param labelIds labels that has been changed
     */
    void labelConfigChanged(List<LabelId> labelIds);
    
    /**
     * If AP config is changed the labels might have to be updated as well. Let's manage this from here.
     */
    void accessPointConfigChanged();
    
}
