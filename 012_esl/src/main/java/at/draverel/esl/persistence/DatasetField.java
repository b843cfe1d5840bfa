/*
 * Describes one property of a record class through its public getter, reading display, editing,
 * nullability and lookup settings from annotations on that getter and invoking the getter and
 * setter by reflection. getDatasetFields scans a class's public get* methods. It expands
 * IncludeDisplayables getters recursively into RecursiveDatasetField entries and turns each
 * CustomField getter into one CustomDatasetField per configured custom name. The result is sorted
 * by Displayable order.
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

    public DatasetField(String internalName, Method getterMethod) {
        this.internalName = internalName;
        this.getterMethod = getterMethod;
        // The setter is looked up once; null marks the field as read-only.
        this.setterMethod = getSetterMethod();
    }

    public DatasetField(DatasetField datasetField) {
        // The copy re-resolves the setter from the same name and getter.
        this(datasetField.internalName, datasetField.getterMethod);
    }

    public String getInternalName() {
        return internalName;
    }

    public boolean isDisplayable() {
        // The getter must carry Displayable and the annotation must not be marked hide.
        return getterMethod.isAnnotationPresent(Displayable.class) && !getGetterMethod().getAnnotation(Displayable.class).hide();
    }

    public String getName() {
        Displayable displayableAnnotation = getterMethod.getAnnotation(Displayable.class);
        // An empty Displayable name falls back to the internal name, e.g. getFirstName without a
        // name gives "FirstName".
        if (displayableAnnotation != null && !displayableAnnotation.name().isEmpty()) {
            return displayableAnnotation.name();
        }
        return internalName;
    }

    public int getDisplayWidth() {
        // The annotation is dereferenced without a check, so this may only be called when the
        // getter carries Displayable.
        return getterMethod.getAnnotation(Displayable.class).width();
    }

    public int getOrder() {
        // Unannotated getters get order 0, so they sort among fields with an explicit order of 0.
        return getterMethod.isAnnotationPresent(Displayable.class) ? getterMethod.getAnnotation(Displayable.class).order() : 0;
    }

    public Class<?> getPersistenceType() {
        return getterMethod.getReturnType();
    }

    public Class<?> getType() {
        // UserType overrides the logical type, while getPersistenceType always reports the
        // getter's declared return type.
        return getterMethod.isAnnotationPresent(UserType.class) ? getterMethod.getAnnotation(UserType.class).value() : getterMethod.getReturnType();
    }

    public Class<? extends FormEditor<?>> getEditor() {
        // Fields that cannot be edited get NullEditor instead of null.
        return isEditable() ? getterMethod.getAnnotation(Editable.class).editor() : NullEditor.class;
    }

    public boolean isEditable() {
        return getterMethod.isAnnotationPresent(Editable.class);
    }

    public boolean canBeNull() {
        // Without a Column annotation this is false, even though Column's own nullable default is
        // true.
        return getterMethod.isAnnotationPresent(Column.class) && getterMethod.getAnnotation(Column.class).nullable();
    }

    public boolean isCreateOnly() {
        return isEditable() && getterMethod.getAnnotation(Editable.class).createOnly();
    }

    public boolean isConsideredInFilter() {
        // Hidden or non-displayable fields are never filtered on, whatever the filter flag says.
        return isDisplayable() && getterMethod.getAnnotation(Displayable.class).filter();
    }

    public Object getValue(Object record) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, SecurityException, NoSuchMethodException {
        return getterMethod.invoke(record);
    }

    public void setValue(Object record, Object value) throws IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        // Without a setter, the value is dropped with no error.
        if (setterMethod != null) {
            setterMethod.invoke(record, value);
        }
    }

    public boolean hasLookup() {
        return getterMethod.isAnnotationPresent(Lookup.class);
    }

    public Class<?> getLookupType() {
        // Both lookup accessors return null when the getter has no Lookup annotation.
        return hasLookup() ? getterMethod.getAnnotation(Lookup.class).lookupType() : null;
    }

    public String getLookupInternalName() {
        return hasLookup() ? getterMethod.getAnnotation(Lookup.class).lookupField() : null;
    }

    public boolean isWritable() {
        return setterMethod != null;
    }

    protected Method getSetterMethod() {
        try {
            // The setter must be public, may be inherited and must take exactly the getter's
            // return type, e.g. getAge returning int matches setAge(int) but not setAge(Integer).
            return getterMethod.getDeclaringClass().getMethod("set" + internalName, getterMethod.getReturnType());
        }
        catch (NoSuchMethodException ignore) {
            return null;
        }
    }

    protected Method getGetterMethod() {
        return getterMethod;
    }

    public static Collection<DatasetField> getDatasetFields(Class<?> recordClass, List<String> customFields) throws InitializationException {
        List<DatasetField> datasetFields = new ArrayList<>();

        for (Method method : recordClass.getMethods()) {
            if (method.getName().startsWith("get")) {
                // Strips the "get" prefix, e.g. getName gives the internal name "Name".
                String internalName = method.getName().substring(3);
                Class<?> type = method.getReturnType();

                if (method.isAnnotationPresent(IncludeDisplayables.class)) {
                    // Recurses into the getter's return type with the same custom names, and each
                    // nested field is wrapped under this getter's name.
                    Collection<DatasetField> recursiveFields = getDatasetFields(type, customFields);
                    for (DatasetField recursiveField : recursiveFields) {
                        DatasetField datasetField = new RecursiveDatasetField(internalName, recursiveField);
                        datasetFields.add(datasetField);
                    }
                }
                else if (method.isAnnotationPresent(CustomField.class)) {
                    DatasetField datasetField = new DatasetField(internalName, method);
                    for (String customField : customFields) {
                        // One field per configured custom name; an empty list means this getter
                        // contributes no fields.
                        DatasetField customDatasetField = new CustomDatasetField(customField, datasetField);
                        datasetFields.add(customDatasetField);
                    }
                }
                else {
                    DatasetField datasetField = new DatasetField(internalName, method);
                    datasetFields.add(datasetField);
                }
            }
        }

        // Sorts ascending by order; Collections.sort is stable, so fields with equal order keep
        // the order getMethods returned them in, which the platform does not fix.
        Collections.sort(datasetFields, new Comparator<DatasetField>() {
            @Override
            public int compare(DatasetField first, DatasetField second) {
                if (first.getOrder() < second.getOrder()) return -1;
                if (first.getOrder() > second.getOrder()) return 1;
                return 0;
            }
        });

        return datasetFields;
    }
}
