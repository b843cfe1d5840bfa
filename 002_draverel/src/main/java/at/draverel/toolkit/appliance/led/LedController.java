/*
 * Runs a background thread that every 250 ms evaluates the condition registered for each LED and
 * passes the resulting top and bottom states to Led in one update. Conditions must be registered
 * before start, which also installs a shutdown hook. Shutdown sets a flag and interrupts the
 * thread, whose loop then ends and switches both LEDs off.
 */
package at.draverel.toolkit.appliance.led;

import at.draverel.Pair;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.ShutdownableShutdownHook;
import at.draverel.toolkit.log.ESLLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Class to manage the top and bottom led
 */
public class LedController implements Shutdownable, Runnable {

    private static final long LED_INTERVAL_MILLIS = 250l;

    public enum IlluminationType {
        ON_OFF,
        BLINKING
    }

    static ESLLogger logger = ESLLogger.getLogger(LedController.class);

    private boolean shutdownRequested = false;
    private Object shutdownLock = new Object();

    /**
     * Holds at most one illumination type and condition per LED; it is written only before the
     * thread starts and only read by the thread afterwards.
     */
    private final Map<LedType, Pair<IlluminationType, LedCondition>> ledConfiguration = new HashMap<>(LedType.values().length);

    private Thread thread;

    /**
     * Registers an led selector for the specified led.
     * @param led
     * @param condition
     * @throws IOException if the led is already bound
     */
    public void registerLedCondition(LedType led, IlluminationType illuminationType, LedCondition condition) throws IOException {
        // After start, registrations are silently ignored; before it, a second registration for
        // the same LED throws.
        if (thread == null) {
            if (ledConfiguration.containsKey(led)) {
                throw new IOException(String.format("Led %s already in use", led.name()));
            }
            ledConfiguration.put(led, new Pair<IlluminationType, LedCondition>(illuminationType, condition));
        }
    }

    /**
     * Starts the led controller
     */
    public void start() {
        if (thread != null) {
            throw new RuntimeException("Led Controller already started");
        }
        Runtime.getRuntime().addShutdownHook(new ShutdownableShutdownHook(this));
        thread = new Thread(this, getClass().getName());
        thread.start();
    }

    @Override
    public void shutdown() {
        if(thread != null) {
            // The flag is set before the interrupt, so when the interrupted sleep sends run back
            // to its loop test, it sees the request and exits.
            synchronized (shutdownLock) {
                shutdownRequested = true;
                thread.interrupt();
            }
        }
    }

    private boolean isShutdownRequested() {
        synchronized (shutdownLock) {
            return shutdownRequested;
        }
    }

    /**
     * implementation of the led controllers led-calculations
     */
    @Override
    public void run() {
        while (!isShutdownRequested()) {
            try {
                // Null stands for an LED with no registered condition, which updateLedStatus
                // leaves unchanged.
                Led.LedStatus topStatus = null;
                Led.LedStatus bottomStatus = null;
                for (Map.Entry<LedType, Pair<IlluminationType, LedCondition>> entry : ledConfiguration.entrySet()) {
                    LedCondition condition = entry.getValue().getSecond();
                    final boolean conditionResult = condition.evalute();
                    Led.LedStatus newLedStatus = conditionResult ? Led.LedStatus.ON : Led.LedStatus.OFF;
                    // BLINKING flips the remembered state on each pass while the condition holds,
                    // giving roughly 250 ms on and 250 ms off; a false condition forces OFF.
                    if (entry.getValue().getFirst() == IlluminationType.BLINKING) {
                        if (conditionResult) {
                            final Led.LedStatus ledStatus = Led.getStatus(entry.getKey());
                            newLedStatus = (ledStatus == Led.LedStatus.ON) ? Led.LedStatus.OFF : Led.LedStatus.ON;
                        } else {
                            newLedStatus = Led.LedStatus.OFF;
                        }
                    }
                    // Any key other than TOP is stored as the bottom status.
                    if (entry.getKey() == LedType.TOP) {
                        topStatus = newLedStatus;
                    } else {
                        bottomStatus = newLedStatus;
                    }
                }
                Led.updateLedStatus(topStatus, bottomStatus);
                Thread.sleep(LED_INTERVAL_MILLIS);
            } catch (Exception exc) {
                logger.warn("Error during Led processing: %s", exc.getMessage());
                logger.logExceptionIfDebugEnabled(exc);
                // After a failure the extra sleep keeps a repeatedly failing condition or script
                // from spinning the loop; an interrupt skips it so the shutdown flag is checked at
                // once.
                if (!(exc instanceof InterruptedException)) {
                    try {
                        Thread.sleep(LED_INTERVAL_MILLIS);
                    } catch (InterruptedException ignore) {
                    }
                }
            }
        }
        try {
            // Runs once the loop exits, so both LEDs end off after shutdown; launch errors are
            // ignored.
            Led.turnOffAllLeds();
        } catch (IOException ignore) {
        }
    }

    /**
     * Turns both leds off
     * @throws IOException
     */
    public static void turnOffAllLeds() throws IOException {
        Led.turnOffAllLeds();
    }
}
