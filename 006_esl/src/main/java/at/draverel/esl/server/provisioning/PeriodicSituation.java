/*
 * Counts how often the same target and current configuration pair of one access point has been
 * handled, so a situation that keeps recurring can be detected and disabled. Update stores copies
 * of both configurations and, whenever either one changes, resets the count, clears the recorded
 * resolutions and re-enables the situation. Handled increments the count and records a snapshot.
 * RequiresHandling becomes true once the count exceeds three, and disable flags the situation and
 * logs the pair with all snapshots.
 */
package at.draverel.esl.server.provisioning;

import at.draverel.esl.server.provisioning.field.BaseExtConfigHolder;
import at.draverel.esl.server.provisioning.field.BasicConfigHolder;
import at.draverel.esl.server.provisioning.resolution.SituationResolution;
import at.draverel.toolkit.log.ESLLogger;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;

public class PeriodicSituation {

    /**
     * One resolution passed to handled, kept only for the message that disable logs.
     */
    class ResolutionSnapshot {

        private SituationResolution resolution;

        private boolean anyConfigNew;

        public ResolutionSnapshot(SituationResolution resolution, boolean anyConfigNew) {
            this.resolution = resolution;
            this.anyConfigNew = anyConfigNew;
        }

        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("ResolutionSnapshot [resolution=");
            // Expects a non-null resolution with a non-null problem.
            builder.append(resolution.getProblem().name());
            builder.append(", anyConfigNew=");
            builder.append(anyConfigNew);
            builder.append("]");
            return builder.toString();
        }

    }

    private static ESLLogger logger = ESLLogger.getLogger(PeriodicSituation.class);

    private BasicConfigHolder targetConfiguration;

    private BaseExtConfigHolder currentConfiguration;

    /**
     * Number of handled calls since the last reset.
     */
    private int handledCount;

    private List<ResolutionSnapshot> resolutions = new LinkedList<ResolutionSnapshot>();

    /**
     * Set by disable and cleared only when update sees a changed target or current configuration.
     */
    private boolean periodicSituationDisabled;

    public PeriodicSituation() {
        handledCount = 0;
        periodicSituationDisabled = false;
    }

    /**
     * Updates target and current settings.
     */
    public void update(BasicConfigHolder targetConfiguration, BaseExtConfigHolder currentConfiguration) {

        // First call: the target is stored and counting starts from zero; the disabled flag is
        // left as it is.
        if (this.targetConfiguration == null) {
            this.targetConfiguration = targetConfiguration.copy();
            resetCount();
        } else {
            // An equal target keeps the stored copy, and neither the count nor the disabled flag
            // changes.
            if (this.targetConfiguration.isDifferentFrom(targetConfiguration, Collections.emptyList())) {
                this.targetConfiguration = targetConfiguration.copy();
                resetCount();
                periodicSituationDisabled = false;
            }
        }

        // The same rule applies to the current configuration, whose comparison result is checked
        // through isDifferent().
        if (this.currentConfiguration == null) {
            this.currentConfiguration = currentConfiguration.copy();
            resetCount();
        } else {
            // A change in either configuration gives a fresh start: count zero, no snapshots, not
            // disabled.
            if (this.currentConfiguration.isDifferentFrom(currentConfiguration, Collections.emptyList()).isDifferent()) {
                this.currentConfiguration = currentConfiguration.copy();
                resetCount();
                periodicSituationDisabled = false;
            }
        }
    }

    public void resetCount() {
        handledCount = 0;
        resolutions.clear();
    }

    /**
     * Example: four handled calls with no change in between give handledCount 4, and
     * requiresHandling then returns true. The info log appears from the second call on.
     */
    public void handled(SituationResolution resolution, boolean anyConfigNew) {
        handledCount = handledCount + 1;
        resolutions.add(new ResolutionSnapshot(resolution, anyConfigNew));
        if (handledCount > 1) {
            logger.info("Handled count = %d, TC = %s, CC = %s.", handledCount, ObjectUtils.toString(targetConfiguration, "null"),
                ObjectUtils.toString(currentConfiguration, "null"));
        }
    }

    /**
     * The threshold is strict: after three handled calls this returns false, and the fourth makes
     * it true.
     */
    public boolean requiresHandling() {
        return handledCount > 3;
    }

    public boolean isDisabled() {
        return periodicSituationDisabled;
    }

    public void disable() {
        periodicSituationDisabled = true;
        // 368 is only the builder's initial capacity; the message grows as needed.
        StringBuilder stb = new StringBuilder(368);
        stb.append("Following periodic situation was permanently disabled. TARGET = ");
        stb.append(targetConfiguration).append(" CURRENT = ").append(currentConfiguration).append(".");
        stb.append(" RESOLUTIONS = ");
        // Lists every snapshot since the last reset, each followed by a comma and a space.
        for (ResolutionSnapshot rs : resolutions) {
            stb.append(rs.toString()).append(", ");
        }
        logger.error(stb.toString());
    }

}
