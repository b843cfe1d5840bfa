/*
 * Runs TCP access points under the generic access point controller, keeping them in a model keyed
 * by access point id. Each access point is built with the one TCPAPDispatcher created over that
 * model. The constructors store the settings and TLS configuration first and then call
 * initializeModelAndDispatch, which needs both. Adding creates an access point and registers it in
 * the model; removing shuts it down and drops it. setModel swaps in a new model by replacing the
 * dispatcher, and innerShutdown stops the dispatcher.
 */
package at.draverel.esl.accesspoint.controller.tcp;

import at.draverel.esl.accesspoint.TCPAccessPoint;
import at.draverel.esl.accesspoint.controller.AccessPointController;
import at.draverel.esl.accesspoint.controller.AccessPointModel;
import at.draverel.esl.accesspoint.controller.ThinAccessPointConfiguration;
import at.draverel.esl.accesspoint.tcp.TCPAccessPointSettings;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.extern.TCPTLSConfiguration;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.List;

public class TCPAccessPointController extends AccessPointController {

    private static ESLLogger logger = ESLLogger.getLogger(TCPAccessPointController.class);

    private AccessPointModel<TCPAccessPoint> model;
    private TCPAPDispatcher dispatcher;

    private TCPAccessPointSettings accessPointSettings;

    private TCPTLSConfiguration tcpTLSConfiguration;

    public TCPAccessPointController(boolean removeOnShutdown,
                                    TCPAccessPointSettings accessPointSettings, TCPTLSConfiguration tcpTLSConfiguration)
            throws InitializationException {
        super(removeOnShutdown, null);
        this.accessPointSettings = accessPointSettings;
        this.tcpTLSConfiguration = tcpTLSConfiguration;
        initializeModelAndDispatch();
    }

    public TCPAccessPointController(boolean removeOnShutdown, boolean ignoreAccessPointId,
                                    TCPAccessPointSettings accessPointSettings) throws InitializationException {
        // This path never sets the TLS configuration, so the dispatcher is built with a null one.
        super(removeOnShutdown, ignoreAccessPointId, null);
        this.accessPointSettings = accessPointSettings;
        initializeModelAndDispatch();
    }

    /**
     * Starts from an empty model; checked IO and security failures from the dispatcher are wrapped
     * in InitializationException, so construction fails as a whole.
     */
    @Override
    protected void initializeModelAndDispatch() throws InitializationException {
        model = new AccessPointModel<>();
        try {
            dispatcher = new TCPAPDispatcher(model, accessPointSettings, tcpTLSConfiguration);
        } catch (IOException ioe) {
            throw new InitializationException(ioe);
        } catch (GeneralSecurityException gse) {
            throw new InitializationException(gse);
        }
    }

    /**
     * The old dispatcher is shut down before the new one is built. If building fails, the old
     * model is kept and a dispatcher for it is built again.
     */
    public void setModel(AccessPointModel<TCPAccessPoint> model) throws InitializationException {
        dispatcher.shutdown();
        try {
            dispatcher = new TCPAPDispatcher(model, accessPointSettings, tcpTLSConfiguration);
        } catch (IOException ioe) {
            restoreDispatcher();
            throw new InitializationException(ioe);
        } catch (GeneralSecurityException gse) {
            restoreDispatcher();
            throw new InitializationException(gse);
        }
        // Assigned only after the new dispatcher exists, because restoreDispatcher reads
        // this.model and must still see the previous model on failure.
        this.model = model;
    }

    /**
     * If the rebuild fails too, the error is only logged and the field keeps the dispatcher
     * already shut down in setModel; the caller sees only the original InitializationException.
     */
    private void restoreDispatcher() {
        try {
            dispatcher = new TCPAPDispatcher(this.model, accessPointSettings, tcpTLSConfiguration);
        } catch (IOException | GeneralSecurityException e) {
            logger.info("Could not rebuild dispatcher: %s", e.toString());
        }
    }

    @Override
    protected void innerShutdown() {
        // The null check covers a shutdown before any dispatcher was assigned.
        if (dispatcher != null) {
            dispatcher.shutdown();
        }
    }

    /**
     * Each access point holds the dispatcher current at creation and always uses CHANNEL_0.
     */
    private TCPAccessPoint createTCPAccessPoint(ThinAccessPointConfiguration configuration)
            throws InitializationException {
        logger.debug("Starting TCP access point with configuration: %s", configuration.toString());
        TCPAccessPoint accessPoint = new TCPAccessPoint(dispatcher, configuration, WirelessChannel.CHANNEL_0,
                accessPointSettings);
        return accessPoint;
    }

    @Override
    protected void shutdownAccessPoint(Integer key) {
        // Keys that are not running are skipped silently; the model entry is dropped here only
        // when removeOnShutdown is set.
        if (model.isRunning(key)) {
            logger.info("Shutting down access point %d", key);
            TCPAccessPoint accessPoint = model.getAccessPoint(key);
            accessPoint.shutdown();

            if (removeOnShutdown) {
                model.removeAccessPoint(key);
            }
        }

    }

    @Override
    protected List<Integer> getAccessPointKeys() {
        // Answers with an empty list while no model has been assigned.
        if (model != null) {
            return model.getAccessPointKeys();
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public void addAccessPoint(ThinAccessPointConfiguration configuration) throws InitializationException {
        TCPAccessPoint tcpAccessPoint = createTCPAccessPoint(configuration);
        model.addAccessPoint(configuration.getAccessPointId(), tcpAccessPoint);
    }

    @Override
    public void removeAccessPoint(ThinAccessPointConfiguration configuration) {
        // Removal from the model follows whether or not the access point was running or
        // removeOnShutdown is set.
        shutdownAccessPoint(configuration.getAccessPointId());
        model.removeAccessPoint(configuration.getAccessPointId());
    }

    @Override
    public boolean isRunning(ThinAccessPointConfiguration configuration) {
        return model.isRunning(configuration);
    }

    public AccessPointModel<TCPAccessPoint> getModel() {
        return model;
    }
}
