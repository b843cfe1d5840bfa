/*
 * Plays tone sequences through the external beep command: each static helper creates a subclass
 * instance and calls its beep, which passes its tone arguments to doBeep.
 */
package at.draverel.toolkit.appliance.beep;

import at.draverel.toolkit.log.ESLLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class Beep {

    static ESLLogger logger = ESLLogger.getLogger(Beep.class);

    public static void successBeep() {
        new SuccessBeep().beep();
    }

    public static void failBeep() {
        new FailBeep().beep();
    }

    public static void imperialMarchBeep() {
        new ImperialMarchBeep().beep();
    }

    public abstract void beep();

    protected void doBeep(String... beepSequence) throws IOException {
        // Returns as soon as the process starts, before the tones finish playing.
        new ProcessBuilder(buildCommandList(beepSequence)).start();
    }

    private List<String> buildCommandList(String... beepSequence) {
        // Capacity covers the command name plus one slot per argument; each string, such as "-l
        // 150", becomes one argument element.
        List<String> beepList = new ArrayList<String>(beepSequence.length + 1);
        beepList.add("beep");
        for (String beep : beepSequence) {
            beepList.add(beep);
        }
        return beepList;
    }
}
