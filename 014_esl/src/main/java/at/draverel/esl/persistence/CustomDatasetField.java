/*
 * Adapts a DatasetField whose getter takes a key, so that one annotated getter/setter pair serves
 * many named custom fields. Reads call getter(key) and writes call setter(key, value). The
 * capitalized key becomes the display name, and custom fields always accept null.
 */
package at.draverel.esl.persistence;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.lang.StringUtils;

public class CustomDatasetField extends DatasetField {

    private final String key;
    
    public CustomDatasetField(String key, DatasetField datasetField) {
        super(datasetField);
        this.key = key;
    }
    
    @Override
    public String getName() {
        // Key temperature displays as Temperature.
        return StringUtils.capitalize(key);
    }
    
    @Override
    public boolean canBeNull() {
        return true;
    }
    
    @Override
    public Object getValue(Object record) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, SecurityException, NoSuchMethodException {
        return getGetterMethod().invoke(record, key);
    }

    @Override
    public void setValue(Object record, Object value) throws IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        getSetterMethod().invoke(record, key, value);
    }
    
    /**
     * Looks up set<InternalName>(String, returnType) to match the keyed getter. This runs from the
     * base constructor before key is assigned, so it may use only base-class state.
     */
    @Override
    protected Method getSetterMethod() {
        try {
            return getGetterMethod().getDeclaringClass().getMethod("set" + getInternalName(), String.class, getGetterMethod().getReturnType());
        } catch (NoSuchMethodException ignore) {
            return null;
        }
    }
    
}
