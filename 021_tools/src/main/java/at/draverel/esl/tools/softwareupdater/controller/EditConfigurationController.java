/*
 * Connects the configuration dialog to storage. Access point and server addresses are written to
 * and read from SoftwareUpdater.CONFIG_FILE through the XML serializer. The user name and password
 * are kept in the Java Preferences user tree under one node. A successful store makes the
 * SoftwareUpdater reload its configuration, and a store failure is logged and shown in an error
 * dialog. The controller also hands the shared UserInfoView to the view for its status messages.
 */
package at.draverel.esl.tools.softwareupdater.controller;

import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.gui.userinfo.UserInfoView;
import at.draverel.esl.tools.softwareupdater.SoftwareUpdater;
import at.draverel.esl.xml.ServiceAddressAndLabelXMLSerializer;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

public class EditConfigurationController {
    static ESLLogger logger = ESLLogger.getLogger(EditConfigurationController.class);

    private static final String ROOT_NODE_NAME = "welriLix Software Updater";
    private static final String USERNAME_NODE = "Username";
    private static final String PASSWORD_NODE = "Password";


    private SoftwareUpdater softwareUpdater;
    private ServiceAddressAndLabelXMLSerializer serializer;
    private final UserInfoView userInfoView;

    public EditConfigurationController(SoftwareUpdater softwareUpdater, ServiceAddressAndLabelXMLSerializer serializer, UserInfoView userInfoView) {
        this.softwareUpdater = softwareUpdater;
        this.serializer = serializer;
        this.userInfoView = userInfoView;
    }

    public void storeConfiguration(Map<String, Collection<ServiceAddress>> serviceAddresses) {

        try {
            serializer.storeServiceAddress(serviceAddresses, SoftwareUpdater.CONFIG_FILE);
            // The reload is skipped whenever the write throws, so the updater only reloads after
            // the file was written.
            softwareUpdater.reloadConfiguration();
        }
        catch (SerializeException exc) {
            logger.error("Error storing configuration");
            logger.logException(exc);
            JOptionPane.showMessageDialog(null, "Failed to store configuration", "Configuration Error", JOptionPane.ERROR_MESSAGE);

        }
    }

    public Map<String, Collection<ServiceAddress>> loadConfiguration() {
        File accesspointsPropertiesFilename = SoftwareUpdater.CONFIG_FILE;
        try {
            Map<String, Collection<ServiceAddress>> serviceAddresses = serializer.parseServiceAddresses(accesspointsPropertiesFilename);
            return serviceAddresses;
        }
        catch (Exception e) {
            logger.logExceptionIfDebugEnabled(e);
            return null;
        }
    }

    private Preferences getRootNode() {
        return Preferences.userRoot().node(ROOT_NODE_NAME);
    }

    /**
     * Returns null when no user name has been stored yet; getPassword behaves the same way.
     */
    public String getUser() {
        return getRootNode().get(USERNAME_NODE,null);
    }

    public String getPassword() {
        return getRootNode().get(PASSWORD_NODE,null);
    }

    public void storeCredentials(String username, String password) {
        Preferences rootNode = getRootNode();
        rootNode.put(USERNAME_NODE,username);
        rootNode.put(PASSWORD_NODE,password);
        try {
            // flush pushes both entries to the backing store right away. A failure is only logged,
            // so the values may stay unsaved without the user being told.
            rootNode.flush();
        } catch (BackingStoreException exc) {
            logger.warn("Problem storing the preferences for the application: %s",exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        }

    }

    public UserInfoView getUserInfoView() {
        return userInfoView;
    }
}
