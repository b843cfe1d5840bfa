/*
 * Flattens typed records into rows of string cells for an archive CSV, with an optional header
 * row. The constructor registers getter-based fields, from the inherited getFields, for the record
 * class and for each recursive field type. The header and data methods both walk those maps in the
 * same order, so each header name lines up with its cell. Nested records are flattened inline. A
 * null nested record of a registered type still takes one cell per archived child field, so rows
 * stay as wide as the header.
 */
package at.draverel.esl.persistence;

import at.draverel.esl.type.TypeFactory;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordCsvSerializer<T> extends RecordSerializer<T> {

    static ESLLogger logger = ESLLogger.getLogger(RecordCsvSerializer.class);

    private final Class<T> recordClass;
    private final boolean singleRecord;
    /**
     * Keyed by the class whose fields each map holds. Lookups use a record's runtime class, so
     * every record or nested value passed to the row or header methods must have its exact class
     * registered here.
     */
    private final Map<Class<?>, Map<String, GetSetField>> fields;

    public RecordCsvSerializer(final Class<T> recordClass) throws InitializationException {
        this(recordClass, false, null);
    }

    /**
     * Nested types are registered only one level deep. A recursive field inside a nested type adds
     * no entry of its own.
     */
    public RecordCsvSerializer(final Class<T> recordClass, final boolean singleRecord, final List<String> customFields)
            throws InitializationException {
        super();

        this.recordClass = recordClass;
        this.singleRecord = singleRecord;

        fields = new HashMap<>();

        // get fields for base class
        final Map<String, GetSetField> recordClassFields = getFields(recordClass, customFields);
        fields.put(recordClass, recordClassFields);

        // get recursive fields
        for (final GetSetField field : recordClassFields.values()) {
            if (field.isRecursive()) {
                final Map<String, GetSetField> recursiveFields = getFields(field.getType(), customFields);

                fields.put(field.getType(), recursiveFields);
            }
        }

    }

    /**
     * Returns an empty list when records is null or empty, even if a header is requested. The
     * header comes from the first record only. For a record class Order with singleRecord false,
     * its base name is "OrderList".
     */
    public List<List<String>> toArchiveCsv(final Collection<T> records, final boolean appendHeader)
            throws SerializeException {
        final List<List<String>> list = new ArrayList<>();

        if (records != null && !records.isEmpty()) {

            if (appendHeader) {
                list.add(getCsvHeader(records.iterator().next(), recordClass.getSimpleName() + (singleRecord ? "Entry" : "List")));
            }

            for (final T record : records) {
                list.add(recordToCsv(record));
            }
        }

        return list;
    }

    /**
     * Fields that are not archived are skipped and add no cell. A keyed field passes its key to
     * the getter, and a field without a key calls the getter with no arguments. Reflection
     * failures are wrapped in SerializeException.
     */
    private List<String> recordToCsv(final Object record) throws SerializeException {
        final List<String> recordList = new ArrayList<>();

        try {
            for (final GetSetField field : fields.get(record.getClass()).values()) {
                if (field.isArchive()) {

                    final Method method = field.getGetMethod();
                    Object value = null;
                    if (field.hasKey()) {
                        value = method.invoke(record, field.getKey());
                    } else {
                        value = method.invoke(record);
                    }

                    if (value != null) {
                        if (field.isRecursive()) {

                            // current element has a recursive class as value
                            final List<String> childElement = recordToCsv(value);
                            recordList.addAll(childElement);


                        } else {

                            // current element has a simple type, like String, Integer, etc. as value
                            if (value instanceof Collection<?>) {
                                final Collection<Object> collection = (Collection<Object>) value;
                                // A collection becomes one cell joined by commas, not one cell per
                                // element.
                                recordList.add(getCollectionCsv(collection, ","));
                            } else {
                                recordList.add(TypeFactory.toString(value));
                            }

                        }
                    } else if (field.isRecursive() && fields.containsKey(field.getType())) {
                        // A null nested record takes one empty cell per column of its type.
                        for (final GetSetField childField : fields.get(field.getType()).values()) {
                            if (childField.isArchive()) {
                                recordList.add(TypeFactory.toString(""));
                            }
                        }
                    } else {
                        // A null simple value or a null unregistered recursive value still takes
                        // exactly one empty cell, matching its single header column.
                        recordList.add(TypeFactory.toString(""));
                    }

                }
            }
        } catch (final IllegalArgumentException exception) {
            throw new SerializeException(exception);
        } catch (final IllegalAccessException exception) {
            throw new SerializeException(exception);
        } catch (final InvocationTargetException exception) {
            throw new SerializeException(exception);
        }

        return recordList;
    }

    /**
     * Names follow base, record class and field, separated by colons. For example, field id of
     * Order gives "OrderList:Order:id", and field street of a nested Address gives
     * "OrderList:Order:Address:street".
     */
    private List<String> getCsvHeader(final Object record, final String baseHeader) throws SerializeException {
        final List<String> headerList = new ArrayList<>();

        try {
            for (final GetSetField field : fields.get(record.getClass()).values()) {
                if (field.isArchive()) {
                    final Method method = field.getGetMethod();
                    Object value = null;
                    if (field.hasKey()) {
                        value = method.invoke(record, field.getKey());
                    } else {
                        value = method.invoke(record);
                    }

                    if (value != null) {
                        if (field.isRecursive()) {

                            // current element has a recursive class as value
                            final List<String> childElement = getCsvHeader(value,
                                    appendHeaderField(baseHeader, record.getClass().getSimpleName()));
                            headerList.addAll(childElement);

                        } else {

                            // current element has a simple type, like String, Integer, etc. as value
                            headerList.add(appendHeaderField(baseHeader, getHeaderField(record, field)));
                        }
                    } else if (field.isRecursive() && fields.containsKey(field.getType())) {

                        // value is null, so the columns come from the registered fields of its type
                        for (final GetSetField childField : fields.get(field.getType()).values()) {
                            if (childField.isArchive()) {
                                // Builds the same names as the non-null branch, taking the type
                                // name from the declared field type rather than from a value. A
                                // null first record therefore yields the same columns.
                                headerList.add(appendHeaderField(
                                        appendHeaderField(baseHeader, record.getClass().getSimpleName()),
                                        appendHeaderField(field.getType().getSimpleName(), childField.getName())));
                            }
                        }
                    } else {

                        // value is null, null is not directly written to file
                        headerList.add(appendHeaderField(baseHeader, getHeaderField(record, field)));
                    }

                }
            }
        } catch (final IllegalArgumentException exception) {
            throw new SerializeException(exception);
        } catch (final IllegalAccessException exception) {
            throw new SerializeException(exception);
        } catch (final InvocationTargetException exception) {
            throw new SerializeException(exception);
        }

        return headerList;
    }

    private String getHeaderField(final Object record, final GetSetField field) {
        return appendHeaderField(record.getClass().getSimpleName(), field.getName());
    }

    private String appendHeaderField(final String baseHeader, final String headerField) {
        return String.format("%s:%s", baseHeader, headerField);
    }

    /**
     * Each item is followed by the delimiter and the trailing one is then removed. For example,
     * [1, 2] becomes "1,2," and then "1,2". An empty collection gives "".
     */
    private String getCollectionCsv(final Collection<Object> collection, final String delimiter) {

        final StringBuilder builder = new StringBuilder();

        for (final Object item : collection) {
            builder.append(TypeFactory.toString(item));
            builder.append(delimiter);
        }

        String collectionCsv = builder.toString();

        if (collectionCsv.endsWith(delimiter)) {
            // lastIndexOf finds the final delimiter, which endsWith has just shown to be the
            // trailing one.
            collectionCsv = collectionCsv.substring(0, collectionCsv.lastIndexOf(delimiter));
        }

        return collectionCsv;
    }

}
