/*
 * Lists network interface names. On Linux it parses /proc/net/dev, and on other systems it uses
 * NetworkInterface. Only the Linux branch also drops names starting with "can" or "usb". Both
 * branches drop loopback only when the flag asks for it.
 */
package at.draverel.toolkit;

import java.io.File;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class NetworkUtils {

    public static Collection<String> listInterfaceNames(boolean ignoreLoopbackInterfaces) throws IOException {
        Collection<String> interfaceNames = new ArrayList<String>();
        // The Linux branch is chosen when the lower-cased os.name contains "linux".
        if (System.getProperty("os.name").toLowerCase().contains("linux")) {
            // Matches lines that have a colon and captures the name after any leading spaces. The
            // greedy group runs up to the last colon on the line, and lines without a colon are
            // skipped.
            Pattern pattern = Pattern.compile("^ *(.*):");
            List<String> lines = FileUtils.readLines(new File("/proc/net/dev"));
            for (String line : lines) {
                Matcher match = pattern.matcher(line);
                if (match.find()) {
                    String name = match.group(1);
                    // Here loopback is recognised only by the exact name "lo".
                    if (!(name.equals("lo") && ignoreLoopbackInterfaces)) {
                        if (!(name.startsWith("can") || name.startsWith("usb"))) {
                            interfaceNames.add(match.group(1));
                        }
                    }
                }
            }
        } else {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                // The loopback test uses the interface's own flag rather than its name. No can/usb
                // filtering is done on this path.
                if (!(networkInterface.isLoopback() && ignoreLoopbackInterfaces)) {
                    interfaceNames.add(networkInterface.getName());
                }
            }
        }
        return interfaceNames;
    }
}
