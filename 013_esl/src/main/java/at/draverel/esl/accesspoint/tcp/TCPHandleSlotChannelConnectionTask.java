package at.draverel.esl.accesspoint.tcp;

import at.draverel.esl.accesspoint.RequestQueue;
import at.draverel.esl.core.ESLProcessingTask;

import java.net.UnknownHostException;

public class TCPHandleSlotChannelConnectionTask implements ESLProcessingTask
{
    private final RequestQueue requestQueue;
    private final TCPSlotChannelTask slotChannelTask;
    private final String localhostAddress;

    private boolean slotChannelEnabled;

    public TCPHandleSlotChannelConnectionTask(RequestQueue requestQueue, TCPSlotChannelTask slotChannelTask)
            throws UnknownHostException
    {
        this.requestQueue = requestQueue;
        this.slotChannelTask = slotChannelTask;
        localhostAddress = "127.0.0.1";
        slotChannelEnabled = false;
    }

    public void run() throws Exception
    {
        // Flag false with a valid table enables the channel; flag true with a valid table, or flag
        // false with an invalid one, changes nothing.
        if (!slotChannelEnabled && requestQueue.isRoamingTableValid())
        {
            slotChannelTask.setRemoteAddress(localhostAddress);
            slotChannelEnabled = true;
        } else
        {
            if (slotChannelEnabled && !requestQueue.isRoamingTableValid())
            {
                slotChannelTask.setRemoteAddress(null);
                slotChannelEnabled = false;
            }
        }
    }
}
