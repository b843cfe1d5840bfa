/*
 * Holds the restrictions an update applies to: label types, label id ranges and an optional
 * required firmware version, and turns them into a LabelFilter. generateTasks runs the given
 * labels through getLabelFilter and passes the labels that remain to the subclass's createTasks,
 * which builds the ExecutableUpdate objects. An empty type or range collection places no
 * restriction on that aspect. Subclasses may override getLabelFilter to add further checks, and
 * generateTasks then uses the override.
 */
package at.draverel.esl.tools.config;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.processing.SimpleESLServerProcessing;
import at.draverel.esl.tools.config.wizard.ExecutableUpdate;
import at.draverel.toolkit.Range;
import at.draverel.toolkit.RequiredVersion;
import at.draverel.toolkit.Version;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;

public abstract class AbstractUpdateConfiguration {
    private final Collection<Range<LabelId>> validRanges;
    private final RequiredVersion requiredVersion;
    private final Collection<LabelType> validTypes;
    
    public AbstractUpdateConfiguration(Collection<LabelType> validTypes,
                                       Collection<Range<LabelId>> validRanges,
                                       RequiredVersion requiredVersion) {
        this.validRanges = validRanges;
        this.requiredVersion = requiredVersion;
        // A null types collection is replaced by an empty list so later code can iterate it.
        // validRanges gets no such replacement and is used as given by the filter, toString and
        // hasRestrictions.
        this.validTypes = validTypes != null ? validTypes : new ArrayList<LabelType>();
    }

    public Collection<Range<LabelId>> getValidRanges() {
        return validRanges;
    }
    
    public RequiredVersion getRequiredVersion() {
        return requiredVersion;
    }
    
    public boolean hasRequiredVersion() {
        return requiredVersion != null;
    }

    public Collection<LabelType> getValidTypes() {
        return validTypes;
    }
    
    protected abstract Collection<ExecutableUpdate> createTasks(Collection<LabelId> labels, SimpleESLServerProcessing processing);
    
    /**
     * A new anonymous filter is built on each call. It reads the fields when queried, so it
     * reflects the collections' contents at that moment.
     */
    public LabelFilter getLabelFilter() {
        return new LabelFilter() {
            
            @Override
            public boolean isApplicable(final LabelId labelId) {
                //check if there is a configuration at all
                if (validRanges.isEmpty() && validTypes.isEmpty()) {
                    return true;
                }
                // An empty collection counts as satisfied. Example: with no ranges and types {A},
                // a label of type A with any id is accepted and a label of type B is rejected.
                boolean rangeValid = validRanges.isEmpty();
                boolean typeValid = validTypes.isEmpty();
                //check if there may be a range containing this label id
                for (final Range<LabelId> range : validRanges) {
                    if (range.contains(labelId)) {
                        rangeValid = true;
                        break;
                    }
                }
                //check if the label type is valid
                for (final LabelType type : validTypes) {
                    if (labelId.getLabelType().equals(type)) {
                        typeValid = true;
                        break;
                    }
                }
                //both have to be valid
                return rangeValid && typeValid;
            }
            
            @Override
            public boolean isApplicable(final Version version) {
                //both need to match
                if (requiredVersion == null && version == null) {
                    return true;
                } else if (requiredVersion != null) {
                    return version != null ? requiredVersion.match(version) : false;
                }
                return true;
            }

            @Override
            public boolean isApplicable(final PowerStatus powerStatus) {
                // Power status never restricts labels at this level.
                return true;
            }
        };
    }

    public Collection<ExecutableUpdate> generateTasks(Collection<LabelId> labels, final SimpleESLServerProcessing processing) {
        final LabelFilter labelFilter = getLabelFilter();
        // Collections2.filter returns a lazy view of labels, so the filter is evaluated each time
        // createTasks iterates it, not once here.
        labels = Collections2.filter(labels, new Predicate<LabelId>() {
            @Override
            public boolean apply(LabelId label) {
                return labelFilter.isApplicable(label);
            }
        });
        
        return createTasks(labels, processing);
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("\nUpdate restrictions:\n");
        if (hasRequiredVersion()) {
            builder.append("Required version: ");
            builder.append(requiredVersion.toString());
            builder.append("\n");
        }
        if (validTypes != null && validTypes.size() > 0) {
            for (final LabelType labelType : validTypes) {
                builder.append("Type: ");
                builder.append(labelType.getName());
                builder.append("\n");
            }
        }
        if (validRanges.size() > 0) {
            for (final Range<LabelId> range : validRanges) {
                builder.append("Range ");
                builder.append(range.toString());
                builder.append("\n");
            }
        }
        
        return builder.toString();
    }

    /**
     * True if any one of the three restrictions is configured; subclasses extend this check.
     */
    public boolean hasRestrictions() {
        return hasRequiredVersion() ||
               this.getValidRanges().size() != 0 ||
               this.getValidTypes().size() != 0;
    }
}
