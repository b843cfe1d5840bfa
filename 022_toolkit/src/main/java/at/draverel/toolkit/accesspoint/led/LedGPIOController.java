/*
 * Drives status LEDs through the Linux sysfs GPIO files, with one GPIO number per LED type. The
 * constructor exports each pin as an output set to 0. execute hands a list of LED states to a
 * single background thread, which writes steady ON and OFF states once and keeps toggling blinking
 * LEDs until the interrupted flag is set. setInterrupted is the shared stop path for execute and
 * shutdownAll; shutdownAll afterwards switches every exported pin off and unexports it.
 */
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

public class LedGPIOController implements LedController {
    static ESLLogger logger = ESLLogger.getLogger(LedGPIOController.class);

    private static final File GPIO_EXPORT_FILE = new File("/sys/class/gpio/export");
    private static final File GPIO_UNEXPORT_FILE = new File("/sys/class/gpio/unexport");
    private static final String GPIO_DIRECTORY = "/sys/class/gpio/gpio";

    /**
     * A single worker thread means at most one LED loop runs at a time; future holds the task it
     * was last given.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<LedStatus.LedType, Integer> ledTypeToGPIO;

    /**
     * Written from callers' threads and read by the loop on the worker thread, hence volatile.
     */
    private volatile boolean interrupted;

    private Future<?> future;

    public LedGPIOController(Map<LedStatus.LedType, Integer> ledTypeToGPIO) {
        this.ledTypeToGPIO = ledTypeToGPIO;

        // Export failures are logged per pin, so one bad GPIO does not stop the others from being
        // set up.
        for (Integer gpioNumber : ledTypeToGPIO.values()) {
            try {
                exportGPIO(gpioNumber);
            } catch (IOException exc) {
                logger.warn("Could not initialize GPIO %d", gpioNumber);
                logger.logExceptionIfDebugEnabled(exc);
            }
        }
    }

    @Override
    public void execute(final List<LedStatus> ledStates) {
        // Stops a loop still running from an earlier call, so the new states can be applied.
        setInterrupted(true);

        // Cleared only after setInterrupted has waited for the old task to return, so the old loop
        // has already seen the stop request.
        interrupted = false;

        future = executor.submit(new Runnable() {
            @Override
            public void run() {
                List<BlinkingLedStatus> blinkingLeds = new ArrayList<>();
                for (LedStatus status : ledStates) {
                    if (status.getLedState().equals(LedStatus.LedState.BLINKING)) {
                        // A blinking LED with the OFF interval never toggles, so it is lit
                        // steadily instead of entering the loop.
                        if (status.getLedBlinkingInterval() == LedBlinkingInterval.OFF) {
                            // set on
                            handleLedStatus(new LedStatus(status.getLedType(), LedStatus.LedState.ON));
                        } else {
                            long blinkingInterval = status.getLedBlinkingInterval().getBlinkingInterval();
                            // Blinking LEDs are copied into BlinkingLedStatus objects that start
                            // ON and carry their own countdown.
                            blinkingLeds.add(new LedGPIOController.BlinkingLedStatus(status, blinkingInterval));
                        }
                    } else {
                        // set state in case of {@code LedStatus.LedState.ON} or {@code LedStatus.LedState.OFF}
                        handleLedStatus(status);
                    }
                }

                // The loop keeps running even when no LED blinks, sleeping the SLOW interval each
                // round, so the task returns only once interrupted is true.
                while (!interrupted) {
                    try {
                        for (BlinkingLedStatus status : blinkingLeds) {
                            handleLedStatus(status);
                        }

                        // getSleepMillis both picks the sleep time and advances every countdown,
                        // so it must run once per round and before setState.
                        long sleepMillis = getSleepMillis(blinkingLeds);
                        Thread.sleep(sleepMillis);
                        // Toggles the LEDs whose countdown ran out; the new states are written at
                        // the top of the next round.
                        setState(blinkingLeds, sleepMillis);
                    } catch (InterruptedException exc) {
                        // An interrupted sleep is only logged; the loop re-checks the flag and
                        // goes on unless interrupted was set.
                        logger.info("Interrupting LedGPIOController");
                    }
                }
            }
        });
    }

    @Override
    public void shutdownAll() {
        // Waits for the running loop to finish before the pins are switched off, so the loop
        // cannot write a pin after it is turned off.
        setInterrupted(true);
        executor.shutdownNow();
        logger.info("Unexport gpio");
        for (Integer gpioNumber : ledTypeToGPIO.values()) {
            try {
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

    public void setInterrupted(boolean interrupted) {
        logger.info("Set interrupted to %s", interrupted);
        this.interrupted = interrupted;

        // future.get() blocks the caller until the worker's loop has seen the flag, which can take
        // up to one sleep round.
        if (future != null) {
            if (interrupted) {
                try {
                    future.get();
                } catch (InterruptedException | ExecutionException ignored) {
                }
                future.cancel(true);
            }
        }
    }

    private void handleLedStatus(LedStatus status) {
        // Unboxing the map value throws NullPointerException when the LED type has no GPIO
        // mapping.
        int gpioNumber = ledTypeToGPIO.get(status.getLedType());
        try {
            switch (status.getLedState()) {
                case ON:
                    on(gpioNumber);
                    break;
                case OFF:
                    off(gpioNumber);
                    break;
                default:
                    break;
            }
        } catch (IOException exc) {
            logger.error("Could not change status of gpio %d", gpioNumber);
            logger.logExceptionIfDebugEnabled(exc);
        }
    }

    private long getSleepMillis(List<LedGPIOController.BlinkingLedStatus> blinkingLeds) {
        // The SLOW interval caps the sleep time.
        long millis = LedBlinkingInterval.SLOW.getBlinkingInterval();

        for (LedGPIOController.BlinkingLedStatus status : blinkingLeds) {
            if (status.timeSettings.remainingMilliseconds < millis)
                millis = status.timeSettings.remainingMilliseconds;
        }

        // Each countdown is reduced by the chosen sleep. For intervals of 300 and 200 ms, with
        // SLOW at least 300: the first round sleeps 200, leaving 100 on the first LED and
        // resetting the second; the second round sleeps 100 and resets the first to 300. Each LED
        // therefore toggles once per its own interval.
        for (LedGPIOController.BlinkingLedStatus status : blinkingLeds) {
            status.updateTimeSettings(millis);
        }

        return millis;
    }

    private void setState(List<BlinkingLedStatus> blinkingStates, long minRemainingMillis) {
        for (BlinkingLedStatus status : blinkingStates) {
            status.updateState(minRemainingMillis);
        }
    }


    private void on(int gpioNumber) throws IOException {
        setValue(gpioNumber, 1);
    }

    private void off(int gpioNumber) throws IOException {
        setValue(gpioNumber, 0);
    }

    /**
     * Export the gpio as output and initialize its value to '0'
     *
     * @param gpioNumber An integer value which represents the sys gpio
     */
    private void exportGPIO(int gpioNumber) throws IOException {
        logger.info("Initialize gpio %d", gpioNumber);
        String gpioDirectoryPath = String.format("%s%d", GPIO_DIRECTORY, gpioNumber);

        File gpioDirectionFile = new File(String.format("%s/direction", gpioDirectoryPath));
        File gpioValueFile = new File(String.format("%s/value", gpioDirectoryPath));

        // A pin that is already exported keeps its current direction and value. Otherwise the
        // export write must come first, because the kernel creates the pin's directory, with its
        // direction and value files, in response to it.
        if (!new File(gpioDirectoryPath).exists()) {
            FileUtils.writeStringToFile(GPIO_EXPORT_FILE, String.valueOf(gpioNumber), false);
            FileUtils.writeStringToFile(gpioDirectionFile, "out", false);
            FileUtils.writeStringToFile(gpioValueFile, "0", false);
        }
    }

    /**
     * Unexport the gpio
     *
     * @param gpioNumber An integer value which represents the sys gpio
     */
    private void unexportGPIO(int gpioNumber) throws IOException {
        logger.info("Unexport gpio %d", gpioNumber);
        FileUtils.writeStringToFile(GPIO_UNEXPORT_FILE, String.valueOf(gpioNumber), false);
    }

    /**
     * Switch on/off the value which controls the gpio pin
     *
     * @param gpioNumber An integer value which represents the sys gpio
     * @param value      '0' for off and '1' for on
     * @throws IOException If anything with the gpio directory does not work as expected
     */
    private void setValue(int gpioNumber, int value) throws IOException {
        String gpioDirectoryPath = String.format("%s%d", GPIO_DIRECTORY, gpioNumber);
        File gpioValueFile = new File(String.format("%s/value", gpioDirectoryPath));

        FileUtils.writeStringToFile(gpioValueFile, String.valueOf(value), false);
    }

    /**
     * Its inherited state is the next value to write, flipped by updateState, while timeSettings
     * counts down to the next flip.
     */
    private class BlinkingLedStatus extends LedStatus {
        private final LedGPIOController.TimeSettings timeSettings;

        private BlinkingLedStatus(LedStatus status, long millis) {
            super(status.getLedType(), LedState.ON);

            timeSettings = new LedGPIOController.TimeSettings(millis);
        }

        private void updateState(long millis) {
            // remainingMillisecondsBefore is the countdown before the last sleep; if the sleep
            // covered it, the period is over and the LED flips.
            if (timeSettings.remainingMillisecondsBefore <= millis) {
                switch (getLedState()) {
                    case ON:
                        setLedState(LedState.OFF);
                        break;
                    case OFF:
                        setLedState(LedState.ON);
                        break;
                    default:
                        break;
                }
            }
        }

        private void updateTimeSettings(long millis) {
            timeSettings.updateRemainingTime(millis);
        }
    }

    /**
     * milliseconds is the full blink period and remainingMilliseconds the time left in it.
     * remainingMillisecondsBefore keeps the time left before the latest update, because a reset
     * hides whether the period just expired.
     */
    private class TimeSettings {
        private long milliseconds;
        private long remainingMillisecondsBefore;
        private long remainingMilliseconds;

        private TimeSettings(long millis) {
            this.milliseconds = millis;
            this.remainingMilliseconds = millis;
        }

        private void updateRemainingTime(long millis) {
            remainingMillisecondsBefore = remainingMilliseconds;

            // A countdown that reaches zero or below restarts at the full period instead of going
            // negative.
            if (remainingMilliseconds - millis <= 0) {
                remainingMilliseconds = milliseconds;
            } else {
                remainingMilliseconds -= millis;
            }
        }

    }

}
