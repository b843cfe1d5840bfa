package at.draverel.esl.server.provisioning.discovery;

import at.draverel.esl.persistence.record.AccessPointInfo;
import at.draverel.esl.server.provisioning.ControlledModule;
import at.draverel.esl.server.provisioning.SettingsReceiver;
import at.draverel.toolkit.Shutdownable;

import java.util.List;

/**
 * Module capable of discovering addresses for a specific AP model.
 *
 */
public interface DiscoveryModule extends ControlledModule, SettingsReceiver, Shutdownable {

    /**
     * Inits the discovery, determines the current operation mode:
     * If <param>searchOnTrigger</param> is set to <i>true</i>, this init
     * starts a thread that refreshes the currently available Access Points
     * on trigger of the {@link DiscoveryModule#search()} method.
     * Otherwise (<param>searchOnTrigger</param> is <i>false</i>), the
     * module also decides by the flag <param>inBackground</param> if
     * the search is done in the {@link DiscoveryModule#search()} method
     * or by searching in a permanent loop.
     *
     * @param searchOnTrigger set to true if the module should execute the search only if {@link DiscoveryModule#search()} is called
     * @param inBackground    set to true if the module should permanently try to update the discovered list of APs (if false, the search is executed only if ask by {@link DiscoveryModule#search()})
     */
    public void init(boolean searchOnTrigger, boolean inBackground);
    /**
     * @return gets the list of discovered APs
     */
    public List<AccessPointInfo> getDiscoveredAccessPoints();
    /**
     * @return the mode of the discovery (to be accessed after initialization or after a settings update)
     */
    public DiscoveryMode getMode();
    /**
     * Search for modules.<br>
     * If the discovery was initialized with <param>searchOnTrigger</param> being <i>true</i>, the operation is
     * executed by this call.
     * Otherwise, this method does not have an effect if <param>inBackground</param> was <i>true</i>.
     *
     * @return the search result, telling whether the search was successful and which access points were found
     */
    public SearchResult search();
}
