/*
 * Holds the completeness and failure state that text packets share. Subclasses set one bit in
 * fieldSet for each key index they receive and call headerLineFailed on bad values, and isValid
 * combines both.
 */
package at.draverel.toolkit.tcp.thinap.text;

import at.draverel.toolkit.tcp.thinap.ThinAPPacket;
import at.draverel.toolkit.tcp.thinap.ThinAPPacketIdentifier;

import java.util.BitSet;
import java.util.Collections;
import java.util.List;

public abstract class ThinAPTextPacket extends ThinAPPacket {

    protected final BitSet fieldSet;
    private final List<AbstractKey> keys;
    private final boolean anyOptional;

    private boolean anyHeaderLineFailed;

    protected ThinAPTextPacket(ThinAPPacketIdentifier type, List<AbstractKey> keys) {
        super(type, Collections.emptySet());
        this.fieldSet = new BitSet(keys.size());
        this.anyHeaderLineFailed = false;
        this.keys = keys;

        // This is computed once so that isValid can use a single count over the whole set when no
        // key is optional.
        boolean optional = false;
        for (AbstractKey key : keys) {
            if(key.isOptional()) {
                optional = true;
                break;
            }
        }

        this.anyOptional = optional;
    }

    public boolean anyHeaderLineFailed() {
        return anyHeaderLineFailed;
    }

    public void headerLineFailed() {
        this.anyHeaderLineFailed = true;
    }

    void set(int idx) {
        this.fieldSet.set(idx);
    }

    @Override
    public boolean isValid() {
        if (anyHeaderLineFailed) return false;
        // A failed header makes the packet invalid whatever bits are set. With no optional keys, a
        // packet with two keys that received only one has cardinality 1 and is invalid.
        if (anyOptional) {
            boolean valid = true;
            for (AbstractKey key : keys) {
                // Only mandatory keys are checked here, so an optional key's bit may be clear.
                if(!key.isOptional() && !fieldSet.get(key.idx)) {
                    valid = false;
                    break;
                }
            }
            return valid;
        } else {
            // every key is mandatory, so all of them must have been set
            return fieldSet.cardinality() == keys.size();
        }
    }
}
