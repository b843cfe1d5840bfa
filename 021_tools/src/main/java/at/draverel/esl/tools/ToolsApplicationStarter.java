/*
 * Registers this module's tool applications under short names, each with a description, and hands
 * both maps to ApplicationStarter together with the command-line arguments. The static block fills
 * the maps when the class is loaded, so they are complete before main runs. The logger is
 * initialised first in that block.
 */
package at.draverel.esl.tools;

import at.draverel.esl.gui.ApplicationStarter;
import at.draverel.esl.tools.config.LabelServiceUtility;
import at.draverel.esl.tools.db.DatabaseConnectorConfigurationGUI;
import at.draverel.esl.tools.image.ImageSerializerGUI;
import at.draverel.esl.tools.licensing.ShowLicenseContent;
import at.draverel.esl.tools.logger.RemoteLoggerGUI;
import at.draverel.esl.tools.softwareupdater.SoftwareUpdater;
import at.draverel.esl.tools.systemserial.SystemSerialDebug;
import at.draverel.toolkit.log.ESLLogger;

import java.util.HashMap;
import java.util.Map;

public class ToolsApplicationStarter {
    /**
     * Maps each name to its tool class. Every key here must also appear in descriptions, since
     * both maps are filled in pairs under the same name.
     */
    private static Map<String, Class<?>> applications = new HashMap<String, Class<?>>();
    private static Map<String, String> descriptions = new HashMap<String, String>();
    
    static {
        ESLLogger.initLogger(true);
        
        applications.put("LabelServiceUtility", LabelServiceUtility.class);
        descriptions.put("LabelServiceUtility", "A tool for triggering updates and querying information for labels");
        
        applications.put("SoftwareUpdater", SoftwareUpdater.class);
        descriptions.put("SoftwareUpdater", "Tool for distributing software updates to several access points");
        
        applications.put("RemoteLoggerGUI", RemoteLoggerGUI.class);
        // This description is split into two lines with an HTML break tag, so it is meant for a
        // component that renders HTML.
        descriptions.put("RemoteLoggerGUI", "This application receives log messages from the access point" +
        		"<br/>" +
        		"(if enabled and configured on the access point)");
        
        applications.put("ImageSerializerGUI", ImageSerializerGUI.class);
        descriptions.put("ImageSerializerGUI", "A Base64 to image and image to Base64 conversion tool");
        
        applications.put("DatabaseConnectorConfigurationGUI", DatabaseConnectorConfigurationGUI.class);
        descriptions.put("DatabaseConnectorConfigurationGUI", "A tool to configure a local ESL server's database plugin.");
        
        applications.put("SystemSerialDebug", SystemSerialDebug.class);
        descriptions.put("SystemSerialDebug", "Shows debug information for the system serial generation.");
        
        applications.put("ShowLicenseContent", ShowLicenseContent.class);
        descriptions.put("ShowLicenseContent", "Shows the content of licence files.");
    }
    
    public static void main(String[] args) {
        // After startup all work is left to ApplicationStarter; this class supplies only the
        // title, the two name-keyed maps and the raw arguments.
        new ApplicationStarter("Tools Application Starter", applications, descriptions, args);
    }
}
