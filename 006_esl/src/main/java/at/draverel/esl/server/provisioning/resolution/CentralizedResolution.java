/*
 * Lists the outcomes of handling an access point in centralized decision mode, each tied to the
 * ProblemIdentifier it reports. All constants share the CENTRALIZED config type and use their own
 * name as the description.
 */
package at.draverel.esl.server.provisioning.resolution;

import at.draverel.esl.core.problem.ProblemIdentifier;
import at.draverel.esl.server.provisioning.decisionlogic.DecisionMode;

public enum CentralizedResolution implements SituationResolution
{
   SUCCESSFUL_UPDATE(ProblemIdentifier.CENTRALIZED_UPDATE_OK),

   AUTOCONFIG_NOT_ENABLED(ProblemIdentifier.CENTRALIZED_DISABLED),
   TARGET_CONFIG_NOT_VALID(ProblemIdentifier.CENTRALIZED_NOT_VALID),

   UPDATE_NOT_NEEDED(ProblemIdentifier.CENTRALIZED_UPDATE_NOT_NEEDED),
   UPDATE_FAILED(ProblemIdentifier.CENTRALIZED_UPDATE_FAILED),

   NOT_DISCOVERED(ProblemIdentifier.CENTRALIZED_NOT_DISCOVERED),

   UNRESOLVABLE(ProblemIdentifier.UNRESOLVABLE);

   private final ProblemIdentifier problem;

   CentralizedResolution(ProblemIdentifier problem)
   {
      this.problem = problem;
   }

   @Override
   public String getConfigType()
   {
      // The value is the same for every constant, so the config type tells centralized outcomes
      // apart from the manual ones, not from each other.
      return DecisionMode.CENTRALIZED.name();
   }

   @Override
   public String getDescription()
   {
      // The description is the constant name, so renaming a constant changes the text callers
      // receive.
      return name();
   }

   @Override
   public ProblemIdentifier getProblem()
   {
      return this.problem;
   }

}
