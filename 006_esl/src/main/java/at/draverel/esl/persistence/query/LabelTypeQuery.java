/*
 * Describes the label types a client can use. It takes every LabelType constant, drops hidden
 * ones, wraps each in a serializable description, and keeps only types that have at least one type
 * code in DefaultLabelTypeMapping. The nested LabelTypeDescription passes each @Serialize getter
 * through to the wrapped type and turns its mapped codes into hexadecimal strings. No dataset or
 * transaction data is read.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.core.DefaultLabelTypeMapping;
import at.draverel.esl.core.labeltype.DisplayColors;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.annotation.Serialize;
import at.draverel.esl.persistence.dataset.Transaction;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.collections15.Predicate;
import org.apache.commons.collections15.Transformer;

public class LabelTypeQuery extends DefaultQuery<LabelTypeQuery.LabelTypeDescription, Void> {

    public LabelTypeQuery() {
        super("description/labeltype", LabelTypeDescription.class, Void.class);
    }

    @Override
    protected List<LabelTypeDescription> getRecords(QueryRestriction<Void> queryRestriction, Transaction<?> transaction) throws DatasetException {
        // First filter: hidden label types never reach the result, whatever their mappings.
        Collection<LabelType> nonHiddenLabelTypes = CollectionUtils.select(Arrays.asList(LabelType.values()), new Predicate<LabelType>() {
            @Override
            public boolean evaluate(LabelType labelType) {
                return !labelType.isHidden();
            }
        });
        // Presizes the output list to the filtered count. collect returns that same list, which
        // makes the cast hold.
        List<LabelTypeDescription> labelTypeDescriptions = (List<LabelTypeDescription>) CollectionUtils.collect(nonHiddenLabelTypes, new Transformer<LabelType, LabelTypeDescription>() {
            @Override
            public LabelTypeDescription transform(LabelType labelType) {
                return new LabelTypeDescription(labelType);
            }
        }, new ArrayList<LabelTypeDescription>(nonHiddenLabelTypes.size()));
        // only label types with at least one type code mapping
        return Lists.newArrayList(CollectionUtils.select(labelTypeDescriptions, new Predicate<LabelTypeDescription>() {
            @Override
            public boolean evaluate(LabelTypeDescription labelTypeDescription) {
                // getMappings rebuilds the code set on each call, so this check and any later
                // serialization each compute it afresh.
                return !labelTypeDescription.getMappings().isEmpty();
            }
        }));
    }

    /**
     * Read-only view over one LabelType. It copies no values, so every getter reflects the enum
     * constant.
     */
    public static class LabelTypeDescription {
        private final LabelType labelType;

        public LabelTypeDescription(LabelType labelType) {
            this.labelType = labelType;
        }

        @Serialize
        public String getName() {
            return labelType.getName();
        }

        @Serialize
        public int getDisplayWidth() {
            return labelType.getDisplayWidth();
        }

        @Serialize
        public int getDisplayHeight() {
            return labelType.getDisplayHeight();
        }

        @Serialize
        public int getDisplayDpi() {
            return labelType.getDisplayDpi();
        }

        @Serialize
        public LabelType.DisplayTechnology getDisplayTechnology() {
            return labelType.getDisplayTechnology();
        }

        @Serialize
        public DisplayColors getDisplayColors() {
            return labelType.getDisplayColors();
        }

        @Serialize
        public LabelType.PowerSource getPowerSource() {
            return labelType.getPowerSource();
        }

        @Serialize
        public int getAvailablePageCount() {
            return labelType.getAvailablePageCount();
        }

        @Serialize
        public Set<LabelType.HardwareFeature> getHardwareFeatures() {
            return labelType.getHardwareFeatures();
        }

        @Serialize
        public Set<String> getMappings() {
            // Each integer code is formatted as uppercase hex, padded to at least two digits: 10
            // becomes 0A, 255 becomes FF and 300 becomes 12C. The strings go into a HashSet, so no
            // order is kept and equal strings collapse.
            return (Set<String>) CollectionUtils.collect(DefaultLabelTypeMapping.getCodesForType(labelType), new Transformer<Integer, String>() {
                @Override
                public String transform(Integer code) {
                    return String.format("%02X", code);
                }
            }, new HashSet<String>());
        }
    }
}
