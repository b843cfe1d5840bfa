package at.draverel.esl.processing;

/**
 * An interface for notifying clients about changes made to label configs. All registered {@link ConfigChangeListener}
 * will be notified.
 */
public interface ConfigChangeNotifier {
    
    /**
     * Registered listeners are told about label config and access point config changes.
     */
    void registerConfigChangeListener(ConfigChangeListener configChangeListener);
    
    /**
     * Removes a listener added through registerConfigChangeListener.
     */
    void unregisterConfigChangeListener(ConfigChangeListener configChangeListener);
    
}
