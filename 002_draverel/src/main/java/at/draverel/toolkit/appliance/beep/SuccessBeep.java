/*
 * Plays three rising tones of 400, 500 and 600 Hz, lasting 50, 100 and 300 ms; launch errors are
 * only logged.
 */
package at.draverel.toolkit.appliance.beep;

class SuccessBeep extends Beep {

    @Override
    public void beep() {
        try {
            doBeep("-l 50", "-f 400", "-D 100", "-n", "-l 100", "-f 500", "-D 100", "-n", "-l 300", "-f 600", "-D 100");
        } catch (Exception exception) {
            logger.debug(exception.getMessage());
        }
    }
}
