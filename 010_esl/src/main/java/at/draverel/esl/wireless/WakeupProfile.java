/*
 * Wakeup profiles differ by slot mask: the mask width fixes the slots per cycle, from 32 for
 * EIGHTH to 1024 for QUAD, with NORMAL at 256. Each constant converts a wakeup count into its
 * NORMAL equivalent by shifting by its distance from NORMAL, so faster profiles multiply and
 * slower profiles divide.
 */
package at.draverel.esl.wireless;

public enum WakeupProfile {

    EIGHTH(0x1FL) {
        @Override
        public int getNormalWakeupEqulivalent(int wakeups) {
            return (wakeups << 3);
        }
    },
    QUARTER(0x3FL) {
        @Override
        public int getNormalWakeupEqulivalent(int wakeups) {
            return (wakeups << 2);
        }
    },
    HALF(0x7FL) {
        @Override
        public int getNormalWakeupEqulivalent(int wakeups) {
            return (wakeups << 1);
        }
    },
    NORMAL(0xFFL) {
        @Override
        public int getNormalWakeupEqulivalent(int wakeups) {
            return wakeups;
        }
    },
    DOUBLE(0x01FFL) {
        @Override
        public int getNormalWakeupEqulivalent(int wakeups) {
            // A right shift truncates: 5 wakeups under DOUBLE count as 2.
            return (wakeups >> 1);
        }
    },
    QUAD(0x03FFL) {
        @Override
        public int getNormalWakeupEqulivalent(int wakeups) {
            return (wakeups >> 2);
        }
    };

    private final long mask;
    private final int slotsPerCycle;

    /**
     * Prints each profile's mask, slot count and NORMAL equivalent of 30 wakeups, for example 240
     * for EIGHTH and 7 for QUAD.
     */
    public static void main(String[] args) {
        for (WakeupProfile wakeupProfile : WakeupProfile.values()) {
            System.out.format("name=%-7s mask=%08X slotsPerCycle=%4d wakeupEquivalent=%d%n",
                    wakeupProfile.name(), wakeupProfile.getMask(), wakeupProfile.getSlotsPerCycle(),
                    wakeupProfile.getNormalWakeupEqulivalent(30));
        }
    }

    private WakeupProfile(long mask) {
        this.mask = mask;
        // Each mask is all ones below a power of two, so adding one gives the slot count: 0x3F
        // gives 64.
        this.slotsPerCycle = (int) mask + 1;
    }

    public long getMask() {
        return mask;
    }

    public int getSlotsPerCycle() {
        return slotsPerCycle;
    }

    public abstract int getNormalWakeupEqulivalent(int wakeups);
}
