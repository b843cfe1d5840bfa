/*
 * Checks a username and password against the operating system by piping them to an external pwauth
 * helper run through sudo, then maps Linux group membership to a role. authorize runs the password
 * check first and then tests the "admin" group before the "esl" group, so a user in both groups
 * gets Role.ADMIN. A rejected password, membership in neither group or any exception yields
 * UserId.NONE.
 */
package at.draverel.toolkit.os.linux;

import at.draverel.toolkit.authentication.Authenticator;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.http.RequestUser;
import at.draverel.toolkit.log.ESLLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class LinuxPWAuthAuthenticator implements Authenticator {

    static ESLLogger logger = ESLLogger.getLogger(LinuxPWAuthAuthenticator.class);

    protected boolean checkPassword(final String username, final String password) throws Exception {
        // The helper path is relative, so it resolves against the working directory the JVM was
        // started in.
        ProcessBuilder builder = new ProcessBuilder("sudo", "../password/pwauth");
        Process process = builder.start();
        OutputStreamWriter stream = new OutputStreamWriter(process.getOutputStream());
        // The helper reads the username and the password as two newline-terminated lines on its
        // standard input.
        stream.write(username);
        stream.write("\n");
        stream.write(password);
        stream.write("\n");
        // The flush must come before waitFor, otherwise the buffered text may never reach the
        // helper while this thread waits for it to exit.
        stream.flush();
        int returnValue = process.waitFor();
        closeStreams(process);
        logger.info("pwauth return value was %d", returnValue);
        // Only exit status 0 counts as accepted; every other status rejects the login.
        return returnValue == 0;
    }

    protected boolean isInGroup(final String username, final String groupname) throws IOException, InterruptedException {
        ProcessBuilder builder = new ProcessBuilder("groups", username);
        Process process = builder.start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String groupLine = reader.readLine();
        process.waitFor();
        closeStreams(process);
        String[] groups = null;
        // Handles both "alice : admin esl" and "admin esl" output forms; in the first, the text
        // after the colon is " admin esl", whose leading space yields an empty entry that never
        // equals a non-empty group name.
        if (groupLine.contains(":")) {
            groups = groupLine.split(":")[1].split(" ");
        } else {
            groups = groupLine.split(" ");
        }
        // Group names are compared case-insensitively, so "Admin" also matches "admin".
        for (String group : groups) {
            if (group.equalsIgnoreCase(groupname)) {
                return true;
            }
        }
        return false;
    }

    private static void closeStreams(final Process process) throws IOException {
        process.getOutputStream().close();
        process.getInputStream().close();
        process.getErrorStream().close();
    }

    @Override
    public UserId authorize(final String username, final String password) {
        try {
            if (!checkPassword(username, password)) {
                return UserId.NONE;
            }
            if (isInGroup(username, "admin")) {
                return new RequestUser(Role.ADMIN, username);
            }
            if (isInGroup(username, "esl")) {
                return new RequestUser(Role.USER, username);
            }
        } catch (Exception exc) {
            logger.logException(exc);
        }
        return UserId.NONE;
    }
}
