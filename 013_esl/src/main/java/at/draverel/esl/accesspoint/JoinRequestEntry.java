/*
 * Plain holder for one join request: time, status, access point id and label address.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.core.JoinStatus;

import org.joda.time.DateTime;

public class JoinRequestEntry {

    DateTime joinTime;

    JoinStatus joinStatus;

    int accessPointId;

    String labelAddress;

}
