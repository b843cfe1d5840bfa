package at.draverel.toolkit.accesspoint.led;

import at.draverel.toolkit.led.LedBlinkingInterval;
import at.draverel.toolkit.led.LedStatus;
import at.draverel.toolkit.log.ESLLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.io.FileUtils;

/**
 * Drives LEDs through the Linux sysfs GPIO files. A pin is exported, set to output, and switched
 * by writing "1" or "0" to its value file. One worker thread runs the blink loop.
 */
public class LedGPIOController implements LedController {

    static ESLLogger logger = ESLLogger.getLogger(LedGPIOController.class);

    private static final File GPIO_EXPORT_FILE = new File("/sys/class/gpio/export");
    private static final File GPIO_UNEXPORT_FILE = new File("/sys/class/gpio/unexport");
    /**
     * The pin number is appended directly, so 17 gives "/sys/class/gpio/gpio17".
     */
    private static final String GPIO_DIRECTORY = "/sys/class/gpio/gpio";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<LedStatus.LedType, Integer> ledTypeToGPIO;

    /**
     * Written by the calling thread and read by the worker loop, which ends only when it is true.
     */
    private volatile boolean interrupted;

    private Future<?> future;

    /**
     * @param ledTypeToGPIO Map that resolves the GPIO for the {@link LedStatus.LedType}
     */
    public LedGPIOController(Map<LedStatus.LedType, Integer> ledTypeToGPIO) {
        // The map is kept as given. Every LedType later passed to execute must be in it.
        this.ledTypeToGPIO = ledTypeToGPIO;

        // Export failures are only logged, so construction succeeds and later writes to that pin
        // fail.
        for (Integer gpioNumber : ledTypeToGPIO.values()) {
            try {
                exportGPIO(gpioNumber);
            } catch (IOException exc) {
                logger.warn("Could not initialize GPIO %d", gpioNumber);
                logger.logExceptionIfDebugEnabled(exc);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(List<LedStatus> ledStates) {
        // The single worker runs one task at a time, so an earlier loop is stopped first. After
        // shutdownAll the executor rejects new tasks.
        setInterrupted(true);
        this.interrupted = false;
        future = executor.submit(new Runnable() {
            @Override
            public void run() {
                List<BlinkingLedStatus> blinkingLeds = new ArrayList<>();
                for (LedStatus status : ledStates) {
                    // BLINKING with interval OFF is shown as steady ON. Other states are written
                    // once, before the loop.
                    if (status.getLedState().equals(LedStatus.LedState.BLINKING)) {
                        if (status.getLedBlinkingInterval() == LedBlinkingInterval.OFF) {
                            handleLedStatus(new LedStatus(status.getLedType(), LedStatus.LedState.ON));
                        } else {
                            long blinkingInterval = status.getLedBlinkingInterval().getBlinkingInterval();
                            blinkingLeds.add(new BlinkingLedStatus(status, blinkingInterval));
                        }
                    } else {
                        handleLedStatus(status);
                    }
                }
                // Runs until the flag is set, even with no blinking LEDs, sleeping the SLOW
                // interval each round. An interrupt alone does not end it: it is logged and the
                // flag is rechecked.
                while (!interrupted) {
                    try {
                        // Each round writes the current states, picks the sleep and advances every
                        // timer, sleeps, then toggles LEDs whose period ran out.
                        for (BlinkingLedStatus status : blinkingLeds) {
                            handleLedStatus(status);
                        }
                        long sleepMillis = getSleepMillis(blinkingLeds);
                        Thread.sleep(sleepMillis);
                        setState(blinkingLeds, sleepMillis);
                    } catch (InterruptedException exc) {
                        logger.info("Interrupting LedGPIOController");
                    }
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void shutdownAll() {
        // The loop is stopped and awaited first, so the worker cannot write a value after a pin is
        // switched off or unexported.
        setInterrupted(true);
        executor.shutdownNow();
        logger.info("Unexport gpio");
        for (Integer gpioNumber : ledTypeToGPIO.values()) {
            try {
                // Only still-exported pins are touched. A failure on one pin is logged and the
                // rest continue.
                if (new File(String.format("%s%d", GPIO_DIRECTORY, gpioNumber)).exists()) {
                    off(gpioNumber);
                    unexportGPIO(gpioNumber);
                }
            } catch (IOException exc) {
                logger.warn("Could not shutdown GPIO %d", gpioNumber);
                logger.logExceptionIfDebugEnabled(exc);
            }
        }
    }

    /**
     * @param interrupted Interrupt task? (Blinking task gets terminated.)
     */
    public void setInterrupted(boolean interrupted) {
        logger.info("Set interrupted to %s", interrupted);
        this.interrupted = interrupted;
        // Blocks until the loop sees the flag and ends, at most one sleep round later. Passing
        // false only clears the flag and restarts nothing.
        if(future != null && interrupted) {
            try {
                future.get();
            } catch (InterruptedException ignore) {}
            catch (ExecutionException ignore) {}

            future.cancel(true);
        }
    }

    /**
     * Handles the status of the LED.
     *
     * @param ledStatus LED status whose status has to be handled
     */
    private void handleLedStatus(LedStatus ledStatus) {
        // A missing mapping throws NullPointerException on unboxing, outside the try, which ends
        // the worker loop.
        int gpioNumber = ledTypeToGPIO.get(ledStatus.getLedType());
        try {
            // BLINKING does nothing here. Write errors are logged and leave the LED unchanged.
            switch (ledStatus.getLedState()) {
                case ON:
                    on(gpioNumber);
                    break;
                case OFF:
                    off(gpioNumber);
                    break;
            }
        } catch (IOException exc) {
            logger.error("Could not change status of gpio %d", gpioNumber);
            logger.logExceptionIfDebugEnabled(exc);
        }
    }

    /**
     * @param blinkingLeds A list of the currently blinking states
     * @return The milliseconds the blinking thread should sleep
     */
    private long getSleepMillis(List<BlinkingLedStatus> blinkingLeds) {
        // Takes the shortest remaining time, capped at the SLOW interval, so the loop wakes at the
        // next toggle.
        long millis = LedBlinkingInterval.SLOW.getBlinkingInterval();
        for (BlinkingLedStatus status : blinkingLeds) {
            if (status.timeSettings.remainingMilliseconds < millis) {
                millis = status.timeSettings.remainingMilliseconds;
            }
        }
        for (BlinkingLedStatus status : blinkingLeds) {
            status.updateTimeSettings(millis);
        }
        return millis;
    }

    /**
     * Sets the new blinking state.
     *
     * @param blinkingStates        A list of the currently blinking states
     * @param minRemainingMillisecs The milliseconds to check for changes
     */
    private void setState(List<BlinkingLedStatus> blinkingStates, long minRemainingMillisecs) {
        for (BlinkingLedStatus status : blinkingStates) {
            status.updateState(minRemainingMillisecs);
        }
    }

    /**
     * The GPIO is enabled.
     *
     * @param gpioNumber The desired GPIO
     * @throws IOException If a writing access fails
     */
    private void on(int gpioNumber) throws IOException {
        setValue(gpioNumber, 1);
    }

    /**
     * The GPIO is disabled.
     *
     * @param gpioNumber The desired GPIO
     * @throws IOException If a writing access fails
     */
    private void off(int gpioNumber) throws IOException {
        setValue(gpioNumber, 0);
    }

    /**
     * Exports the GPIO.
     *
     * @param gpioNumber The GPIO that should be enabled
     * @throws IOException If a writing access fails
     */
    private void exportGPIO(int gpioNumber) throws IOException {
        logger.info("Initialize gpio %d", gpioNumber);

        String gpioDirectoryPath = String.format("%s%d", GPIO_DIRECTORY, gpioNumber);
        File gpioDirectionFile = new File(String.format("%s/direction", gpioDirectoryPath));
        File gpioValueFile = new File(String.format("%s/value", gpioDirectoryPath));

        // An already exported pin keeps its direction and value. Export must come first, because
        // the direction and value files appear only after it.
        if (!new File(gpioDirectoryPath).exists()) {
            FileUtils.writeStringToFile(GPIO_EXPORT_FILE, String.valueOf(gpioNumber), false);
            FileUtils.writeStringToFile(gpioDirectionFile, "out", false);
            FileUtils.writeStringToFile(gpioValueFile, "0", false);
        }
    }

    /**
     * Unexports the GPIO.
     *
     * @param gpioNumber The GPIO that should be disabled
     * @throws IOException If a writing access fails
     */
    private void unexportGPIO(int gpioNumber) throws IOException {
        logger.info("Unexport gpio %d", gpioNumber);

        // Writing the number here removes the gpioN directory.
        FileUtils.writeStringToFile(GPIO_UNEXPORT_FILE, String.valueOf(gpioNumber), false);
    }

    /**
     * Sets the GPIO value.
     *
     * @param gpioNumber The GPIO
     * @param value      The value that should be set
     * @throws IOException If a writing access fails
     */
    private void setValue(int gpioNumber, int value) throws IOException {
        String gpioDirectoryPath = String.format("%s%d", GPIO_DIRECTORY, gpioNumber);
        File gpioValueFile = new File(String.format("%s/value", gpioDirectoryPath));

        FileUtils.writeStringToFile(gpioValueFile, String.valueOf(value), false);
    }

    /**
     * Keeps track of the remaining blinking milliseconds.
     */
    private class TimeSettings {
        /** The milliseconds */
        private long milliseconds;
        /** The remaining milliseconds */
        private long remainingMilliseconds;
        /** The remaining milliseconds before */
        private long remainingMillisecondsBefore;

        /**
         * @param millis The milliseconds the status is blinking
         */
        private TimeSettings(long millis) {
            this.milliseconds = millis;
            this.remainingMilliseconds = millis;
        }

        /**
         * Updates the remaining time.
         *
         * @param millis The milliseconds
         */
        private void updateRemainingTime(long millis) {
            this.remainingMillisecondsBefore = remainingMilliseconds;
            // With period 300, advancing by 200 leaves 100. Advancing by 100 then reaches 0,
            // resets to 300 and keeps 100 as the earlier value. The LED that set the sleep always
            // reaches exactly 0.
            this.remainingMilliseconds = remainingMilliseconds - millis <= 0 ? milliseconds : remainingMilliseconds - millis;
        }
    }

    /**
     * Manages the currently blinking status.
     */
    private class BlinkingLedStatus extends LedStatus {

        private final TimeSettings timeSettings;

        /**
         * @param status The led status
         * @param millis The blinking milliseconds
         */
        private BlinkingLedStatus(LedStatus status, long millis) {
            super(status.getLedType(), LedStatus.LedState.ON);
            this.timeSettings = new TimeSettings(millis);
        }

        /**
         * Updates the current blinking led status.
         *
         * @param millis The milliseconds that should be past
         */
        private void updateState(long millis) {
            // Toggles when the time left before this round fit into the elapsed step. With periods
            // 300 and 200, and SLOW at least 300, toggles occur at 200, 300, 400 and 600 ms.
            if (timeSettings.remainingMillisecondsBefore <= millis) {
                switch (getLedState()) {
                    case ON:
                        setLedState(LedStatus.LedState.OFF);
                        break;
                    case OFF:
                        setLedState(LedStatus.LedState.ON);
                        break;
                }
            }
        }

        /**
         * Updates the time settings.
         *
         * @param millis The milliseconds
         */
        private void updateTimeSettings(long millis) {
            timeSettings.updateRemainingTime(millis);
        }
    }
}
