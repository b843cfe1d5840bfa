/*
 * Drives a sweep device over the serial link and keeps its signal-strength readings for a graph.
 * Frames with headers 0xA0, 0xA2 and 0xA4 go to a transmitter configuration and get replies as in
 * the standard handler. On the first sync-finished frame (0xAC), sendWiSpyCommand builds a 13-byte
 * sweep command from the configured frequencies and filter bandwidth and resets the frequency
 * axis, the maxima and the graph. Slot-end frames (0xAA, 0xAB) add the received bytes to
 * rssiValues. Each 0xAB frame ends one sweep: it folds that sweep into per-index maxima, updates
 * the graph and queues either another capture or the post-scan byte. getResult renders the graph,
 * or returns null before any command has been built.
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
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.TooManyListenersException;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SerialEventHandlerWiSpy extends SerialEventHandler implements Shutdownable, SerialPortEventListener {

    private final SerialConfiguration config;
    private final SerialTransmitterConfiguration transmitterConfiguration;

    private final UartReaderWiSpy uartReader;
    private final UartWriter uartWriter;

    /**
     * Readings of the current sweep, in arrival order, so that the index of each byte matches the
     * frequencies list and rssiMaxValues.
     */
    private Queue<Byte> rssiValues;
    private List<Byte> rssiMaxValues;
    private List<Double> frequencies;

    /**
     * Step count written into the command, and divisor of the frequency span; it also decides the
     * sweep mode in getFlags.
     */
    private final int FPRECALBUFFSIZE = 1024;
    private final int SWEEP_COMPLETE = 0x6F;
    private boolean sweepFast;

    private DrawGraph graph;

    private final SerialPort serialPort;

    /**
     * Starts true and is cleared by sendWiSpyCommand, so only the first 0xAC frame builds and
     * sends a command; later sync frames do nothing.
     */
    private boolean configIsValid;
    private int numSweepsLeft;

    public SerialEventHandlerWiSpy(SlotPipeline slotPipeline, SlotPipelineProcessing pipelineProcessing,
                                   AccessPoint accessPoint, String serialPortName, int baudRate, SerialConfiguration config)
            throws IOException, NoSuchPortException, PortInUseException, UnsupportedCommOperationException, TooManyListenersException {
        super(slotPipeline, pipelineProcessing, accessPoint, serialPortName, baudRate);
        this.config = config;

        serialPort = connect(serialPortName, baudRate);

        transmitterConfiguration = new SerialTransmitterConfigurationWiSpy(accessPoint);

        // Enable UART reader
        uartReader = new UartReaderWiSpy(serialPort.getInputStream(), this);
        uartReader.setDaemon(true);
        uartReader.setPriority(Thread.MAX_PRIORITY);

        // Enable UART writer
        uartWriter = new UartWriter(serialPort.getOutputStream(), outputframeQueue);
        uartWriter.setDaemon(true);
        uartWriter.setPriority(Thread.MAX_PRIORITY);

        rssiValues = new ConcurrentLinkedQueue<>();
        rssiMaxValues = new ArrayList<>();
        frequencies = new ArrayList<>();

        configIsValid = true;
        numSweepsLeft = 0;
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

        int header = inputStream.readByte();
        if (header == 0xA0) { // data init request
            UartDataInitRequest dataInit = UartDataInitRequest.parse(inputStream);
            transmitterConfiguration.receiveUartDataInit(dataInit, outputStream);
            // add the byte output array to the outputframeQueue
            byte[] replyData = byteOutputStream.toByteArray();
            UartLowlevelOutputFrame replyFrame = new UartLowlevelOutputFrame(replyData);
            outputframeQueue.addFrame(replyFrame);
        } else if (header == 0xA2) { // data request
            UartDataRequest data = UartDataRequest.parse(inputStream);
            transmitterConfiguration.receiveUartData(data, outputStream);
            // add the byte output array to the outputframeQueue
            byte[] replyData = byteOutputStream.toByteArray();
            UartLowlevelOutputFrame replyFrame = new UartLowlevelOutputFrame(replyData);
            outputframeQueue.addFrame(replyFrame);
        } else if (header == 0xA4) { // data finished request
            UartDataFinished finished = UartDataFinished.parse(inputStream);
            transmitterConfiguration.receiveUartFinished(finished, outputStream);
            // add the byte output array to the outputframeQueue
            byte[] replyData = byteOutputStream.toByteArray();
            UartLowlevelOutputFrame replyFrame = new UartLowlevelOutputFrame(replyData);
            outputframeQueue.addFrame(replyFrame);
        } else if (header == 0xAC) { // Sync Finished AC
            // The sweep count is reloaded only when the command is sent, and rssiValues is emptied
            // so the first sweep starts clean; no reply frame is queued for this header or for
            // 0xAE.
            if (configIsValid) {
                sendWiSpyCommand();
                numSweepsLeft = config.getNumberOfSweeps();
                rssiValues.clear();
            }
        } else if (header == 0xAE) { // prepare Packet AE

        } else if (header == 0xAA) { // Slot end AA (start without upload)
            // Bytes equal to SWEEP_COMPLETE are dropped, and every other byte of the frame is
            // treated as a reading.
            int b = 0;
            while ((b = inputStream.read()) != -1) {
                if (b != SWEEP_COMPLETE) {
                    rssiValues.add((byte) b);
                }
            }
        } else if (header == 0xAB) { // Slot end AB (finished with uploading, next one)
            int b = 0;
            while ((b = inputStream.read()) != -1) {
                if (b != SWEEP_COMPLETE) {
                    rssiValues.add((byte) b);
                }
            }
            // A value at each index is kept when it is larger than the stored one; the comparison
            // is on signed bytes. The first sweep after a command only copies, so later sweeps
            // must supply no more values than that one, or get() goes out of range.
            numSweepsLeft--;

            // update Results
            int index_rssiMaxValues = 0;
            if (rssiMaxValues.isEmpty()) {
                rssiMaxValues.addAll(rssiValues);
            } else {
                for (byte v : rssiValues) {
                    if (rssiMaxValues.get(index_rssiMaxValues) < v) {
                        rssiMaxValues.set(index_rssiMaxValues, v);
                    }
                    index_rssiMaxValues++;
                }
            }

            // Update Graph
            graph.updateGraphValues(rssiValues, rssiMaxValues);

            // While sweeps remain, the buffer is cleared for the next capture; after the last one
            // it is left filled.
            if (numSweepsLeft > 0) {
                rssiValues.clear();
                byte[] replyData = {0x4E}; // capture now
                UartLowlevelOutputFrame replyFrame = new UartLowlevelOutputFrame(replyData);
                outputframeQueue.addFrame(replyFrame);
            } else {
                byte[] replyData = {0x45}; // post scan
                UartLowlevelOutputFrame replyFrame = new UartLowlevelOutputFrame(replyData);
                outputframeQueue.addFrame(replyFrame);
            }
        }
    }

    /**
     * The 26 hex characters are the fixed 8-character prefix, 2 flag, 6 start-frequency, 4
     * step-count and 6 delta characters. Each field must fit its width so the total stays 26 and
     * converts to exactly 13 bytes.
     */
    private void sendWiSpyCommand() {
        byte[] replyData = new byte[13];

        String sfinal = "57535020";
        String numsteps = this.getNumFREQsteps();
        sfinal += this.getFlags(Integer.parseInt(numsteps, 16));
        sfinal += this.getFREQ();
        sfinal += numsteps;
        sfinal += this.getDeltaFREQ();

        frequencies = new ArrayList<>();
        rssiMaxValues.clear();
        // With 1024 steps, entry i is the start frequency plus i times the delta, so
        // frequencies[0] equals the start frequency.
        for (int i = 0; i < Integer.parseInt(numsteps, 16); i++) {
            frequencies.add(config.getStartFrequency() + (double) getDeltaFrequency() * i);
        }
        graph = new DrawGraph(frequencies, this.sweepFast);

        // convert the hex string into the command bytes
        for (int i = 0; i < replyData.length * 2; i += 2) {
            replyData[i / 2] = (byte) (Integer.parseInt(sfinal.substring(i, i+1), 16) * 16);
            replyData[i / 2] += (byte) Integer.parseInt(sfinal.substring(i+1, i + 2), 16);
        }

        configIsValid = false;
        UartLowlevelOutputFrame replyFrame = new UartLowlevelOutputFrame(replyData);
        outputframeQueue.addFrame(replyFrame);
    }

    private String getFREQ() {
        BigInteger startFreq = BigInteger.valueOf(config.getStartFrequency());
        startFreq = startFreq.multiply(BigInteger.valueOf(2).pow(16));
        // The frequency is multiplied by 65536 and divided by 26,000,000, rounding down:
        // 26,000,000 gives 65536, which is written as "010000".
        startFreq = startFreq.divide(BigInteger.valueOf(10).pow(6).multiply(BigInteger.valueOf(26)));
        String startFreqString = Integer.toHexString(startFreq.intValue());
        int l = startFreqString.length();
        for (int i = 0; i < 6 - l; i++) {
            startFreqString = "0" + startFreqString;
        }
        return startFreqString;
    }

    private long getDeltaFrequency() {
        long deltaFrequency;
        long l = config.getEndFrequency() - config.getStartFrequency();
        // Integer division: a span of 102,400,000 gives 100,000, and a remainder below 1024 is
        // dropped.
        deltaFrequency = l / FPRECALBUFFSIZE;
        return deltaFrequency;
    }

    private String getDeltaFREQ() {
        BigInteger deltaFreq = BigInteger.valueOf(getDeltaFrequency());
        // Same scaling as getFREQ: 100,000 times 65536 divided by 26,000,000 is 252, written as
        // "0000fc".
        deltaFreq = deltaFreq.multiply(BigInteger.valueOf(2).pow(16));
        deltaFreq = deltaFreq.divide(BigInteger.valueOf(10).pow(6).multiply(BigInteger.valueOf(26)));
        String deltaFreqString = Integer.toHexString(deltaFreq.intValue());
        int l = deltaFreqString.length();
        for (int i = 0; i < 6 - l; i++) {
            deltaFreqString = "0" + deltaFreqString;
        }
        return deltaFreqString;
    }

    private String getNumFREQsteps() {
        // 1024 is 0x400, padded to "0400".
        String numstepsString = Integer.toHexString(FPRECALBUFFSIZE);
        int l = numstepsString.length();
        for (int i = 0; i < 4 - l; i++) {
            numstepsString = "0" + numstepsString;
        }
        return numstepsString;
    }

    private String getFlags(int numsteps) {
        // Exponent goes in bits 6 to 7, mantissa in bits 4 to 5, and bit 0 selects the sweep mode.
        // Callers pass the 1024 from getNumFREQsteps, which is not above FPRECALBUFFSIZE, so the
        // fast bit is set. Example: exponent 1 and mantissa 2 give 0x40 | 0x20 | 0x01 = "61".
        int flags = config.getFilterBandwidth().getExponent() << 6; // exponent ... 2bits
        flags |= config.getFilterBandwidth().getMantissa() << 4; // mantissa 2 bits
        if (numsteps > FPRECALBUFFSIZE) {
            flags &= ~0x01; // Standard sweep
            this.sweepFast = false;
        } else {
            flags |= 0x01; // Fast sweep
            this.sweepFast = true;
        }
        String flagsString = Integer.toHexString(flags);
        int l = flagsString.length();
        for (int i = 0; i < 2 - l; i++) {
            flagsString = "0" + flagsString;
        }
        return flagsString;
    }

    @Override
    public BufferedImage getResult() {
        // The graph exists only after the first sweep command.
        if (this.graph == null) {
            return null;
        }
        this.graph.createGraph();
        BufferedImage tmpImage = null;
        tmpImage = this.graph.getGraph();
        return tmpImage;
    }

    @Override
    public void shutdown() {
        super.shutdown();
        uartReader.shutdown();
        uartWriter.shutdown();
        serialPort.close();
    }

}
