package at.draverel.toolkit.appliance.button;

import java.io.IOException;

public class Button {

    /**
     * Checks if the button was pressed or not.<br>
     * Device specific script is needed for this.
     * @return <value>true</value>, if button was pressed, else <value>false</value>
     * @throws java.io.IOException if an error occurrs on executing the script.
     */
    public static boolean isPressed() throws IOException, InterruptedException {
        ProcessBuilder button = new ProcessBuilder("/bin/esl/button");
        Process start = button.start();
        // Blocks until the script ends, so the caller waits for the button check.
        start.waitFor();
        final int exitValue = start.exitValue();
        // Only exit code 1 means pressed; any other code counts as not pressed.
        return (exitValue == 1);
    }
}
