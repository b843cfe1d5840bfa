/*
 * Plain holder for the pieces of one slot reply, with no logic of its own. Its fields are
 * package-private, so filling and bounds checking are left to code in the same package.
 */
package at.draverel.esl.accesspoint.tcp;

import at.draverel.esl.accesspoint.AccessPointProblem;
import at.draverel.esl.accesspoint.SlotId;
import at.draverel.esl.accesspoint.TransmissionStatus;
import at.draverel.esl.core.TransmissionInfo;
import at.draverel.esl.wireless.EventPacket;
import at.draverel.esl.wireless.JoinRequest;
import at.draverel.esl.wireless.Reply;

import java.util.ArrayList;
import java.util.List;

public class ReplyData
{
    SlotId slotId;
    TransmissionStatus transmissionStatus;
    TransmissionInfo transmissionInfo;
    boolean uartReplyError;
    List<AccessPointProblem> problems = new ArrayList();
    /**
     * The arrays have fixed lengths of 3 replies, 5 join requests and 5 events; entries stay null
     * until written.
     */
    Reply[] replies = new Reply[3];
    JoinRequest[] joinRequests = new JoinRequest[5];
    EventPacket[] events = new EventPacket[5];
    int nextPartId;
    int partCount;
}
