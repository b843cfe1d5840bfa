/*
 * Records used packet slots as a sample out of 18; more than 18 throws.
 */
package at.draverel.esl.statistic;

public class PacketSlotUtilization extends BaseUtilizationSource {
	
	public PacketSlotUtilization() {
		super("Packet Slots");
	}
	
	public void countPacketSlots(int usedPacketSlots) {
		addSample(usedPacketSlots, 18);
	}
	
}
