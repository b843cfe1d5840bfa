/*
 * Exposes a fixed array of enum constants as records, one EnumDescription per constant. Each holds
 * the enum's simple class name, the constant name and an optional description. The description is
 * read reflectively from a public no-argument getDescription method; when that read fails, it is
 * null. Records are rebuilt on each call, in array order, and paging is left to DefaultQuery.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.annotation.Serialize;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.collections15.Transformer;

/**
 * Provide the descriptions of an {@link Enum}
 */
public class EnumDescriptionQuery<E extends Enum<E>> extends DefaultQuery<EnumDescriptionQuery.EnumDescription, Void> {
    static ESLLogger logger = ESLLogger.getLogger(EnumDescriptionQuery.class);
    /**
     * This is the array passed to the constructor, held as given; its order sets the record order.
     */
    private final Enum<E>[] values;

    public static class EnumDescription {
        private final Class<?> type;
        private final String name;
        private final String description;

        /**
         * All three fields are fixed at construction, so the description is read once per record.
         */
        public EnumDescription(final Enum<?> value) {
            this.type = value.getDeclaringClass();
            this.name = value.name();
            this.description = readDescription(value);
        }

        /**
         * Any failure yields null: a missing method, refused access, an exception from the method,
         * or a non-String return failing the cast. The failure is logged only when debug logging
         * is on.
         */
        private String readDescription(Enum<?> value) {
            try {
                Method method = value.getClass().getMethod("getDescription");
                return (String) method.invoke(value);
            } catch(Exception exc) {
                logger.logExceptionIfDebugEnabled(exc);
                return null;
            }
        }

        @Serialize
        public String getType() {
            // Only the simple name is exposed, so enums with the same simple name in different
            // packages report the same type.
            return this.type.getSimpleName();
        }

        @Serialize
        public String getName() {
            return this.name;
        }

        @Serialize
        public String getDescription() {
            return this.description;
        }
    }

    public EnumDescriptionQuery(final Class<E> type, Enum<E>[] values) throws InitializationException {
        // The URL is derived from the enum class through QueryUrlRegistry.
        super(QueryUrlRegistry.getEnumDescriptionUrl(type), EnumDescription.class, Void.class);
        this.values = values;
    }

    @Override
    protected List<EnumDescription> getRecords(QueryRestriction<Void> queryRestriction, Transaction<?> transaction) throws DatasetException {
        // CollectionUtils.collect adds each transformed element to the supplied ArrayList,
        // presized to the array length, and returns that same list. This is why the cast to List
        // holds.
        return (List<EnumDescription>)CollectionUtils.collect(Arrays.asList(this.values), new Transformer<Enum<E>, EnumDescription>() {
            @Override
            public EnumDescription transform(Enum<E> value) {
                return new EnumDescription(value);
            }
        }, new ArrayList<>(this.values.length));
    }

}
