/*
 * Collects a stream's lines on a separate thread: start it, wait for it to end, then call
 * getLines, as SmartDiskMonitor does by joining before shutdown. Lines go into a
 * CopyOnWriteArrayList so another thread can copy them while run still appends.
 */
package at.draverel.toolkit.os.linux;

import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.log.ESLLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProcessOutputReader extends Thread {

	static ESLLogger logger = ESLLogger.getLogger(ProcessOutputReader.class);

	private final InputStream stream;

	private final Collection<String> lines;

	/**
	 * Set by run and reset to null when run ends, so shutdown closes it only while reading may
	 * still be going on.
	 */
	private BufferedReader bufferedReader;

	public ProcessOutputReader(InputStream stream) {
		this.stream = stream;
		this.lines = new CopyOnWriteArrayList<String>();
	}

	@Override
	public void run() {
		InputStreamReader reader = new InputStreamReader(stream);
		bufferedReader = new BufferedReader(reader);
		try {
			String infoLine;
			while ((infoLine = bufferedReader.readLine()) != null) {
				lines.add(infoLine);
			}
		}
		catch (IOException exc) {
			logger.logExceptionIfDebugEnabled(exc);
		}
		finally {
			StreamUtils.close(bufferedReader);
			bufferedReader = null;
		}
	}

	public void shutdown() {
		if (bufferedReader != null) {
			StreamUtils.close(bufferedReader);
		}
	}

	public Collection<String> getLines() {
		// A snapshot copy; lines added later do not appear in the returned list.
		return new ArrayList<String>(lines);
	}
}
