/*
 * Configures a device through an interactive SSH shell. connect authenticates with a password,
 * opens a pseudo-terminal shell and pipes the shell's output into the in-memory response buffer.
 * Every command is built from a LancomConfigInstruction's path and command, written as a text line
 * by sendString, and then read back: sendCommand matches the captured output against the
 * instruction's success pattern, while receiveSetting hands it to LancomConfigParser. connect must
 * succeed before any send method is called, because sendString writes to the session. Changing the
 * IP address or SSH port closes the session and reconnects using the stored address and port.
 */
package at.draverel.toolkit.lancom;

import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.log.ESLLogger;

import com.sshtools.net.SocketTransport;
import com.sshtools.ssh.ChannelOpenException;
import com.sshtools.ssh.PasswordAuthentication;
import com.sshtools.ssh.SshClient;
import com.sshtools.ssh.SshConnector;
import com.sshtools.ssh.SshException;
import com.sshtools.ssh.SshIOException;
import com.sshtools.ssh.SshSession;
import com.sshtools.util.IOStreamConnector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.regex.Matcher;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.StringUtils;

/** Client that connects to a Lancom access point over SSH to set various parameters.
 *
 */
public class LancomConfigClient {
    private static ESLLogger                 logger = ESLLogger.getLogger(LancomConfigClient.class);
    private        SshConnector              connector;
    /**
     * Holds shell output copied in by iosc. Each command resets it so that the next read sees only
     * output produced after that command.
     */
    private        ByteArrayOutputStream     response;
    /**
     * Created in connect. It is the link that fills response from the shell's input stream.
     */
    private        IOStreamConnector         iosc;
    /**
     * Must be set, by the constructor or setLogin, before connect reads the user and password from
     * it.
     */
    private        SshCredentials            credentials;
    /**
     * currentAddress and currentPort are remembered so that the IP and port setters can reconnect
     * after disconnecting.
     */
    private        String                    currentAddress;
    private        int                       currentPort;
    private        SshClient                 client;
    private        SshSession                session;

    /**
     * Leaves credentials unset, so setLogin must be called before connect.
     */
    public LancomConfigClient() throws SshException {
        this.response = new ByteArrayOutputStream();
        this.connector = SshConnector.createInstance();

    }

    public LancomConfigClient(SshCredentials creds) throws SshException {
        this.response = new ByteArrayOutputStream();
        this.connector = SshConnector.createInstance();
        this.credentials = creds;
    }

    /**
     * result is raised step by step so that a thrown LancomConnectException reports how far the
     * connect got. It is CONNECT_ERROR during transport and handshake, AUTHENTICATION_ERROR while
     * authenticating, and OTHER_ERROR while opening the session and shell. For example, an
     * SshException thrown by authenticate carries AUTHENTICATION_ERROR. A failed login,
     * pseudo-terminal or shell returns its stage without throwing, and only a started shell
     * returns SUCCESS.
     */
    public ConnectResult connect(String address, int port) throws LancomConnectException {
        ConnectResult result = ConnectResult.CONNECT_ERROR;
        session = null;
        logger.debug("Connecting to " + address);
        currentAddress = address;
        currentPort = port;
        try {
            SocketTransport st = new SocketTransport(address, port);
            // Reads on the socket time out after 5000 ms.
            st.setSoTimeout(5000);
            connector.getContext().setPreferredKeyExchange("diffie-hellman-group-exchange-sha256");
            client = connector.connect(st, "imago-server");
            PasswordAuthentication pwd = new PasswordAuthentication();
            pwd.setUsername(credentials.getUser());
            pwd.setPassword(credentials.getPassword());
            result = ConnectResult.AUTHENTICATION_ERROR;
            int connectionSate = client.authenticate(pwd);
            // 1 means authentication is complete
            if (connectionSate == 1) {
                result = ConnectResult.OTHER_ERROR;
                session = client.openSessionChannel();
                // The pseudo-terminal is 80 columns by 48 rows, with zero pixel width and height.
                boolean pseudoTerminal = session.requestPseudoTerminal("imagoConfig", 80, 48, 0, 0);
                if (!pseudoTerminal) {
                    logger.error("Could not correctly prepare pseudo terminal for %s.", address);
                } else {
                    if (session.startShell()) {
                        result = ConnectResult.SUCCESS;
                        // Setup an input stream
                        InputStream in = session.getInputStream();
                        // From here on, shell output accumulates in response, and the send methods
                        // read it after their 400 ms pause.
                        iosc = new IOStreamConnector(in, response);
                    } else {
                        logger.error("Could not start shell for %s.", address);
                    }
                }

            } else {
                logger.info("Could not authenticate with %s.", address);
            }
            return result;
        } catch (SshException sshe) {
            throw new LancomConnectException(result, sshe);
        } catch (ChannelOpenException coe) {
            throw new LancomConnectException(result, coe);
        } catch (SshIOException sshioe) {
            throw new LancomConnectException(result, sshioe);
        } catch (IOException ioe) {
            throw new LancomConnectException(result, ioe);
        }
    }

    /**
     * The null checks let this run even when connect failed before creating a session or
     * connector. ByteArrayOutputStream.close has no effect, so response stays usable for a later
     * reconnect.
     */
    public void disconnect() {
        if (iosc != null) {
            iosc.close();
        }
        StreamUtils.close(response);
        if (session != null) {
            session.close();
        }
        if (client != null && client.isConnected()) {
            client.disconnect();
        }
    }

    /**
     * The output is not awaited; the buffer is reset at once. A blank parameter leaves a trailing
     * space, so REBOOT with "" sends "do /Other/Cold-Boot \r\n".
     */
    public void sendAction(LancomConfigInstruction instruction, String parameter) throws LancomException {
    	sendString(String.format("do %s%s %s\r\n", instruction.path, instruction.command, StringUtils.isNotBlank(parameter) ? parameter : ""));
    	response.reset();
    }
    
    /**
     * The template's first two slots take the path and command, and the values fill the rest. For
     * example, NAME with "ap1" under "set %s%s %s\r\n" gives "set /Setup/Name ap1\r\n". After a
     * 400 ms pause, all buffered output is taken as the reply. IP_ADDRESS and SSH_PORT skip the
     * check and return false. A null successMsg returns true whatever the reply says. Otherwise
     * true means the pattern was found somewhere in the reply.
     */
    private boolean sendCommand(String template, LancomConfigInstruction instruction, String ... values) throws LancomException {
    	boolean retValue = false;
        Object[] args = new Object[values.length + 2];
        args[0] = instruction.path;
    	args[1] = instruction.command;
        for(int idx=0; idx<values.length; idx++) {
        	args[idx+2] = values[idx];
        }
        sendString(String.format(template, args));
        try {
            Thread.sleep(400);
        } catch (InterruptedException e) { }
        // This local shadows the field; the buffer is reset right after copying so the next
        // command starts empty.
        String response = this.response.toString();
        this.response.reset();
        if (instruction != LancomConfigInstruction.IP_ADDRESS && instruction != LancomConfigInstruction.SSH_PORT) {
            if (instruction.successMsg != null) {
                Matcher match = instruction.successMsg.matcher(response);
                if (match.find()) {
                    retValue = true;
                    if (logger.isDebugEnabled())
                        logger.debug("Success with %s, response = %s", instruction.name(),response);
                } else {
                    logger.error("Could not set %s, response = %s", instruction.name(),response);
                }
            } else {
                retValue = true;
                if (logger.isDebugEnabled())
                    logger.debug("Executed %s, response = %s", instruction.name(), response);
            }
        }
        return retValue;
    }
    
    public boolean sendInstruction(LancomConfigInstruction instruction, String value) throws LancomException {
    	return sendCommand("set %s%s %s\r\n", instruction, value);
    }
    
    /**
     * LOAD_FIRMWARE has an empty path, so the line is "LoadFirmware -n <url>\r\n".
     */
    public boolean sendSoftwareUpdateCommand(String softwareUpdatePackageUrl) throws LancomException {
    	return sendCommand("%s%s %s\r\n", LancomConfigInstruction.LOAD_FIRMWARE, softwareUpdatePackageUrl);
    }

    /**
     * Five sequential reads, each with its own 400 ms pause, so filling the config takes at least
     * two seconds.
     */
    public void completeConfig(LancomConfiguration config) throws LancomException {
        if (logger.isDebugEnabled()) logger.debug("Completing config for %s.", config.getApId());
        config.setWirelessChannel(receiveSetting(LancomConfigInstruction.WIRELESS_CHANNEL_GET));
        config.setGatewayAddress(receiveSetting(LancomConfigInstruction.GATEWAY_ADDRESS));
        config.setDnsAddress(receiveSetting(LancomConfigInstruction.DNS_ADDRESS));
        config.setControllerAddress(receiveSetting(LancomConfigInstruction.CONTROLLER_IP));
        config.set(LancomConfigOption.WIRELESS_E_PAPER_OPERATING, receiveSetting(LancomConfigInstruction.WIRELESS_E_PAPER_OPERATING));
    }

    /**
     * The first reset drops any output still buffered, such as text printed at login, before the
     * first reply is read. The result reflects only the password change and stays true when
     * changePassword is false; the result of turnOnWePaper is ignored.
     */
    public boolean initAndCompleteConfig(LancomConfiguration config, String newPassword, String oldPassword, boolean changePassword) throws LancomException {
        response.reset();
        boolean resultOk = true;
        if (changePassword) {
            resultOk = changePassword(newPassword, oldPassword);
        }
        turnOnWePaper();
        completeConfig(config);
        return resultOk;
    }
    
    /**
     * Sends "ls <path>" and lets LancomConfigParser pick this instruction's value out of the
     * listing.
     */
    public String receiveSetting(LancomConfigInstruction instruction) throws LancomException {
        sendString("ls " + instruction.path + "\r\n");
        try {
            Thread.sleep(400);
        } catch (InterruptedException e) { }
        String response = this.response.toString();
        this.response.reset();
        return LancomConfigParser.ParseSetting(response, instruction);
    }

    /**
     * The mask works because PASSWORD has an empty path, so changePassword lines begin with
     * "passwd -n ". Characters outside US-ASCII are encoded as '?' by String.getBytes.
     */
    private void sendString(String command) throws LancomException {
        // keep passwords out of logs and exception messages
        String loggable = command.startsWith(LancomConfigInstruction.PASSWORD.command)
                ? LancomConfigInstruction.PASSWORD.command + "***" : command;
        if (logger.isDebugEnabled()) logger.debug("Sending: [%s] in ASCII", loggable);
        try {
            session.getOutputStream().write(command.getBytes(Charset.forName("US-ASCII")));
        } catch (SshIOException sshioe) {
            throw new LancomException("SSHIO error sending string: " + loggable, sshioe);
        } catch (IOException ioe) {
            throw new LancomException("IO error sending string: " + loggable, ioe);
        }
    }

    /**
     * Takes effect only on the next connect.
     */
    public void setLogin(String user, String password) {
        credentials = new SshCredentials(user, password);
    }

    /**
     * Both values go on one IP_ADDRESS set line without waiting for a reply check. connect itself
     * stores ipAddress as the new currentAddress.
     */
    public void sendIPAndSubnetMask(String ipAddress, String subnetMask) throws LancomException {
        sendString(String.format("set %s%s %s %s\r\n", LancomConfigInstruction.IP_ADDRESS.path, LancomConfigInstruction.IP_ADDRESS.command, ipAddress, subnetMask));
        try {
            Thread.sleep(400);
            this.disconnect();
            this.connect(ipAddress, currentPort);
        } catch (InterruptedException e) { }
    }

    /**
     * sendInstruction always returns false for IP_ADDRESS, so success is not checked here. The
     * reconnect uses the new address with the unchanged port.
     */
    public void sendIP(String address) throws LancomException {
        sendInstruction(LancomConfigInstruction.IP_ADDRESS, address);
        try {
            Thread.sleep(400);
            this.disconnect();
            currentAddress = address;
            this.connect(currentAddress, currentPort);
        } catch (InterruptedException e) { }
    }

    public void sendWirelessChannel(String channel) throws LancomException {
        sendInstruction(LancomConfigInstruction.WIRELESS_CHANNEL_SET, channel);
    }

    public void sendHostname(String hostname) throws LancomException {
        throw new NotImplementedException();
    }

    public void sendSubnetMask(String subnetMask) throws LancomException {
        sendInstruction(LancomConfigInstruction.SUBNET_MASK, subnetMask);
    }

    public void sendGateway(String gateway) throws LancomException {
        sendInstruction(LancomConfigInstruction.GATEWAY_ADDRESS, gateway);
    }

    public void sendDNSAddress(String dnsAddress) throws LancomException {
        sendInstruction(LancomConfigInstruction.DNS_ADDRESS, dnsAddress);
    }

    /**
     * disconnect runs before parseInt, so a non-numeric port leaves the client disconnected when
     * NumberFormatException is thrown.
     */
    public void sendSSHPort(String sshPort) throws LancomException {
        sendInstruction(LancomConfigInstruction.SSH_PORT, sshPort);
        try {
            Thread.sleep(400);
            this.disconnect();
            currentPort = Integer.parseInt(sshPort);
            this.connect(currentAddress, currentPort);
        } catch (InterruptedException e) { }
    }

    public void sendWePaperPort(String WePaperPort) throws LancomException {
        sendInstruction(LancomConfigInstruction.PORT, WePaperPort);
    }

    public void sendDeviceName(String name) throws LancomException {
        sendInstruction(LancomConfigInstruction.NAME, name);
    }

    /**
     * "Off" and "Manual" are the two values this class writes to the Operating setting.
     */
    public boolean turnOffWePaper() throws LancomException {
    	return sendInstruction(LancomConfigInstruction.WIRELESS_E_PAPER_OPERATING, "Off");    	
    }

    public boolean turnOnWePaper() throws LancomException {
    	return sendInstruction(LancomConfigInstruction.WIRELESS_E_PAPER_OPERATING, "Manual");
    }
    
    /**
     * Both passwords are wrapped in double quotes, and the old one is sent only when it is not
     * blank, for example passwd -n "new" "old".
     */
    public boolean changePassword(String newPassword, String oldPassword) throws LancomException {
    	if (StringUtils.isNotBlank(oldPassword)) {
    		return sendCommand("%s%s \"%s\" \"%s\"\r\n" , LancomConfigInstruction.PASSWORD, newPassword, oldPassword);
    	} else {
    		return sendCommand("%s%s \"%s\"\r\n" , LancomConfigInstruction.PASSWORD, newPassword);
    	}
    }

	public boolean isConnected() {
		return client != null && client.isConnected();
	}

    /**
     * Sends "do /Other/Cold-Boot " without waiting for output.
     */
    public void reboot() throws LancomException {
        sendAction(LancomConfigInstruction.REBOOT, "");
    }
}
