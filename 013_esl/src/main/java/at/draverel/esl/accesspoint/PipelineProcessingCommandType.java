/*
 * Names the two kinds of pipeline command the queue tells apart.
 */
package at.draverel.esl.accesspoint;

public enum PipelineProcessingCommandType {
    FILL_SYNC_QUEUE, REINITIALIZE_PIPELINE;
}
