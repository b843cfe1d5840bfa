/*
 * Describes one property of a record class through its public getter. Display, editing,
 * nullability and lookup settings are read from annotations on that getter, and the value is
 * reached by reflection. The setter is resolved once at construction from the name and the
 * getter's return type; without one, the field is read-only and setValue does nothing.
 * getDatasetFields scans a class's getters. It expands IncludeDisplayables getters recursively
 * into RecursiveDatasetFields and CustomField getters into one CustomDatasetField per configured
 * key, then sorts everything by display order.
 */
package at.draverel.esl.persistence;

import at.draverel.esl.gui.editor.FormEditor;
import at.draverel.esl.gui.editor.NullEditor;
import at.draverel.esl.persistence.annotation.CustomField;
import at.draverel.esl.persistence.annotation.Displayable;
import at.draverel.esl.persistence.annotation.Editable;
import at.draverel.esl.persistence.annotation.IncludeDisplayables;
import at.draverel.esl.persistence.annotation.Lookup;
import at.draverel.esl.persistence.annotation.UserType;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.persistence.Column;

public class DatasetField {

    static ESLLogger logger = ESLLogger.getLogger(DatasetField.class);
    
    private final String internalName;
    private final Method getterMethod;
    private final Method setterMethod;

    /**
     * getSetterMethod is overridable and is called here, so an override sees only internalName and
     * getterMethod assigned at that point.
     */
    public DatasetField(String internalName, Method getterMethod) {
        this.internalName = internalName;
        this.getterMethod = getterMethod;
        this.setterMethod = getSetterMethod();
    }

    /**
     * The copy resolves the setter again through the new object's getSetterMethod, which is how
     * CustomDatasetField gets its keyed setter.
     */
    public DatasetField(DatasetField datasetField) {
        this(datasetField.internalName, datasetField.getterMethod);
    }

    public String getInternalName() {
        return internalName;
    }

    public boolean isDisplayable() {
        return getterMethod.isAnnotationPresent(Displayable.class);
    }

    public String getName() {
        Displayable displayableAnnotation = getterMethod.getAnnotation(Displayable.class);
        if (displayableAnnotation != null && !displayableAnnotation.name().isEmpty()) {
            return displayableAnnotation.name();
        }
        return internalName;
    }

    /**
     * Requires a Displayable getter. Without the annotation the lookup yields null and this throws
     * NullPointerException.
     */
    public int getDisplayWidth() {
        return getterMethod.getAnnotation(Displayable.class).width();
    }

    /**
     * Non-displayable fields get order 0, so they sort alongside displayable fields that have
     * order 0.
     */
    public int getOrder() {
        return isDisplayable() ? getterMethod.getAnnotation(Displayable.class).order() : 0;
    }
    
    public Class<?> getPersistenceType() {
        return getterMethod.getReturnType();
    }

    /**
     * UserType replaces the declared return type here, while getPersistenceType reports the
     * getter's real return type.
     */
    public Class<?> getType() {
        return getterMethod.isAnnotationPresent(UserType.class) ? getterMethod.getAnnotation(UserType.class).value() : getterMethod.getReturnType();
    }

    public Class<? extends FormEditor<?>> getEditor() {
        return isEditable() ? getterMethod.getAnnotation(Editable.class).editor() : NullEditor.class;
    }

    public boolean isEditable() {
        return getterMethod.isAnnotationPresent(Editable.class);
    }

    /**
     * A getter without a Column annotation counts as non-nullable.
     */
    public boolean canBeNull() {
        return getterMethod.isAnnotationPresent(Column.class) && getterMethod.getAnnotation(Column.class).nullable();
    }

    public boolean isCreateOnly() {
        return isEditable() && getterMethod.getAnnotation(Editable.class).createOnly();
    }

    public boolean isConsideredInFilter() {
        return isDisplayable() && getterMethod.getAnnotation(Displayable.class).filter();
    }

    public Object getValue(Object record) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, SecurityException, NoSuchMethodException {
        return getterMethod.invoke(record);
    }

    public void setValue(Object record, Object value) throws IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        if (setterMethod != null) {
            setterMethod.invoke(record, value);
        }
    }

    public boolean hasLookup() {
        return getterMethod.isAnnotationPresent(Lookup.class);
    }

    public Class<?> getLookupType() {
        return hasLookup() ? getterMethod.getAnnotation(Lookup.class).lookupType() : null;
    }

    public String getLookupInternalName() {
        return hasLookup() ? getterMethod.getAnnotation(Lookup.class).lookupField() : null;
    }

    public boolean isWritable() {
        return setterMethod != null;
    }
    
    /**
     * For internalName Name with a String getter, this looks up setName(String). getMethod needs
     * the parameter type to match the getter's return type exactly.
     */
    protected Method getSetterMethod() {
        try {
            return getterMethod.getDeclaringClass().getMethod("set" + internalName, getterMethod.getReturnType());
        } catch (NoSuchMethodException ignore) {
            return null;
        }
    }
    
    protected Method getGetterMethod() {
        return getterMethod;
    }
    
    public static Collection<DatasetField> getDatasetFields(Class<?> recordClass, List<String> customFields) throws InitializationException {
        List<DatasetField> datasetFields = new ArrayList<DatasetField>();
        for (Method method : recordClass.getMethods()) {
            // Every public method whose name starts with get qualifies, including inherited ones.
            // For example, getClass yields a field with internal name Class.
            if (method.getName().startsWith("get")) {
                String internalName = method.getName().substring(3);
                Class<?> type = method.getReturnType();
                if (method.isAnnotationPresent(IncludeDisplayables.class)) {
                    // Recurses into the getter's return type and wraps each nested field together
                    // with this getter's internal name.
                    Collection<DatasetField> recursiveFields = getDatasetFields(type, customFields);
                    for (DatasetField recursiveField : recursiveFields) {
                        DatasetField datasetField = new RecursiveDatasetField(internalName, recursiveField);
                        datasetFields.add(datasetField);
                    }
                } else if (method.isAnnotationPresent(CustomField.class)) {
                    DatasetField datasetField = new DatasetField(internalName, method);
                    // Produces one field per configured key. With an empty key list, the annotated
                    // getter contributes no field at all.
                    for (String customField : customFields) {
                        DatasetField customDatasetField = new CustomDatasetField(customField, datasetField);
                        datasetFields.add(customDatasetField);
                    }
                } else {
                    DatasetField datasetField = new DatasetField(internalName, method);
                    datasetFields.add(datasetField);
                }
            }
        }
        // Collections.sort is stable, so fields with equal order keep the order returned by
        // getMethods, which the JVM does not specify.
        Collections.sort(datasetFields, new Comparator<DatasetField>() {
            @Override
            public int compare(DatasetField first, DatasetField second) {
                if (first.getOrder() < second.getOrder()) {
                    return -1;
                } else if (first.getOrder() > second.getOrder()) {
                    return 1;
                }
                return 0;
            }
        });
        return datasetFields;
    }

}
