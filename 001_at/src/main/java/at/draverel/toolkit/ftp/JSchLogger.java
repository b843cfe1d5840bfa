/*
 * Forwards JSch's own log messages to the toolkit's ESLLogger, mapping each JSch level to the
 * matching ESLLogger call.
 */
package at.draverel.toolkit.ftp;

import at.draverel.toolkit.log.ESLLogger;

public class JSchLogger implements com.jcraft.jsch.Logger
{
    static ESLLogger logger = ESLLogger.getLogger(JSchLogger.class);

	/* (non-Javadoc)
	 * @see com.jcraft.jsch.Logger#isEnabled(int)
	 */
	@Override
	public boolean isEnabled(int level)
	{
		// Returning true for every level makes JSch hand all messages to log, so any filtering has
		// to happen in ESLLogger.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.jcraft.jsch.Logger#log(int, java.lang.String)
	 */
	@Override
	public void log(int level, String message)
	{
		if (level == com.jcraft.jsch.Logger.DEBUG)
		{
			logger.debug(message);
		}
		else if (level == com.jcraft.jsch.Logger.INFO)
		{
			logger.info(message);
		}
		else if (level == com.jcraft.jsch.Logger.WARN)
		{
			logger.warn(message);
		}
		else if (level == com.jcraft.jsch.Logger.ERROR || level == com.jcraft.jsch.Logger.FATAL)
		{
			logger.error(message);
		}
		else
		{
			// Any other level is logged at trace.
			logger.trace(message);
		}
	}

}
