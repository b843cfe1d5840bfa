package at.draverel.esl.updatetask;

import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.InternalUpdateTaskCommit;

import java.util.Set;

import org.joda.time.DateTime;

/**
 * Internal task for the join command.
 * <p/>
 * On commit the join is reported together with the accept flag.
 */
public class JoinUpdateTask extends InternalCommandUpdateTask {
	/**
	 * Also decides isRegistrationRequired.
	 */
	private final boolean accept;
	private final Set<WirelessChannel> channels;
	private final DateTime creationTime;

	/**
	 * Creates a new instance of this class.
	 *
	 * @param address      The address of the ESL to be
	 *                     updated.
	 * @param accept       The join mode.
	 * @param channels     Set of channels that should be
	 *                     included in the join.
	 * @param creationTime The time when the join task was
	 *                     created.
	 */
	public JoinUpdateTask(Address address, boolean accept, Set<WirelessChannel> channels, DateTime creationTime) {
		// Starts with 5 retries at JOIN priority.
		super(address, TaskPriority.JOIN, 5);
		this.accept = accept;
		this.channels = channels;
		this.creationTime = creationTime;
	}

	/**
	 * Constructor for retries.
	 */
	private JoinUpdateTask(Address address, boolean accept, Set<WirelessChannel> channels, int retriesLeft, DateTime creationTime) {
		super(address, TaskPriority.JOIN, retriesLeft);
		this.accept = accept;
		this.channels = channels;
		this.creationTime = creationTime;
	}

	/**
	 * Returns the join mode.
	 */
	public boolean isAccept() {
		return accept;
	}

	/**
	 * Returns the wireless channels included in the join.
	 */
	public Set<WirelessChannel> getChannels() {
		return channels;
	}

	/**
	 * Returns the time when the join task was created.
	 */
	public DateTime getCreationTime() {
		return creationTime;
	}

	/**
	 * Only an accepting join requires registration; a non-accepting join returns false.
	 */
	@Override
	public boolean isRegistrationRequired() {
		return accept;
	}

	/**
	 * Retries keep the original creationTime and share the same channels Set instance; only the
	 * retry count drops, never below 0.
	 */
	@Override
	public JoinUpdateTask createRetry() {
		return new JoinUpdateTask(getAddress(), accept, channels, Math.max(0, getRetriesLeft() - 1), creationTime);
	}

	/**
	 * The accept flag goes to the commit on success; a failure reports only address and time.
	 */
	@Override
	public void taskCommitted(InternalUpdateTaskCommit commit, DateTime now) {
		commit.joinCommitted(getAddress(), now, accept);
	}

	@Override
	public void taskFailed(InternalUpdateTaskCommit commit, DateTime now) {
		commit.joinFailed(getAddress(), now);
	}
}
