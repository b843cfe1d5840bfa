/*
 * Lists outcomes that belong to no decision mode, such as a failed initialization or access points
 * that need reinit. Each is paired with its ProblemIdentifier.
 */
package at.draverel.esl.server.provisioning.resolution;

import at.draverel.esl.core.problem.ProblemIdentifier;

public enum OtherResolution implements SituationResolution
{

   INITIALIZATION_FAILED(ProblemIdentifier.INIT_FAILED),
   ACCESS_POINT_REINIT_REQUIRED(ProblemIdentifier.ACCESS_POINTS_REQUIRE_REINIT);

   private final ProblemIdentifier problem;

   OtherResolution(ProblemIdentifier problem)
   {
      this.problem = problem;
   }

   @Override
   public String getConfigType()
   {
      // This is a fixed literal, not a DecisionMode name, so these outcomes never match a mode's
      // config type.
      return "IRRELEVANT";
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
