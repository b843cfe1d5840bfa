/*
 * Progress snapshot for a transaction: its task count, its total, finished and error update
 * counts, its start and last-update times, an id and an external id. Getters box the primitive
 * fields and the numeric setters other than setId unbox their arguments, so passing null to one of
 * them throws NullPointerException. Progress queries compare finishedUpdates against whichever of
 * taskCount and totalUpdates is larger.
 */
package at.draverel.esl.persistence.record;

import at.draverel.esl.persistence.annotation.Serialize;

import org.joda.time.DateTime;

public class TransactionStatusInfo implements Identifiable {

	private Long id;
	private String title;
	private int taskCount;
	private long externalId;
	private int totalUpdates;
	private int finishedUpdates;
	private int errorUpdates;
	private DateTime startedTime;
	private DateTime lastUpdateTime;
	
	/**
	 * Placeholder with id 0, all counts zero and both times set to the same current instant; with
	 * zero counts isFinished is true, isFailed is false and getWaitingUpdates is 0.
	 */
	public static TransactionStatusInfo createEmptyTransactionInfo() {
		DateTime dateTime = DateTime.now();
		return new TransactionStatusInfo(0L, "Empty transaction", 0, 0, 0, 0, 0, dateTime, dateTime);
	}
	
	/**
	 * Leaves id, title and both times null, so getIdentifier and getName return "null" until an id
	 * is set.
	 */
	public TransactionStatusInfo() {
		id = null;
		title = null;
		taskCount = 0;
		externalId = 0;
		totalUpdates = 0;
		finishedUpdates = 0;
		errorUpdates = 0;
		startedTime = null;
		lastUpdateTime = null;
	}
	
	public TransactionStatusInfo(
			final long id,
			final String title,
			final int taskCount,
			final long externalId,
			final int totalUpdates,
			final int finishedUpdates,
			final int errorUpdates,
			final DateTime startedTime,
			final DateTime lastUpdateTime) {
		this.id = id;
		this.title = title;
		this.taskCount = taskCount;
		this.externalId = externalId;
		this.totalUpdates = totalUpdates;
		this.finishedUpdates = finishedUpdates;
		this.errorUpdates = errorUpdates;
		this.startedTime = startedTime;
		this.lastUpdateTime = lastUpdateTime;
	}

	@Override
	@Serialize
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	@Serialize
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	@Serialize
	public Integer getTaskCount() {
		return taskCount;
	}
	
	public void setTaskCount(Integer taskCount) {
		this.taskCount = taskCount;
	}
	
	@Serialize
	public Long getExternalId() {
		return externalId;
	}
	
	public void setExternalId(Long externalId) {
		this.externalId = externalId;
	}
	
	@Serialize
	public Integer getTotalUpdates() {
		return totalUpdates;
	}
	
	public void setTotalUpdates(Integer totalUpdates) {
		this.totalUpdates = totalUpdates;
	}
	
	@Serialize
	public Integer getFinishedUpdates() {
		return finishedUpdates;
	}
	
	public void setFinishedUpdates(Integer finishedUpdates) {
		this.finishedUpdates = finishedUpdates;
	}
	
	@Serialize
	public Integer getErrorUpdates() {
		return errorUpdates;
	}
	
	public void setErrorUpdates(Integer errorUpdates) {
		this.errorUpdates = errorUpdates;
	}
	
	@Serialize
	public DateTime getStartedTime() {
		return startedTime;
	}
	
	public void setStartedTime(DateTime startedTime) {
		this.startedTime = startedTime;
	}
	
	@Serialize
	public DateTime getLastUpdateTime() {
		return lastUpdateTime;
	}
	
	public void setLastUpdateTime(DateTime lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	
	/**
	 * Updates still open: with taskCount 5, totalUpdates 8 and finishedUpdates 3, max(5, 8) - 3
	 * gives 5.
	 */
	public int getWaitingUpdates() {
		return Math.max(taskCount, totalUpdates) - finishedUpdates;
	}

	public boolean isStarted() {
		return true;
	}
	
	/**
	 * True only when the finished count exactly equals the larger of the two totals, for example 8
	 * finished of max(5, 8).
	 */
	public boolean isFinished() {
		return Math.max(taskCount, totalUpdates) == finishedUpdates;
	}
	
	/**
	 * A single error update is enough to mark the transaction failed, whatever the finished count.
	 */
	public boolean isFailed() {
		return errorUpdates > 0;
	}
	
	@Override
	public String getIdentifier() {
		return String.format("%d", id);
	}

	@Override
	public String getName() {
		return String.format("%d", id);
	}
	
}
