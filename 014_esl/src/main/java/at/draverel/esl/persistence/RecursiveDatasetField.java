/*
 * Applies the wrapped DatasetField's logic to a nested object instead of to the record itself. The
 * nested object is fetched by reflection through a public no-argument getter named "get" plus the
 * capitalized fieldName, and the getter is looked up again on every call. The inherited getValue
 * and setValue then work on that object.
 */
package at.draverel.esl.persistence;

import at.draverel.esl.persistence.annotation.Displayable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.lang.StringUtils;

/**
 * Wraps another {@link DatasetField} so that it is applied to the value of a nested record, which is obtained
 * through the getter of the given field name.
 */
public class RecursiveDatasetField extends DatasetField
{
    private final String fieldName;

    public RecursiveDatasetField(String fieldName, DatasetField datasetField)
    {
        super(datasetField);
        this.fieldName = fieldName;
    }

    @Override
    public boolean isDisplayable()
    {
        // A nested field is hidden when its Displayable annotation sets ignoreOnRecursion, even if
        // the field itself is displayable.
        return super.isDisplayable() && !getGetterMethod().getAnnotation(Displayable.class).ignoreOnRecursion();
    }
    
    @Override
    public Object getValue(Object record)
        throws IllegalArgumentException, IllegalAccessException,
            InvocationTargetException, SecurityException, NoSuchMethodException
    {
        Method method = getFieldGetterMethod(record.getClass());
        Object field = method.invoke(record);
        // A null nested object yields null instead of being passed on.
        return field != null ? super.getValue(field) : null;
    }

    @Override
    public void setValue(Object record, Object value)
        throws IllegalArgumentException, SecurityException, IllegalAccessException,
            InvocationTargetException, NoSuchMethodException
    {
        // The write is skipped silently when the field is not writable or the nested object is
        // null.
        if (super.isWritable())
        {
            Method method = getFieldGetterMethod(record.getClass());
            Object field = method.invoke(record);
            if (field != null)
            {
                super.setValue(field, value);
            }
        }    
    }

    private Method getFieldGetterMethod(Class<?> recordClass) throws SecurityException, NoSuchMethodException
    {
        // For example, "address" looks up getAddress. Class.getMethod finds public methods only
        // and throws NoSuchMethodException when none matches.
        return recordClass.getMethod("get" + StringUtils.capitalize(fieldName));
    }
}
