/*
 * Owns the serial event handler and restarts it when the serial configuration changes: a
 * WiSpy-enabled configuration gets SerialEventHandlerWiSpy and any other gets
 * SerialEventHandlerStd. In simulated mode no handler is created, so getImage returns null.
 * Construction starts a handler for the default configuration, and setSerialConfiguration swaps it
 * under the object lock. The serialConfiguration field must be set before a start, because the
 * WiSpy path reads the field rather than the argument.
 */
package at.draverel.esl.accesspoint.serial;

import at.draverel.esl.accesspoint.AccessPoint;
import at.draverel.esl.accesspoint.SlotPipelineProcessing;
import at.draverel.esl.accesspoint.taskqueue.SlotPipeline;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Shutdownable;

import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.UnsupportedCommOperationException;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.TooManyListenersException;

public class SerialConfigurationManager implements Shutdownable {

    private final SlotPipeline slotPipeline;
    private final SlotPipelineProcessing slotPipelineProcessing;
    private final AccessPoint accessPoint;

    private final String serialPortName;
    private final int baudRate;
    private final boolean simulated;

    private SerialConfiguration serialConfiguration;
    /**
     * Null when simulated, after a failed start, or while a restart is in progress.
     */
    private SerialEventHandler serialEventHandler;

    public SerialConfigurationManager(SlotPipeline slotPipeline,
                                      SlotPipelineProcessing slotPipelineProcessing,
                                      AccessPoint accessPoint,
                                      String serialPortName,
                                      int baudRate,
                                      boolean simulated) throws InitializationException {
        this.slotPipeline = slotPipeline;
        this.slotPipelineProcessing = slotPipelineProcessing;
        this.accessPoint = accessPoint;
        this.serialPortName = serialPortName;
        this.baudRate = baudRate;
        this.simulated = simulated;

        // The default configuration has WiSpy off, so the constructor opens the standard handler;
        // any failure becomes an InitializationException.
        this.serialConfiguration = new SerialConfiguration();
        try {
            startSerialEventHandler(serialConfiguration);
        } catch (Exception exc) {
            throw new InitializationException(exc);
        }
    }

    private void initAndStartSerialEventHandler()
            throws IOException,
            NoSuchPortException, PortInUseException, UnsupportedCommOperationException,
            TooManyListenersException {
        // The guard makes this a no-op in simulated mode or when a handler already exists, which
        // is why startSerialEventHandler clears the field first.
        if (!simulated && serialEventHandler == null) {
            // start serial port communication
            serialEventHandler =
                    new SerialEventHandlerStd(
                            slotPipeline,
                            slotPipelineProcessing,
                            accessPoint,
                            serialPortName,
                            baudRate);
            serialEventHandler.start();
        }
    }

    private void initAndStartSerialEventHandlerWiSpy()
            throws IOException,
            NoSuchPortException, PortInUseException, UnsupportedCommOperationException,
            TooManyListenersException {
        // Reads the serialConfiguration field, not the caller's argument, so the field must
        // already hold the new value.
        if (!simulated && serialEventHandler == null) {
            // start serial port communication
            serialEventHandler =
                    new SerialEventHandlerWiSpy(
                            slotPipeline,
                            slotPipelineProcessing,
                            accessPoint,
                            serialPortName,
                            baudRate,
                            serialConfiguration);
            serialEventHandler.start();
        }
    }

    private void startSerialEventHandler(SerialConfiguration serialConfiguration) throws InitializationException {
        // Stops and forgets the old handler so the init guards let a new one be created.
        if (serialEventHandler != null) {
            serialEventHandler.shutdown();
            serialEventHandler = null;
        }
        // Only the enabled flag picks the handler type; frequencies and sweeps are passed to the
        // WiSpy handler alone.
        if (serialConfiguration.isWiSpyEnabled()) {
            try {
                initAndStartSerialEventHandlerWiSpy();
            } catch (Exception exc) {
                throw new InitializationException(exc, "Could not start serial event handler", new Object[0]);
            }
        } else {
            try {
                initAndStartSerialEventHandler();
            } catch (Exception exc) {
                throw new InitializationException(exc, "Could not start serial event handler", new Object[0]);
            }
        }
    }

    @Override
    public void shutdown()
    {
        // The handler reference is kept, so getImage still reaches the handler after shutdown.
        if (serialEventHandler != null)
        {
            serialEventHandler.shutdown();
        }
    }

    /**
     * Null when no handler exists, for example in simulated mode.
     */
    public synchronized BufferedImage getImage()
    {
        return serialEventHandler != null ? serialEventHandler.getResult() : null;
    }

    public synchronized SerialConfiguration getSerialConfiguration()
    {
        return serialConfiguration;
    }

    /**
     * Returns true when a restart was attempted and succeeded; returns false when the
     * configuration was equal and a handler was already running or the manager is simulated.
     */
    public synchronized boolean setSerialConfiguration(SerialConfiguration serialConfiguration) throws InitializationException
    {
        // An equal configuration leaves the running handler untouched and returns false. After a
        // failed start no handler runs, so the configuration is started again.
        if (!this.serialConfiguration.equals(serialConfiguration) || (!simulated && serialEventHandler == null))
        {
            // Assigned before starting so the WiSpy handler is built with the new values; if the
            // start fails, the new configuration stays stored with no handler running.
            this.serialConfiguration = serialConfiguration;
            shutdown();
            try {
                startSerialEventHandler(serialConfiguration);
            } catch (InitializationException exc) {
                throw new InitializationException("Could not start serial event handler", new Object[]{exc});
            }
            return true;
        }
        else
        {
            return false;
        }
    }
}
