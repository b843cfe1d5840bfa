/*
 * Keeps the latest info and extended-info packets for one access point. A later InfoPacket is not
 * stored: its cache is merged into the first one kept. Receiving an extended-info packet replaces
 * the stored one and clears that info packet's cache. Both getters return null until the matching
 * setter has run.
 */
package at.draverel.esl.accesspoint.tcp;

import at.draverel.toolkit.tcp.thinap.text.ExtendedInfoPacket;
import at.draverel.toolkit.tcp.thinap.text.InfoPacket;

public class InfoPacketHolder
{
    private InfoPacket infoPacket;

    private ExtendedInfoPacket extendedInfoPacket;

    public void setInfoPacket(final InfoPacket infoPacket)
    {
        if (this.infoPacket != null)
        {
            // The first InfoPacket stays the held object for good; later ones only contribute
            // their cache.
            this.infoPacket.mergeCache(infoPacket.getCache());
        } else
        {
            this.infoPacket = infoPacket;
        }
    }

    public void setExtendedInfoPacket(final ExtendedInfoPacket extendedInfoPacket)
    {
        this.extendedInfoPacket = extendedInfoPacket;
        if (infoPacket != null) {
            infoPacket.clearCache();
        }
    }

    public InfoPacket getInfoPacket()
    {
        return infoPacket;
    }

    public ExtendedInfoPacket getExtendedInfoPacket()
    {
        return extendedInfoPacket;
    }

}
