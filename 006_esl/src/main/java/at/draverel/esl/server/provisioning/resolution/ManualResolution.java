/*
 * Lists the outcomes of handling an access point in manual decision mode, each tied to a
 * ProblemIdentifier. The config type is the MANUAL mode name and the description is the constant
 * name.
 */
package at.draverel.esl.server.provisioning.resolution;

import at.draverel.esl.core.problem.ProblemIdentifier;
import at.draverel.esl.server.provisioning.decisionlogic.DecisionMode;

public enum ManualResolution implements SituationResolution
{

   /**
    * BASIC is the only manual outcome here that maps to NO_PROBLEM. The other three each report a
    * problem.
    */
   BASIC(ProblemIdentifier.NO_PROBLEM), 
   ID_ONLY(ProblemIdentifier.MANUAL_ID_ONLY),
   ID_ONLY_NOT_DISCOVERED(ProblemIdentifier.MANUAL_NOT_DISCOVERED),
   TARGET_CONFIG_NOT_VALID(ProblemIdentifier.MANUAL_NOT_VALID);

   private final ProblemIdentifier problem;

   ManualResolution(ProblemIdentifier problem)
   {
      this.problem = problem;
   }

   @Override
   public String getConfigType()
   {
      return DecisionMode.MANUAL.name();
   }

   @Override
   public String getDescription()
   {
      return name();
   }

   @Override
   public ProblemIdentifier getProblem()
   {
      return this.problem;
   }

}
