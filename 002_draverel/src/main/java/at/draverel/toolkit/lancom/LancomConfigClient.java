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

/**
 * Utility class for sending various instructions to a Lancom AP.
 * 
 */
public class LancomConfigClient
{
	
	private static ESLLogger logger = ESLLogger.getLogger(LancomConfigClient.class);
	
	/**
	 * SSH connector used to establish connections
	 */
	private SshConnector connector;

	/**
	 * Buffer: contains response after a command call
	 */
	private ByteArrayOutputStream response = new ByteArrayOutputStream();

	/**
	 * current stream connector (connects InputStream for SSH channel to
	 * response Buffer)
	 */
	private IOStreamConnector iosc;
	
	private SshCredentials credentials;
	
	private String currentAddress;
	
	private int currentPort;
	
	private SshClient client; 
	
	private SshSession session; 
	
	public LancomConfigClient() throws SshException
	{
		this.connector = SshConnector.createInstance();
	}
	
	public LancomConfigClient(SshCredentials creds) throws SshException
	{
		this.connector = SshConnector.createInstance();
		this.credentials = creds;
	}
	
	/**
	 * Connects and authenticates
	 * 
	 * @param address
	 *            - ip address
	 * @param port
	 * @return connection result (i.e. authentication issues)
	 * @throws LancomConnectException 
	 */
	public ConnectResult connect(String address, int port) throws LancomConnectException
	{
		// The result records the stage reached, so an exception carries it: CONNECT_ERROR before
		// the handshake, AUTHENTICATION_ERROR during login, OTHER_ERROR once authenticated but
		// before the shell is ready.
		ConnectResult result = ConnectResult.CONNECT_ERROR;
		// Cleared first, so a failed reconnect leaves no previous session behind.
		this.session = null;
		this.logger.debug("Connecting to " + address);
		// Kept so sendIP and sendSSHPort can reconnect after changing one of the two.
		currentAddress = address;
		currentPort = port;
		try
		{
			// Try to connect
			SocketTransport st = new SocketTransport(address, port);
			// 5000 ms socket read timeout.
			st.setSoTimeout(5 * 1000);
			this.connector.getContext().setPreferredKeyExchange("diffie-hellman-group-exchange-sha256");
		
			this.client = this.connector.connect(st, "imago-server");
						
			// Try to authenticate
			PasswordAuthentication pwd = new PasswordAuthentication();
			// Credentials must have been given to the constructor or setLogin before connecting.
			pwd.setUsername(this.credentials.getUser());
			pwd.setPassword(this.credentials.getPassword());
			result = ConnectResult.AUTHENTICATION_ERROR;
			int connectionSate = client.authenticate(pwd);
			// 1 = authentication complete
			if (connectionSate == 1)
			{
				result = ConnectResult.OTHER_ERROR;
				// Prepare session
				this.session = client.openSessionChannel();
				boolean pseudoTerminal = session.requestPseudoTerminal("imagoConfig", 80, 48, 0, 0);
				if (!pseudoTerminal)
				{
					this.logger.error("Could not correctly prepare pseudo terminal for %s.", address);
				}
				
				// Prepare response catcher
				else if (session.startShell())
				{	
					result = ConnectResult.SUCCESS;
					InputStream in = this.session.getInputStream();
					// From here on, all shell output is copied into the response buffer. Each
					// command reads and then resets that buffer.
					this.iosc = new IOStreamConnector(in, this.response);
				}
				else
				{
					this.logger.error("Could not start shell for %s.", address);
				}

			}
			else
			{
				this.logger.info("Could not authenticate with %s.", address);
			}
			return result;
		}
		catch (SshException sshe)
		{
			throw new LancomConnectException(result, sshe);
		}
		catch (ChannelOpenException coe)
		{
			throw new LancomConnectException(result, coe);
		}
		catch (SshIOException sshioe)
		{
			throw new LancomConnectException(result, sshioe);
		}
		catch (IOException ioe)
		{
			throw new LancomConnectException(result, ioe);
		}
	}

	/**
	 * Disconnects if connected, does nothing otherwise
	 */
	public void disconnect()
	{		
		// clean up affiliated resources
		if (this.iosc != null)
		{
			this.iosc.close();
		}
		StreamUtils.close(this.response);
		if(this.session != null)
			this.session.close();
		
		if (this.client != null && this.client.isConnected())
			this.client.disconnect();
		
	}

	/**
	 * Sends a command without checking for the resulting message.
	 * 
	 * @param instruction The command to send. 
	 * @param parameter A parameter for the command to send. If blank (null or
	 *            length()==0), none will be sent.
	 * @throws LancomException 
	 */
	public void sendAction(LancomConfigInstruction instruction, String parameter) throws LancomException
	{
		// A blank parameter still leaves a space before CRLF, e.g. "do /Other/Cold-Boot \r\n". The
		// reply is discarded unchecked.
		sendString(String.format("do %s%s %s\r\n", instruction.path, instruction.command, StringUtils.isNotBlank(parameter) ? parameter : ""));
		this.response.reset();
	}
	

	
	/**
	 * sends configuration instruction
	 * 
	 * @param template string template to use
	 * @param instruction the instruction to send
	 * @param values values to put into the template
	 * @return true if instruction was accepted by the AP
	 * @throws LancomException
	 */
	private boolean sendCommand(String template, LancomConfigInstruction instruction, String... values) throws LancomException
	{
		boolean retValue = false;	
		// Template arguments are path, command, then the values in order. For example,
		// WIRELESS_CHANNEL_SET with "5" under "set %s%s %s\r\n" sends "set
		// /Setup/Wireless-ePaper/Channel 5\r\n".
		Object[] args = new Object[values.length+2];
		args[0] = instruction.path;
		args[1] = instruction.command;

		for (int idx = 0; idx < values.length; idx++)
		{
			args[idx+2] = values[idx];
		}
			
		sendString(String.format(template, args));

		// message reception delay
		try
		{
			// A fixed 400 ms wait for the reply. Output arriving later is not read here and lands
			// in the next command's response. An interrupt ends the wait early and is not
			// re-raised.
			Thread.sleep(400);
		}
		catch (InterruptedException ex)
		{
		}

		String response = this.response.toString();
		this.response.reset();
		
		// No success message is checked for IP address and SSH port changes
		if (instruction != LancomConfigInstruction.IP_ADDRESS && instruction != LancomConfigInstruction.SSH_PORT)
		{
			if (instruction.successMsg != null)
			{
				Matcher match = instruction.successMsg.matcher(response);
				if (match.find())
				{
					retValue = true;
					if(logger.isDebugEnabled())
						this.logger.debug("Success with %s, response = %s", instruction.name(), response);
				}
				else
				{
					this.logger.error("Could not set %s, response = %s", instruction.name(), response);
				}
			}
			else
			{
				// Instructions without a success pattern count as accepted whatever the reply
				// says.
				retValue = true;
				if(logger.isDebugEnabled())
					this.logger.debug("Executed %s, response = %s", instruction.name(), response);
			}
		}
		
		return retValue;
	}


	/**
	 * 
	 * @param instruction
	 * @param value
	 * @return true, if sent configured successfully
	 * @throws LancomException
	 */
	public boolean sendInstruction(LancomConfigInstruction instruction, String value) throws LancomException
	{		
		return sendCommand("set %s%s %s\r\n", instruction, value);
	}	

	public void completeConfig(LancomConfiguration config) throws LancomException
	{
		if(logger.isDebugEnabled())
			logger.debug("Completing config for %s.", config.getApId());
		config.setWirelessChannel(receiveSetting(LancomConfigInstruction.WIRELESS_CHANNEL_GET));
		config.setGatewayAddress(receiveSetting(LancomConfigInstruction.GATEWAY_ADDRESS));
		config.setDnsAddress(receiveSetting(LancomConfigInstruction.DNS_ADDRESS));
		config.setControllerAddress(receiveSetting(LancomConfigInstruction.CONTROLLER_IP));
		config.set(LancomConfigOption.WIRELESS_E_PAPER_OPERATING, receiveSetting(LancomConfigInstruction.WIRELESS_E_PAPER_OPERATING));
	}
	
	/**
	 * Initializes the Config by sending multiple config commands
	 * 
	 * @return true unless a requested password change failed
	 */
	public boolean initAndCompleteConfig(LancomConfiguration config, String newPassword, String oldPassword, boolean changePassword) throws LancomException
	{
		// Discards output collected since connect, so it is not matched against the first success
		// pattern.
		this.response.reset();
		boolean resultOk = true;
		if (changePassword)
			resultOk = changePassword(newPassword, oldPassword);
		// The outcome of switching ePaper on is ignored. Only the password change decides the
		// return value.
		turnOnWePaper();
		completeConfig(config);
		
		return resultOk;
	}

	/**
	 * Requests a specific setting from the AP.
	 * 
	 * @param instruction The instruction to query.
	 * @return The value associated with that instruction (setting).
	 * @throws LancomException If the command cannot be sent.
	 */
	public String receiveSetting(LancomConfigInstruction instruction) throws LancomException
	{
		// command sending
		sendString("ls " + instruction.path + "\r\n");

		// answer reception delay
		try
		{
			Thread.sleep(400);
		}
		catch (InterruptedException ex)
		{
		}

		// ParseSetting returns "" when the value is not found, and throws for instructions that
		// have no shell pattern.
		String response = this.response.toString();
		this.response.reset();

		// Parsing result
		return LancomConfigParser.ParseSetting(response, instruction);
	}
	


	
	/**
	 * Sends a string to the current SSH session
	 * 
	 * @param command The string to send in ASCII encoded format
	 * @throws LancomException In case of Input/Output issues, No or invalid SSH session, etc. 
	 */
	private void sendString(String command) throws LancomException
	{
		// Password commands are not shown in log output or exception messages.
		String shown = command.startsWith(LancomConfigInstruction.PASSWORD.path + LancomConfigInstruction.PASSWORD.command) ? "<hidden>" : command;
		if(logger.isDebugEnabled())
			this.logger.debug("Sending: [%s] in ASCII", shown);

		try
		{
			// Characters outside US-ASCII are sent as '?'.
			this.session.getOutputStream().write(command.getBytes(Charset.forName("US-ASCII")));
		}
		catch(SshIOException sshioe)
		{
			throw new LancomException("SSHIO error sending string: " + shown, sshioe);
		}
		catch(IOException ioe)
		{
			throw new LancomException("IO error sending string: " + shown, ioe);
		}
	}
	
	public void setLogin(String user, String password)
	{
		this.credentials = new SshCredentials(user, password);
	}

    /**
     * This needs special treatment as "SUBNET_MASK" and "IP_ADDRESS" are 2 different instructions that this method covers with 1 call.
     * <br/><br/>
     * A new connection will be established to the AP.
     *
     * @param ipAddress  New ipAddress for the AP
     * @param subnetMask New subnetMask for the AP
     * @throws LancomException
     */
    public void sendIPAndSubnetMask(String ipAddress, String subnetMask) throws LancomException
    {
        this.sendString(String
            .format("set %s%s %s %s\r\n", LancomConfigInstruction.IP_ADDRESS.path, LancomConfigInstruction.IP_ADDRESS.command,
                ipAddress, subnetMask));

        try
        {
            // The pause lets the AP apply the change before the old session is closed. An
            // interrupt skips both the disconnect and the reconnect.
            Thread.sleep(400);
            disconnect();
            connect(ipAddress, this.currentPort);
        }
        catch (InterruptedException ex)
        {
        }
    }

    /**
     * Changes the current IP and establishes a new connection to this ip address (to avoid disconnection problems.
     *
     * @param address The new IP address for the Imago
     */
    public void sendIP(String address) throws LancomException
    {
        this.sendInstruction(LancomConfigInstruction.IP_ADDRESS, address);

        try
        {
            Thread.sleep(400);
            disconnect();
            this.currentAddress = address;
            connect(this.currentAddress, this.currentPort);
        }
        catch (InterruptedException ex)
        {
        }
    }

	public void sendWirelessChannel(String channel) throws LancomException
	{
		sendInstruction(LancomConfigInstruction.WIRELESS_CHANNEL_SET, channel);
	}
	
	public void sendHostname(String hostname) throws LancomException
	{
		throw new NotImplementedException();
	}

	public void sendSubnetMask(String subnetMask) throws LancomException
	{
		sendInstruction(LancomConfigInstruction.SUBNET_MASK, subnetMask);
	}

	public void sendGateway(String gateway) throws LancomException
	{
		sendInstruction(LancomConfigInstruction.GATEWAY_ADDRESS, gateway);
	}

	public void sendDNSAddress(String dnsAddress) throws LancomException
	{
		sendInstruction(LancomConfigInstruction.DNS_ADDRESS, dnsAddress);
	}

	public void sendSSHPort(String sshPort) throws LancomException
	{
		sendInstruction(LancomConfigInstruction.SSH_PORT, sshPort);
		try{
		Thread.sleep(400);
		disconnect();
		// A non-numeric port throws NumberFormatException here, after the old connection is
		// already closed.
		currentPort = Integer.parseInt(sshPort);
			connect(this.currentAddress, this.currentPort);
		}
        catch (InterruptedException ex)
        {
        }
	}

	public void sendWePaperPort(String WePaperPort) throws LancomException
	{
		sendInstruction(LancomConfigInstruction.PORT, WePaperPort);
	}
	
	public void sendDeviceName(String name) throws LancomException
	{
		sendInstruction(LancomConfigInstruction.NAME, name);
	}

	public boolean turnOffWePaper() throws LancomException
	{
		return sendInstruction(LancomConfigInstruction.WIRELESS_E_PAPER_OPERATING, "Off"); 
	}	
	
	public boolean turnOnWePaper() throws LancomException
	{
		return sendInstruction(LancomConfigInstruction.WIRELESS_E_PAPER_OPERATING, "Manual");
	}


	public boolean changePassword(String newPassword, String oldPassword) throws LancomException
	{
		// With "" path and "passwd -n " command this sends e.g. passwd -n "new" "old"\r\n. The old
		// password is left out when blank.
		if(StringUtils.isNotBlank(oldPassword))
			return sendCommand("%s%s \"%s\" \"%s\"\r\n", LancomConfigInstruction.PASSWORD, newPassword, oldPassword);
		else
			return sendCommand("%s%s \"%s\"\r\n", LancomConfigInstruction.PASSWORD, newPassword);
	}
	
    public boolean isConnected()
    {
        // Reflects only the SSH client, not whether a shell session was opened.
        return client != null && client.isConnected();
    }

    public void reboot() throws LancomException
    {
        sendAction(LancomConfigInstruction.REBOOT, "");
    }
}
