/*
 * Base for the text validators: holds the value, the allow-empty flag and an error list.
 * Subclasses call super.validate() first to drop old messages, then report with addError.
 */
package at.draverel.esl.gui.validator;

import java.util.ArrayList;
import java.util.List;

public abstract class TextValidator<T> implements FormValidator<T> {

    private List<String> errors = new ArrayList<>();
    private T value;
    private boolean allowEmpty;

    public TextValidator(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
    }

    @Override
    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    @Override
    public void validate() {
        clearErrors();
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public void setValue(Object value) {
        // Unchecked cast: a value of the wrong type only shows up when code uses it as T.
        this.value = (T) value;
    }

    protected boolean isAllowEmpty() {
        return allowEmpty;
    }

    protected void addError(String message) {
        errors.add(message);
    }

    @Override
    public void clearErrors() {
        errors.clear();
    }

    @Override
    public List<String> getErrors() {
        // Returns the live list, so a later validate or clearErrors changes what callers hold.
        return errors ;
    }

    public void printErrors() {
        if(errors.size()>0) {
            for(String error : errors) {
                System.out.println(error);
            }
        }
    }
}
