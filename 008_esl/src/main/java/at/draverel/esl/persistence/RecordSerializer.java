/*
 * Uses reflection to build a name-sorted table of the properties that subclasses serialize. Each
 * public getter marked with @Serialize becomes a GetSetField, paired with a matching public setter
 * when one exists. A getter that also carries @CustomField expands into one entry per supplied
 * key, and its setter takes the key as a String before the value. Each entry keeps the
 * annotation's flags, so a serializer can later call the getter and setter without looking them up
 * again.
 */
package at.draverel.esl.persistence;

import at.draverel.esl.persistence.annotation.CustomField;
import at.draverel.esl.persistence.annotation.Serialize;
import at.draverel.toolkit.InitializationException;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

public abstract class RecordSerializer<T> {

    // Get Public Get Methods annotated with @Serialize
    protected Map<String, GetSetField> getFields(final Class<?> ci, final List<String> customFields) throws InitializationException {
        // The TreeMap orders entries by name, so callers see alphabetical order whatever order
        // getMethods returns, and an entry with a repeated name replaces the earlier one.
        final Map<String, GetSetField> mFields = new TreeMap<String, GetSetField>();
        for (Method method : ci.getMethods()) {
            final Serialize serialize = method.getAnnotation(Serialize.class);
            final CustomField customField = method.getAnnotation(CustomField.class);
            if (serialize != null && method.getName().startsWith("get")) {
                // Removing the "get" prefix keeps the original capitalisation, so getTitle gives
                // "Title" and the setter looked up is setTitle.
                final String name = method.getName().substring(3);
                final Class<?> type = method.getReturnType();
                final Class<?> collectionType = serialize.collectionType();
                Method setter = null;
                final boolean recursive = serialize.recursive();
                final boolean archive = serialize.archive();
                if (customField != null) {
                    for (String key : customFields) {
                        // For name "Extra" and key "color", the entry is named "Extra.Color". Only
                        // the first letter of the key is capitalised, and the raw key is stored
                        // separately.
                        final String mapName = String.format("%s.%s", name, StringUtils.capitalize(key));
                        try {
                            // The keyed setter must have the signature (String, getter return
                            // type). If it is not found, setter stays null and isWriteable reports
                            // false.
                            setter = ci.getMethod("set" + name, String.class, type);
                        } catch (NoSuchMethodException e) {
                            // read only
                        }
                        final GetSetField field = new GetSetField(mapName, type, collectionType, method, setter, recursive, key, archive);
                        mFields.put(mapName, field);
                    }
                } else {
                    try {
                        // getMethod matches parameter types exactly, so a setter taking int for a
                        // getter returning Integer is not found, and the field is read-only.
                        setter = ci.getMethod("set" + name, type);
                    } catch (NoSuchMethodException e) {
                        // read only
                    }
                    final GetSetField field = new GetSetField(name, type, collectionType, method, setter, recursive, null, archive);
                    mFields.put(name, field);
                }
            }
        }
        return mFields;
    }

    public static class GetSetField {

        private final Class<?> type;
        private final Class<?> collectionType;
        private final Method getMethod;
        private final Method setMethod;
        private final String name;
        private final boolean recursive;
        private final String key;
        private final boolean archive;

        public GetSetField(String name, Class<?> type, Class<?> collectionType, Method getMethod, Method setMethod, boolean recursive, String key, boolean archive) {
            this.name = name;
            this.type = type;
            this.collectionType = collectionType;
            this.getMethod = getMethod;
            this.setMethod = setMethod;
            this.recursive = recursive;
            // key is null for plain fields and set only for @CustomField entries, which is what
            // hasKey tests.
            this.key = key;
            this.archive = archive;
        }

        public String getName() {
            return name;
        }

        public Class<?> getType() {
            return type;
        }

        public Class<?> getCollectionType() {
            return collectionType;
        }

        public Method getGetMethod() {
            return getMethod;
        }

        public Method getSetMethod() {
            return setMethod;
        }

        public boolean isReadable() {
            // Every entry built by getFields passes a non-null getter, so this is true for all of
            // them.
            return getMethod != null;
        }

        public boolean isWriteable() {
            return setMethod != null;
        }

        public boolean isRecursive() {
            return recursive;
        }

        public boolean hasKey() {
            return key != null;
        }

        public String getKey() {
            return key;
        }

        public boolean isArchive() {
            return archive;
        }
    }
}
