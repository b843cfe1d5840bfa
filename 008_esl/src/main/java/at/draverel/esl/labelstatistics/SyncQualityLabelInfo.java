/*
 * Counts the labels whose sync quality level equals one given link quality; a null link quality
 * instead counts the labels with no sync quality or no level. Each LabelInfo passed to process
 * adds at most one to the inherited count, and the total label count goes to the superclass.
 */
package at.draverel.esl.labelstatistics;

import at.draverel.esl.core.LinkQuality;
import at.draverel.esl.core.SyncQuality;
import at.draverel.esl.persistence.record.LabelInfo;

public class SyncQualityLabelInfo extends LabelStatistics {

	private final LinkQuality linkQuality;

	public SyncQualityLabelInfo(final StatisticCategory statisticCategory, final LinkQuality linkQuality, final int totalLabels) {
		super(statisticCategory, totalLabels);
		this.linkQuality = linkQuality;
	}

	@Override
	public void process(final LabelInfo info) {
		final SyncQuality syncQuality = info.getSyncQuality();
		// A null link quality works as an "unknown" bucket, so both kinds of missing data count
		// toward it.
		if (this.linkQuality == null) {
			if (syncQuality == null) {
				this.count++;
			} else if (syncQuality.getSyncQualityLevel() == null) {
				this.count++;
			}
		} else if (syncQuality == null) {
			// already checked for linkQuality = null, so it is already invalid
		} else if (syncQuality.getSyncQualityLevel() == null) {
			// already checked for linkQuality = null, so it is already invalid
		} else if (this.linkQuality.equals(syncQuality.getSyncQualityLevel())) {
			this.count++;
		}
	}

	@Override
	public String getIdentifier() {
		// The null bucket reports the fixed key "UNKNOWN" rather than an enum name.
		return String.format("%s", this.linkQuality == null ? "UNKNOWN" : this.linkQuality.toString());
	}

	@Override
	public String getDescription() {
		return String.format("%s", this.linkQuality == null ? "Unknown signal quality" : this.linkQuality.getDescription());
	}

}
