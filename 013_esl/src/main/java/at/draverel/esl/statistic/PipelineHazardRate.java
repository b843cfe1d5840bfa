/*
 * Rate of hazards: a hazard counts 1/1, a finished transmission without a hazard counts 0/1, and
 * neither adds 0/0, which changes no sum.
 */
package at.draverel.esl.statistic;

public class PipelineHazardRate extends BaseUtilizationSource {

	public PipelineHazardRate() {
		super("Pipeline Hazards");
	}
	
	public void countPipelineHazard(boolean pipelineHazard, boolean transmissionFinished) {
		addSample(pipelineHazard ? 1 : 0, (pipelineHazard || transmissionFinished) ? 1 : 0);
	}
	
}
