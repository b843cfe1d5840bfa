/*
 * Holds options by key and ranks option sources, so values from another container override local
 * ones only when their source ranks higher. Options are added with registerOption, then read
 * through typed getters that cast the stored value, or written through typed setOption overloads
 * that first check the option's class. inherit and matchingOptions compare an incoming list
 * against the map by key, and inherit copies values through getAsObject and setFromObject. The
 * ranks are filled by setPriorities, and any source it never lists ranks 0.
 */
package at.draverel.toolkit.options;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class OptionContainerImpl implements OptionContainer {

    /**
     * One option per key; a later registration under the same key replaces the earlier one.
     */
    private Map<String, Option<?>> options = new HashMap<String, Option<?>>();
    /**
     * Rank per source, where higher wins; filled only by setPriorities.
     */
    private Map<Option.Source, Integer> priorities = new HashMap<Option.Source, Integer>();

    public OptionContainerImpl() {
    }

    /**
     * Replaces only an option whose key is already registered, so it cannot add new keys; the old
     * instance is dropped.
     */
    public void replaceOption(Option<?> option) throws OptionException {
        if(options.containsKey(option.getKey())) {
            options.put(option.getKey(), option);
        } else {
            throw new OptionException(String.format("Option with key %s is not in option container.", option.getKey()));
        }
    }

    /**
     * Each setOption overload looks up the key, checks the option's class and calls set; an
     * unknown key or a different option class throws OptionException and changes nothing.
     */
    public void setOption(String key, int value) throws OptionException {

        if(!options.containsKey(key)) {
            throw new OptionException("Option unavailable: " + key);
        }
        Option<?> option = options.get(key);
        if(option instanceof IntegerOption) {
            ((IntegerOption)option).set(value);
        } else {
            throw new OptionException("Option " + key + " is of different type: " + option.getClass().getSimpleName());
        }
    }

    public void setOption(String key, double value) throws OptionException {

        if(!options.containsKey(key)) {
            throw new OptionException("Option unavailable: " + key);
        }
        Option<?> option = options.get(key);
        if(option instanceof DoubleOption) {
            ((DoubleOption)option).set(value);
        } else {
            throw new OptionException("Option " + key + " is of different type: " + option.getClass().getSimpleName());
        }
    }

    public void setOption(String key, String value) throws OptionException {

        if(!options.containsKey(key)) {
            throw new OptionException("Option unavailable: " + key);
        }
        Option<?> option = options.get(key);
        if(option instanceof StringOption) {
            ((StringOption)option).set(value);
        } else {
            throw new OptionException("Option " + key + " is of different type: " + option.getClass().getSimpleName());
        }
    }

    public void setOption(String key, boolean value) throws OptionException {

        if(!options.containsKey(key)) {
            throw new OptionException("Option unavailable: " + key);
        }
        Option<?> option = options.get(key);
        if(option instanceof BooleanOption) {
            ((BooleanOption)option).set(value);
        } else {
            throw new OptionException("Option " + key + " is of different type: " + option.getClass().getSimpleName());
        }
    }

    @SuppressWarnings("unchecked")
    public void setOption(String key, Enum<?> value) throws OptionException {

        if(!options.containsKey(key)) {
            throw new OptionException("Option unavailable: " + key);
        }
        Option<?> option = options.get(key);
        if(option instanceof EnumOption) {
            ((EnumOption)option).set(value);
        } else {
            throw new OptionException("Option " + key + " is of different type: " + option.getClass().getSimpleName());
        }
    }

    public void setOption(String key, Font value) throws OptionException {

        if(!options.containsKey(key)) {
            throw new OptionException("Option unavailable: " + key);
        }
        Option<?> option = options.get(key);
        if(option instanceof FontOption) {
            ((FontOption)option).set(value);
        } else {
            throw new OptionException("Option " + key + " is of different type: " + option.getClass().getSimpleName());
        }
    }

    /**
     * instanceof cannot check the element type, so any ArrayOption passes and the Integer[] is
     * stored through an unchecked cast.
     */
    public void setOption(String key, Integer[] value) throws OptionException {

        if(!options.containsKey(key)) {
            throw new OptionException("Option unavailable: " + key);
        }
        Option<?> option = options.get(key);
        if(option instanceof ArrayOption) {
            ((ArrayOption<Integer>)option).set(value);
        } else {
            throw new OptionException("Option " + key + " is of different type: " + option.getClass().getSimpleName());
        }
    }

    /**
     * ColorOption holds a Paint, and a Color is a Paint, so the value fits its set.
     */
    public void setOption(String key, Color value) throws OptionException {

        if(!options.containsKey(key)) {
            throw new OptionException("Option unavailable: " + key);
        }
        Option<?> option = options.get(key);
        if(option instanceof ColorOption) {
            ((ColorOption)option).set(value);
        } else {
            throw new OptionException("Option " + key + " is of different type: " + option.getClass().getSimpleName());
        }
    }

    /**
     * Ranks start at the argument count and drop by one for each new source, so the first source
     * listed ranks highest. A source already present, from this call or an earlier one, keeps its
     * rank and uses no step: for A, B, A the ranks are A=3 and B=2.
     */
    public void setPriorities(Option.Source...priorities) {
        int priority = priorities.length;
        for(Option.Source source : priorities) {
            if(!this.priorities.containsKey(source)) {
                this.priorities.put(source, priority);
                priority--;
            }
        }
    }

    public int getPriority(Option.Source source) {
        if(priorities.containsKey(source)) {
            return priorities.get(source);
        }
        return 0;
    }

    /**
     * Returns 1, 0 or -1 by rank; two unlisted sources both rank 0 and compare as equal.
     */
    public int comparePriorities(Option.Source source1, Option.Source source2) {
        int prio1 = getPriority(source1);
        int prio2 = getPriority(source2);

        if(prio1 > prio2) {
            return 1;
        } else if(prio1 == prio2) {
            return 0;
        } else {
            return -1;
        }
    }

    public void inherit(OptionContainer container) throws OptionException {
        inherit(container.getOptions());
    }

    /**
     * Incoming options whose key is not registered here are ignored. A value is copied only when
     * the incoming source ranks strictly higher, so on equal ranks the local value stays. The
     * local option is then marked SYSTEM, whatever the incoming source was, and that source
     * decides its rank in later inherits.
     */
    public void inherit(List<Option<?>> incomingOptions) throws OptionException {

        for(Option<?> incomingOption : incomingOptions) {
            if(options.containsKey(incomingOption.getKey())) {
                Option<?> localOption = options.get(incomingOption.getKey());
                // Set value if priority of incoming option is higher.
                if(comparePriorities(incomingOption.getSource(), localOption.getSource()) == 1) {
                    // The incoming option's getAsObject and the local option's setFromObject must
                    // agree on a type; otherwise OptionException stops the loop, and the options
                    // handled before it stay changed.
                    localOption.setFromObject(incomingOption.getAsObject());
                    localOption.setSource(Option.Source.SYSTEM);
                }
            }
        }
    }

    public boolean matchingOptions(OptionContainer container) throws OptionException {
        return matchingOptions(container.getOptions());
    }

    /**
     * The sizes must match first; then every incoming key must exist here with a value equal under
     * Objects.deepEquals, which compares arrays element by element, e.g. two Integer[] {1, 2}
     * match.
     */
    public boolean matchingOptions(List<Option<?>> incomingOptions) throws OptionException {

        if(incomingOptions.size() != options.size()) {
            return false;
        }
        for(Option<?> incomingOption : incomingOptions) {
            if(options.containsKey(incomingOption.getKey())) {
                Option<?> localOption = options.get(incomingOption.getKey());
                if(!Objects.deepEquals(incomingOption.get(), localOption.get())) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    public Option<?> getOption(String key) throws OptionException {
        if(!options.containsKey(key)) {
            throw new OptionException("Option does not exist: " + key);
        }
        return options.get(key);
    }

    public boolean hasOption(String key) {
        return options.containsKey(key);
    }

    /**
     * Returns a new list on each call, in the HashMap's iteration order; changing the list does
     * not change the container, but the options in it are the stored ones.
     */
    public List<Option<?>> getOptions() {

        ArrayList<Option<?>> optionList = new ArrayList<Option<?>>();
        optionList.addAll(options.values());
        return optionList;
    }

    /**
     * Each getter casts the stored value and turns a wrong type into an OptionException naming the
     * option's value class; an unknown key throws from getOption. For the primitive return types,
     * a null value fails while unboxing with NullPointerException, which is not converted.
     */
    public double getDoubleOptionValue(String key) throws OptionException {
        try {
            return (Double) getOption(key).get();
        } catch(ClassCastException e) {
            throw new OptionException("Invalid option type. Expected: Double, "
                    + "Actual: " + getOption(key).getValueClass().getSimpleName());
        }
    }

    public boolean getBooleanOptionValue(String key) throws OptionException {
        try {
            return (Boolean) getOption(key).get();
        } catch(ClassCastException e) {
            throw new OptionException("Invalid option type. Expected: Boolean, "
                    + "Actual: " + getOption(key).getValueClass().getSimpleName());
        }
    }

    public String getStringOptionValue(String key) throws OptionException {
        try {
            return (String) getOption(key).get();
        } catch(ClassCastException e) {
            throw new OptionException("Invalid option type. Expected: String, "
                    + "Actual: " + getOption(key).getValueClass().getSimpleName());
        }
    }

    public int getIntegerOptionValue(String key) throws OptionException {
        try {
            return (Integer) getOption(key).get();
        } catch(ClassCastException e) {
            throw new OptionException("Invalid option type. Expected: Integer, "
                    + "Actual: " + getOption(key).getValueClass().getSimpleName());
        }
    }

    public Enum<?> getEnumOptionValue(String key) throws OptionException {
        try {
            return (Enum<?>) getOption(key).get();
        } catch(ClassCastException e) {
            throw new OptionException("Invalid option type. Expected: Enum<?>, "
                    + "Actual: " + getOption(key).getValueClass().getSimpleName());
        }
    }

    public Font getFontOptionValue(String key) throws OptionException {
        try {
            return (Font) getOption(key).get();
        } catch(ClassCastException e) {
            throw new OptionException("Invalid option type. Expected: Font, "
                    + "Actual: " + getOption(key).getValueClass().getSimpleName());
        }
    }

    public Paint getColorOptionValue(String key) throws OptionException {
        try {
            return (Paint) getOption(key).get();
        } catch(ClassCastException e) {
            throw new OptionException("Invalid option type. Expected: Color/GradientPaint, "
                    + "Actual: " + getOption(key).getValueClass().getSimpleName());
        }
    }

    /**
     * Casts only to Object[], so any array of a reference type passes, whatever its element type;
     * the three array getters differ only in their messages.
     */
    public Object[] getIntegerArrayOptionValue(String key) throws OptionException {
        try {
            return (Object[]) getOption(key).get();
        } catch(ClassCastException e) {
            throw new OptionException("Invalid option type. Expected: Integer[], "
                    + "Actual: " + getOption(key).getValueClass().getSimpleName());
        }
    }

    public Object[] getDoubleArrayOptionValue(String key) throws OptionException {
        try {
            return (Object[]) getOption(key).get();
        } catch(ClassCastException e) {
            throw new OptionException("Invalid option type. Expected: Double[], "
                    + "Actual: " + getOption(key).getValueClass().getSimpleName());
        }
    }

    public Object[] getStringArrayOptionValue(String key) throws OptionException {
        try {
            return (Object[]) getOption(key).get();
        } catch(ClassCastException e) {
            throw new OptionException("Invalid option type. Expected: String[], "
                    + "Actual: " + getOption(key).getValueClass().getSimpleName());
        }
    }

    /**
     * A duplicate key prints a warning to standard error and then replaces the earlier option.
     */
    public void registerOption(Option<?> option) {
        if(options.containsKey(option.getKey())) {
            System.err.println("Warning: duplicate usage of key. " + option);
        }
        options.put(option.getKey(), option);
    }

    /**
     * Removes by key, so whichever option is registered under that key goes, not necessarily this
     * instance.
     */
    public void unregisterOption(Option<?> option) {
        options.remove(option.getKey());
    }

    @Override
    public String toString() {
        return "OptionContainerImpl [options=" + options + ", priorities="
                + priorities + "]";
    }
}
