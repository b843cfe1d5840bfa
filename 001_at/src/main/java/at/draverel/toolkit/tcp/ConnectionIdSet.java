/*
 * Holds int connection ids in a primitive hash set. One lock serializes every add, remove and
 * snapshot, so calls from different threads cannot interleave.
 */
package at.draverel.toolkit.tcp;

import gnu.trove.set.hash.TIntHashSet;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The Class ConnectionIdSet.
 */
public class ConnectionIdSet {

	/** The hash set. */
	private TIntHashSet hashSet;

	/** The lock. */
	private Lock lock;

	public ConnectionIdSet() {
		// Sized for 256 ids at first, with load factor 0.75.
		this.hashSet = new TIntHashSet(256, 0.75f);
		this.lock = new ReentrantLock();
	}

	public void add(int connectionId) {
		try {
			this.lock.lock();
			this.hashSet.add(connectionId);
		} finally {
			this.lock.unlock();
		}
	}

	public void remove(int connectionId) {
		try {
			this.lock.lock();
			this.hashSet.remove(connectionId);
		} finally {
			this.lock.unlock();
		}
	}

	public int[] toArray() {
		try {
			this.lock.lock();
			// An empty set yields null rather than an empty array, so callers must check for null.
			return hashSet.isEmpty() ? null : hashSet.toArray();
		} finally {
			this.lock.unlock();
		}
	}
}
