/*
 * Plays two 200 Hz tones of 150 and 350 ms; launch errors are logged at debug level and swallowed.
 */
package at.draverel.toolkit.appliance.beep;

class FailBeep extends Beep {

    @Override
    public void beep() {
        try {
            doBeep("-l 150", "-f 200", "-D 100", "-n", "-l 350", "-f 200", "-D 100");
        } catch (Exception exception) {
            logger.debug(exception.getMessage());
        }
    }
}
