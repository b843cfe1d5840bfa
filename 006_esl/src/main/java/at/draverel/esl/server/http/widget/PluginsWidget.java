/*
 * Lists each activated level-one connector that is not one of the built-in service or debug
 * classes, labelled with the highest connector level it implements, and shows their number in the
 * title. reload rebuilds the fields and recounts them; the title shows 0 until the first reload.
 */
package at.draverel.esl.server.http.widget;

import at.draverel.esl.custom.level1.Level1Connector;
import at.draverel.esl.custom.level2.Level2Connector;
import at.draverel.esl.custom.level3.Level3Connector;
import at.draverel.esl.server.Level1Server;
import at.draverel.toolkit.log.ESLLogger;

import java.util.Collection;

public class PluginsWidget extends TextBasedWidget {

    static ESLLogger logger = ESLLogger.getLogger(PluginsWidget.class);

    private static final String WIDGET_ID = "plugins";

    private final Level1Server level1;

    private int pluginCount;

    public PluginsWidget(Level1Server level1) {
        super(WIDGET_ID);
        this.level1 = level1;
    }

    @Override
    public void reload() {
        clearFields();
        Collection<Class<? extends Level1Connector>> connectors = level1.getActivatedConnectors();
        pluginCount = 0;
        for (Class<? extends Level1Connector> connector : connectors) {
            // Exclusion goes by simple class name: an exact match for the three implementation
            // classes and a substring match for webservice and debug-window classes. A plugin
            // whose name contains either fragment is hidden as well.
            if (connector.getSimpleName().equals("Level1Implementation")
                    || connector.getSimpleName().equals("Level2Implementation")
                    || connector.getSimpleName().equals("Level3Implementation")
                    || connector.getSimpleName().contains("WebserviceLevel")
                    || connector.getSimpleName().contains("ServiceDebugWindow")) {
                continue;
            }
            String level;
            // Level 3 is tested before Level 2, so a connector implementing both is reported as
            // Level 3; anything else counts as Level 1.
            if (Level3Connector.class.isAssignableFrom(connector)) {
                level = "Level 3";
            } else if (Level2Connector.class.isAssignableFrom(connector)) {
                level = "Level 2";
            } else {
                level = "Level 1";
            }
            addField(connector.getSimpleName(), level);
        }
        pluginCount = this.getFieldCount();
    }

    @Override
    public String getWidgetTitle() {
        return String.format("%d Plugin(s) Active", pluginCount);
    }
}
