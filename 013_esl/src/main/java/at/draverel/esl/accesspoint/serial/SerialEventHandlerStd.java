/*
 * Links an access point to a serial port, with two daemon threads doing the port I/O: a reader
 * that feeds frames to this handler and a writer that drains outputframeQueue. The constructor
 * opens and configures the port and creates both threads, but start() must be called before they
 * run. processFrame reads one header byte and hands the rest of the frame to the wireless
 * transmitter (slot requests) or to the transmitter configuration (data init, data, extended and
 * finished requests). Each handler writes its reply into an in-memory buffer, which is then queued
 * for the writer. shutdown stops the base handler, both threads and then the port.
 */
package at.draverel.esl.accesspoint.serial;

import at.draverel.esl.accesspoint.AccessPoint;
import at.draverel.esl.accesspoint.SlotPipelineProcessing;
import at.draverel.esl.accesspoint.taskqueue.SlotPipeline;
import at.draverel.toolkit.Shutdownable;

import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.TooManyListenersException;

public class SerialEventHandlerStd extends SerialEventHandler implements Shutdownable, SerialPortEventListener {

	private final UartReader uartReader;
	private final UartWriter uartWriter;

    private final SerialTransmitterConfiguration transmitterConfiguration;
    private final SerialPort serialPort;

	public SerialEventHandlerStd(SlotPipeline slotPipeline, SlotPipelineProcessing pipelineProcessing,
                              AccessPoint accessPoint, String serialPortName, int baudRate)
			throws IOException, NoSuchPortException, PortInUseException, UnsupportedCommOperationException, TooManyListenersException {
        super(slotPipeline, pipelineProcessing, accessPoint, serialPortName, baudRate);
        serialPort = connect(serialPortName, baudRate);
        // The port is already open here, so any exception before the flag is set, such as a
        // NumberFormatException from the threshold property, makes the finally block close the
        // port before the exception propagates.
        boolean initialized = false;
        try {

        // Optionally disable receive timeout on serial port
        String disableReceiveTimeoutProperty = System.getProperty("serial.receivetimeout");
        // Optionally enable receive threshold on serial port
        String enableReceiveThresholdProperty = System.getProperty("serial.receivethreshold");
        // Boolean.valueOf is true only for "true" in any case, so a value such as "yes" or "1"
        // leaves the receive timeout enabled.
        if (disableReceiveTimeoutProperty != null && !disableReceiveTimeoutProperty.isEmpty() && Boolean.valueOf(disableReceiveTimeoutProperty)) {
            serialPort.disableReceiveTimeout();
        }
        if (enableReceiveThresholdProperty != null && !enableReceiveThresholdProperty.isEmpty()) {
            // The property must be a decimal integer; "abc" throws NumberFormatException, which
            // aborts construction and closes the port.
            serialPort.enableReceiveThreshold(Integer.valueOf(enableReceiveThresholdProperty));
        }

        transmitterConfiguration = new SerialTransmitterConfiguration(accessPoint);

        // Enable UART reader
        uartReader = new UartReader(serialPort.getInputStream(), this);
        uartReader.setName(String.format("UartReader - %s", accessPoint.getName()));
        uartReader.setDaemon(true);
        uartReader.setPriority(Thread.MAX_PRIORITY);

        // Enable UART writer
        uartWriter = new UartWriter(serialPort.getOutputStream(), outputframeQueue);
        uartWriter.setName(String.format("UartWriter - %s", accessPoint.getName()));
        uartWriter.setDaemon(true);
        uartWriter.setPriority(Thread.MAX_PRIORITY);
        initialized = true;
        } finally {
            if (!initialized) {
                serialPort.close();
            }
        }
	}

	/**
	 * Starts the uartReader and uartWriter threads
	 */
	@Override
	public void start() {
		uartReader.start();
		uartWriter.start();
	}

	/**
	 * Process Frame and queue the answer for the serial port
	 */
	@Override
	public void processFrame(UartLowlevelFrame frame) throws Exception {

        FrameInputStream inputStream = new FrameInputStream(frame.getStream());
        // create a new ByteArrayOutputStream to store the reply bytes
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream(477);
        FrameOutputStream outputStream = new FrameOutputStream(byteOutputStream);

        // The header is compared against values above 0x7F, so readByte must return the byte
        // unsigned (0 to 255) for any branch to match.
        int header = inputStream.readByte();
        if (header == 0xAE) { // reading normal request
            UartSlotRequest slotRequest = new UartSlotRequest(inputStream);
            UartSlotReply slotReply = new UartSlotReply(outputStream);
            // need to prepare here the normal request, so that outputStream is set properly
            wirelessTransmitter.receiveNextSlot(slotRequest, slotReply, true);
        } else if (header == 0xA0) { // data init request
            UartDataInitRequest dataInit = UartDataInitRequest.parse(inputStream);
            transmitterConfiguration.receiveUartDataInit(dataInit, outputStream);
        } else if (header == 0xA2) { // data request
            UartDataRequest data = UartDataRequest.parse(inputStream);
            transmitterConfiguration.receiveUartData(data, outputStream);
        } else if (header == 0xA6) { // extended data init request
            UartExtendedDataInitRequest dataInit = UartExtendedDataInitRequest.parse(inputStream);
            transmitterConfiguration.receiveExtendedUartDataInit(dataInit, outputStream);
        } else if (header == 0xA8) { // extended data request
            UartExtendedDataRequest data = UartExtendedDataRequest.parse(inputStream);
            transmitterConfiguration.receiveExtendedUartData(data, outputStream);
        } else if (header == 0xA4) { // data finished request
            UartDataFinished finished = UartDataFinished.parse(inputStream);
            transmitterConfiguration.receiveUartFinished(finished, outputStream);
        }

        // add the byte output array to the outputframeQueue
        byte[] replyData = byteOutputStream.toByteArray();
        UartLowlevelOutputFrame replyFrame = new UartLowlevelOutputFrame(replyData);
        outputframeQueue.addFrame(replyFrame);
	}

    @Override
    public BufferedImage getResult() {
        // This handler produces no image.
        return null;
    }

    @Override
    public void shutdown() {
        // Threads are stopped before the port is closed, so they do not outlive their streams.
        super.shutdown();
        uartReader.shutdown();
        uartWriter.shutdown();
        serialPort.close();
    }

}
