/*
 * Defines wakeup cycle lengths as bit masks on an address. Each slot count is the mask plus one:
 * 64, 128, 256, 512 or 1024. Address.getWakeupSlot applies the mask, and
 * getNormalWakeupEqulivalent rescales a wakeup count to the 256-slot NORMAL cycle.
 */
package at.draverel.esl.wireless;

/**
 * Defines the wakeup profile.
 */
public enum WakeupProfile {
	
	QUARTER(0x0000003FL) {
		@Override
		public int getNormalWakeupEqulivalent(final int wakeups) {
			// A quarter-length cycle wakes four times as often, so 30 wakeups count as 120 normal
			// ones.
			return wakeups << 2;
		}
	},
	HALF(0x0000007FL) {
		@Override
		public int getNormalWakeupEqulivalent(final int wakeups) {
			// With a cycle half as long, 30 wakeups count as 60.
			return wakeups << 1;
		}
	},
	NORMAL(0x000000FFL) {
		@Override
		public int getNormalWakeupEqulivalent(final int wakeups) {
			return wakeups;
		}
	},
	DOUBLE(0x000001FFL) {
		@Override
		public int getNormalWakeupEqulivalent(final int wakeups) {
			// Integer halving rounds down, so 30 becomes 15 and 31 also becomes 15.
			return wakeups >> 1;
		}
	},
	QUAD(0x000003FFL) {
		@Override
		public int getNormalWakeupEqulivalent(final int wakeups) {
			// Divides by four and rounds down, so 30 becomes 7.
			return wakeups >> 2;
		}
	};
	
	/**
	 * Prints each profile's mask, slot count and the normal equivalent of 30 wakeups.
	 */
	public static void main(final String[] args) {
		for (final WakeupProfile wakeupProfile : WakeupProfile.values()) {
			System.out.format("name=%-7s mask=%08X slotsPerCycle=%4d wakeupEquivalent=%d%n", wakeupProfile.name(), wakeupProfile.getMask(), wakeupProfile.getSlotsPerCycle(), wakeupProfile.getNormalWakeupEqulivalent(30));
		}
	}
	
	private final long mask;
	private final int slotsPerCycle;
	
	private WakeupProfile(final long mask) {
		this.mask = mask;
		// All masks are contiguous low bits, so adding one gives the cycle length, for example
		// 0x3F + 1 = 64.
		this.slotsPerCycle = (int) this.mask + 1;
	}
	
	public long getMask() {
		return mask;
	}
	
	public int getSlotsPerCycle() {
		return slotsPerCycle;
	}
	
	/**
	 * Calculates the normal equivalent for the given amount of wakeups using a non-normal wakeup profile.
	 */
	public abstract int getNormalWakeupEqulivalent(int wakeups);
	
}
