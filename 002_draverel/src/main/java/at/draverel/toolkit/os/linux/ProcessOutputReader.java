/*
 * Drains an InputStream on its own thread, stores each line in an in-memory list, and closes the
 * reader when the stream ends or fails. Callers start the thread and read getLines afterwards. The
 * list is the same unsynchronized ArrayList that run fills, so it is complete only once the thread
 * has finished, for example after join.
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

/**
 * Reads the output of a process as text
 */
public class ProcessOutputReader extends Thread
{

    static ESLLogger logger = ESLLogger.getLogger(ProcessOutputReader.class);

    private final InputStream stream;

    private final Collection<String> lines;

    public ProcessOutputReader(InputStream stream)
    {
        this.stream = stream;
        this.lines = new ArrayList<String>();
    }

    @Override
    public void run()
    {
        // Decodes with the platform default charset.
        InputStreamReader reader = new InputStreamReader(this.stream);
        BufferedReader bufferedReader = new BufferedReader(reader);
        try
        {
            String infoLine;
            while ((infoLine = bufferedReader.readLine()) != null)
            {
                this.lines.add(infoLine);
            }
        }
        catch (IOException exc)
        {
            logger.logExceptionIfDebugEnabled(exc);
        }
        finally
        {
            StreamUtils.close(bufferedReader);
        }
    }

    public Collection<String> getLines()
    {
        return lines;
    }
}
