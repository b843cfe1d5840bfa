/*
 * Takes a one-time snapshot of connectivity when constructed. It reads a list of hosts from a
 * classpath resource and pings them until one answers, decides whether the client VPN
 * configuration differs from its defaults, asks VPNWatcher whether the VPN runs (only if
 * configured), and sends an HTTP GET to the provisioning status URL. The four results land in
 * final fields, while the public check methods re-run their probes on every call. Construction
 * therefore blocks on ping processes and a network request.
 */
package at.draverel.esl.admin.platform.config.vpn;

import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.appliance.VPNWatcher;
import at.draverel.toolkit.log.ESLLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class VPNStatusEvaluator {
    
    static ESLLogger logger = ESLLogger.getLogger(VPNStatusEvaluator.class);
    
    /**
     * Only a 200 response from this GET counts as reachable.
     */
    private static final String PROVISIONING_HOST = "https://provisioning.example/api/v1/status";
    /**
     * Loaded through getResourceAsStream, so this is a classpath resource path, not a file on
     * disk.
     */
    private static final String HOSTS_FILE = "/config/connectivity-hosts";
    
    private final ClientVPNConfiguration clientVPNConfiguration;
    
    /**
     * Stays null when the resource cannot be read, in which case the internet check is skipped and
     * reported as down.
     */
    private List<String> hosts;
    
    protected final boolean vpnConfigured, vpnUp, provisioningReachable, internetUp;
    
    public VPNStatusEvaluator(ClientVPNConfiguration clientVPNConfiguration) {
        
        this.clientVPNConfiguration = clientVPNConfiguration;
        
        InputStream hostsFileStream = this.getClass().getResourceAsStream(HOSTS_FILE);
        ByteArrayOutputStream hosts = new ByteArrayOutputStream();
        try {
            IOUtils.copy(hostsFileStream, hosts);
            // ByteArrayOutputStream.toString() decodes the bytes with the platform default charset
            // before the text is split into hosts.
            this.hosts = this.getHosts(hosts.toString());
        } catch (IOException exception) {
            logger.warn(exception.getMessage());
            logger.logExceptionIfDebugEnabled(exception);
        } finally {
            StreamUtils.close(hostsFileStream);
        }
        
        // hosts must be filled before this line because isInternetUp iterates it; the VPN process
        // is only queried when a non-default configuration exists.
        this.internetUp = this.hosts != null ? this.isInternetUp() : false;
        this.vpnConfigured = this.isVpnConfigured();
        this.vpnUp = this.vpnConfigured ? this.isVpnUp() : false;
        // The provisioning check runs whether or not the VPN is configured or up.
        this.provisioningReachable = this.isProvisioningReachable();
    }
    
    /**
     * Any exception from the watcher is logged and reported as the VPN being down.
     */
    public boolean isVpnUp() {
        try {
            return VPNWatcher.isRunning();
        } catch (Exception exception) {
            logger.warn(exception.getMessage());
            logger.logExceptionIfDebugEnabled(exception);
            return false;
        }
    }
    
    public boolean isProvisioningReachable() {
        try {
            return this.isReachable(PROVISIONING_HOST);
        } catch (Exception exception) {
            logger.warn(exception.getMessage());
            logger.logExceptionIfDebugEnabled(exception);
            return false;
        }
    }
    
    /**
     * Returns true at the first host that answers; hosts that fail or throw are skipped, and a
     * null host list throws NullPointerException, which the constructor avoids by checking first.
     */
    public boolean isInternetUp() {
        for (String host : this.hosts) {
            try {
                if (!this.isPingable(host)) {
                    continue;
                }
                return true;
            } catch (Exception exception) {
                logger.warn(exception.getMessage());
                logger.logExceptionIfDebugEnabled(exception);
            }
        }
        return false;
    }
    
    /**
     * A missing configuration counts as not configured, as does one still equal to the defaults.
     */
    public boolean isVpnConfigured() {
        return this.clientVPNConfiguration != null && !this.clientVPNConfiguration.isDefaultConfiguration();
    }
    
    public boolean isVpnEnabled() {
        return this.clientVPNConfiguration != null && this.clientVPNConfiguration.isEnabled();
    }
    
    /**
     * Each line is cut at the first space, then at '#', then at "//", e.g. "example.org # main"
     * becomes "example.org"; a blank line yields an empty entry that is still pinged.
     */
    private List<String> getHosts(String hostString) {
        if (hostString != null) {
            List<String> hosts = new ArrayList<>();
            for (String line : hostString.split("\n")) {
                hosts.add(line.split(" ")[0].split("#")[0].split("//")[0]);
            }
            return hosts;
        }
        return null;
    }
    
    /**
     * Sends one echo request, using "-c 1" on Linux and "-n 1" elsewhere, and treats exit code 0
     * as a reply.
     */
    private boolean isPingable(String host) throws IOException, InterruptedException {
        String option;
        if (SystemUtils.IS_OS_LINUX) {
            option = "-c 1";
        } else {
            option = "-n 1";
        }
        Process process = Runtime.getRuntime().exec(String.format("ping %s %s", new Object[] { option, host }));
        // Blocks until the ping process exits, so each unreachable host adds ping's own timeout to
        // construction time.
        int returnVal = process.waitFor();
        return returnVal == 0;
    }
    
    private boolean isReachable(String host) throws IOException, InterruptedException {
        // useSystemProperties makes the client pick up proxy and TLS settings from JVM system
        // properties; both resources close when the check returns or throws.
        try (CloseableHttpClient client = HttpClients.custom().useSystemProperties().build()) {
            HttpGet httpGet = new HttpGet(host);
            try (CloseableHttpResponse response = client.execute(httpGet)) {
                return response.getStatusLine().getStatusCode() == 200;
            }
        }
    }
    
    public ClientVPNConfiguration getClientVPNConfiguration() {
        return clientVPNConfiguration;
    }
}
