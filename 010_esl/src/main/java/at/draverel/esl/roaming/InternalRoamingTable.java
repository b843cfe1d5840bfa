/*
 * Read-only view of the label assignments, registrations, channels, security data and validity
 * timing that an access point holds for one roaming host; this interface offers only queries, no
 * way to change the table. Labels are reachable by slot or as a whole set, and pins and label
 * types are looked up per label address.
 */
package at.draverel.esl.roaming;

import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.core.security.Key;
import at.draverel.esl.core.security.Pin;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.SyncProfile;

import java.util.Collection;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * Roaming Table, stored inside an Access Point for a Roaming-Host (Gateway or another Access Point)
 *
 */
public interface InternalRoamingTable {

    Collection<Address> getAssignedLabelsForSlot( final int slotId );

    Set<Address> getAssignedLabels();

    int getAssignedLabelsCount();

    int getRegisteredLabelsCount();

    Set<Address> getRegisteredLabels();

    Set<WirelessChannel> getUsedChannels();

    int getValidTimeInMinutes();

    int getPingIntervalInMinutes();

    boolean isAcceptAllLabels();

    DateTime getUpdateTime();

    boolean isValid();

    String getRemoteHostName();

    String getRemoteHostAddress();

    Key getKey();

    boolean hasKey();

    Pin getPin( final Address labelAddress );

    boolean hasPin( final Address labelAddress );

    /**
     * Takes the reference time as an argument instead of reading the clock itself.
     */
    boolean isTimedOut(final DateTime now );

    boolean isLabelRegistered( final Address labelAddress );

    String getUsedChannelsString();

    int getProtocoId();

    LabelType getLabelType( final Address address );

    SyncProfile getSyncProfile();

    boolean isEncryptionRequired();
}
