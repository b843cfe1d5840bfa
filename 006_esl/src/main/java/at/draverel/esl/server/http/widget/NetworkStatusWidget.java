/*
 * Lists each network interface in name order with the addresses configured on it, read fresh on
 * every reload. reload clears the fields, gathers the interface names and sorts them. For each
 * name it writes an N/A placeholder, followed by an address/subnet-mask field for each adapter
 * property whose adapter name matches. Load failures are logged as warnings instead of being
 * thrown, so the widget then shows whatever was added before the failure.
 */
package at.draverel.esl.server.http.widget;

import at.draverel.esl.admin.platform.NetworkProperty;
import at.draverel.esl.network.NetworkStatus;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.NetworkUtils;
import at.draverel.toolkit.log.ESLLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NetworkStatusWidget extends TextBasedWidget {

    static ESLLogger logger = ESLLogger.getLogger(NetworkStatusWidget.class);

    private static final String WIDGET_ID = "network-status";

    private static final String WIDGET_TITLE = "Network Status";

    public NetworkStatusWidget() {
        super(WIDGET_ID);
    }

    @Override
    public void reload() {
        clearFields();
        try {
            NetworkStatus networkStatus = new NetworkStatus();
            List<String> interfaceNames = new ArrayList<String>(NetworkUtils.listInterfaceNames(true));
            // Plain String.compareTo ordering is case-sensitive, so e.g. "Wlan0" sorts before
            // "eth0".
            Collections.sort(interfaceNames, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareTo(o2);
                }
            });
            for (String interfaceName : interfaceNames) {
                addField(interfaceName, "N/A");
                // The property list is scanned in full for each interface name.
                for (NetworkProperty networkProperty : networkStatus.getNetworkProperties()) {
                    if (networkProperty.getAdapterName().equals(interfaceName)) {
                        addField(interfaceName, String.format("%s/%s", networkProperty.getAddress(), networkProperty.getSubnetMask()));
                    }
                }
            }
        } catch (IOException exc) {
            logger.warn("Could not load network status: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        } catch (InitializationException exc) {
            logger.warn("Could not load network status: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        }
    }


    @Override
    public String getWidgetTitle() {
        return WIDGET_TITLE;
    }
}
