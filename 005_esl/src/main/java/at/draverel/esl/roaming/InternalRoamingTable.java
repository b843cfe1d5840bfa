/*
 * Declares a query interface over a roaming table. It reports the label addresses assigned in
 * total and per slot, the registered labels and the wireless channels in use. It also exposes
 * timing values (validity, ping interval, last update time), the remote host, the key and
 * per-label PINs, label types, the sync profile and the encryption flags. isTimedOut takes the
 * current time as a parameter instead of reading the clock.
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

public interface InternalRoamingTable {

    Collection<Address> getAssignedLabelsForSlot(int slot);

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

    Pin getPin(Address labelAddress);

    boolean hasPin(Address labelAddress);

    boolean isTimedOut(DateTime now);

    boolean isLabelRegistered(Address labelAddress);

    String getUsedChannelsString();

    int getProtocoId();

    LabelType getLabelType(Address address);

    SyncProfile getSyncProfile();

    boolean isEncryptionRequired();

    boolean isUseDefaultEncryption();

}
