/*
 * Drives the top and bottom LEDs through four external scripts, each of which sets both LEDs at
 * once. Because of that, both current states are kept in static fields, and the script is picked
 * from the LED being changed plus the remembered state of the other one.
 */
package at.draverel.toolkit.appliance.led;

import java.io.IOException;

class Led {

    private final static String ledControlExecutablesDirectory = "/bin/esl/";

    protected enum LedStatus {
        ON,
        OFF
    }

    /**
     * Remembered states start OFF and change only through the four turn methods below.
     */
    private static LedStatus topLed = LedStatus.OFF;
    private static LedStatus bottomLed = LedStatus.OFF;

    private static final ProcessBuilder topOnBottomOff = new ProcessBuilder(ledControlExecutablesDirectory + "top_on_bottom_off");
    private static final ProcessBuilder topOffBottomOn = new ProcessBuilder(ledControlExecutablesDirectory + "top_off_bottom_on");
    private static final ProcessBuilder topOnBottomOn = new ProcessBuilder(ledControlExecutablesDirectory + "top_on_bottom_on");
    private static final ProcessBuilder topOffBottomOff = new ProcessBuilder(ledControlExecutablesDirectory + "top_off_bottom_off");


    private Led() {
        // to avoid instantiation
    }

    /**
     * Synchronized on the class so the script choice and the state write for one LED do not
     * interleave with another change; the state is written only after start returns, so a failed
     * launch leaves it unchanged.
     */
    private static synchronized void turnOnTopLed() throws IOException {
        if (bottomLed == LedStatus.ON) {
            topOnBottomOn.start();
        } else {
            topOnBottomOff.start();
        }
        topLed = LedStatus.ON;
    }

    private static synchronized void turnOffTopLed() throws IOException {
        if (bottomLed == LedStatus.ON) {
            topOffBottomOn.start();
        } else {
            topOffBottomOff.start();
        }
        topLed = LedStatus.OFF;
    }

    private static synchronized void turnOnBottomLed() throws IOException {
        if (topLed == LedStatus.ON) {
            topOnBottomOn.start();
        } else {
            topOffBottomOn.start();
        }
        bottomLed = LedStatus.ON;
    }

    private static synchronized void turnOffBottomLed() throws IOException {
        if (topLed == LedStatus.ON) {
            topOnBottomOff.start();
        } else {
            topOffBottomOff.start();
        }
        bottomLed = LedStatus.OFF;
    }

    protected static LedStatus getStatus(LedType key) {
        // Any key other than BOTTOM reads the top state.
        return key == LedType.BOTTOM ? bottomLed : topLed;
    }

    protected static void updateLedStatus(LedStatus newTopStatus, LedStatus newBottomStatus) throws IOException {
        // A null status means leave that LED alone; nothing runs unless at least one non-null
        // status differs. Once one differs, both non-null statuses are applied. For example, top
        // ON to ON with bottom OFF to ON runs top_on_bottom_off and then top_on_bottom_on.
        if (
                (newTopStatus != null && newTopStatus != topLed) ||
                (newBottomStatus != null && newBottomStatus != bottomLed)
                ) {
            if (newTopStatus != null) {
                if (newTopStatus == LedStatus.ON) {
                    turnOnTopLed();
                } else {
                    turnOffTopLed();
                }
            }
            if (newBottomStatus != null) {
                if (newBottomStatus == LedStatus.ON) {
                    turnOnBottomLed();
                } else {
                    turnOffBottomLed();
                }
            }
        }
    }

    protected static void turnOffAllLeds() throws IOException {
        turnOffTopLed();
        turnOffBottomLed();
    }
}
