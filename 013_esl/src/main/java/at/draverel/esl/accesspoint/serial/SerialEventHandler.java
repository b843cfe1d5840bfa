/*
 * Base for serial handlers: builds the SerialWirelessTransmitter and a one-frame output queue, and
 * offers connect to open and configure a port with this object as its event listener. Subclasses
 * supply start, frame processing and a result image. Port error events are only logged, and
 * shutdown stops only the transmitter.
 */
package at.draverel.esl.accesspoint.serial;

import at.draverel.esl.accesspoint.AccessPoint;
import at.draverel.esl.accesspoint.SlotPipelineProcessing;
import at.draverel.esl.accesspoint.taskqueue.SlotPipeline;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.log.ESLLogger;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.TooManyListenersException;

public abstract class SerialEventHandler implements Shutdownable, SerialPortEventListener {
    static ESLLogger logger = ESLLogger.getLogger(SerialEventHandler.class);

    /**
     * Milliseconds that CommPortIdentifier.open waits for another owner to release the port.
     */
    private static final int OPEN_PORT_TIMEOUT = 2000;

    public static final String SERIAL_RECEIVE_THRESHOLD = "serial.receivethreshold";
    public static final String SERIAL_DISABLE_RECEIVE_TIMEOUT = "serial.receivetimeout";

    protected final SerialWirelessTransmitter wirelessTransmitter;
    protected final FrameQueue outputframeQueue = new FrameQueue();

    public SerialEventHandler(SlotPipeline slotPipeline,
                              SlotPipelineProcessing slotPipelineProcessing,
                              AccessPoint accessPoint,
                              String portName,
                              int baudRate)
            throws IOException,
            NoSuchPortException, PortInUseException, UnsupportedCommOperationException,
            TooManyListenersException {
        // The port name and baud rate are not used here; the port is opened only by connect.
        wirelessTransmitter = new SerialWirelessTransmitter(slotPipeline, slotPipelineProcessing, accessPoint);
    }

    public abstract void start();

    protected SerialPort connect(String portName, int baudRate)
            throws IOException,
            NoSuchPortException, PortInUseException, UnsupportedCommOperationException,
            TooManyListenersException
    {
        // Throws NoSuchPortException when the name is unknown.
        final CommPortIdentifier portIdentifier = CommPortIdentifier.getPortIdentifier(portName);

        // The class name is the owner name; PortInUseException follows if the port stays held past
        // the timeout.
        final CommPort commPort =
                portIdentifier.open(getClass().getName(), OPEN_PORT_TIMEOUT);
        final SerialPort serialPort = (SerialPort) commPort;

        // Fixed at 8 data bits, 1 stop bit, no parity and no flow control; only the baud rate
        // varies.
        serialPort.setSerialPortParams(baudRate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
        serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
        // RXTX allows one listener per port, so a second addEventListener throws
        // TooManyListenersException; the notify calls route error events to serialEvent.
        serialPort.addEventListener(this);
        serialPort.notifyOnFramingError(true);
        serialPort.notifyOnOverrunError(true);
        serialPort.notifyOnBreakInterrupt(true);

        return serialPort;
    }

    public void serialEvent(final SerialPortEvent event) {
        // Data-available and other event types fall through unlogged unless a subclass overrides
        // this.
        if (event.getEventType() == SerialPortEvent.FE) {
            logger.info("Event: Framing error");
        } else if (event.getEventType() == SerialPortEvent.OE) {
            logger.info("Event: Overrun error");
        } else if (event.getEventType() == SerialPortEvent.BI) {
            logger.info("Event: Break interrupt");
        }
    }

    public abstract BufferedImage getResult();
    public abstract void processFrame(UartLowlevelFrame frame) throws Exception;

    /**
     * Only the transmitter is stopped; no port is closed here.
     */
    @Override
    public void shutdown() {
        wirelessTransmitter.shutdown();
        logger.info("Wireless transmitter terminated");
    }
}
