/*
 * Gives one view of a resolution outcome: its description, the config type it belongs to, and the
 * problem it reports.
 */
package at.draverel.esl.server.provisioning.resolution;

import at.draverel.esl.core.problem.ProblemIdentifier;

public interface SituationResolution
{

   public String getDescription();

   public String getConfigType();

   public ProblemIdentifier getProblem();

}
