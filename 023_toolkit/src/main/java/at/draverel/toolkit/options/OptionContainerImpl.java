/*
 * Keeps a set of options keyed by their key, plus a priority per source, and offers typed setters
 * and getters over them. Options enter through registerOption and can then be replaced, set or
 * read by key. Every typed setter and getter throws OptionException when the key is missing or
 * when the stored option or value has another type. setPriorities must run before inherit for
 * inheritance to copy anything: unranked sources all rank 0, and only an incoming source with a
 * strictly higher rank wins.
 */
package at.draverel.toolkit.options;

import at.draverel.toolkit.options.Option.Source;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class OptionContainerImpl implements OptionContainer {

    /**
     * Registered options by key; a later registration with the same key replaces the earlier one.
     */
    private Map<String, Option<?>> options = new HashMap<>();
    /**
     * Rank per source as assigned by setPriorities; a source missing here ranks 0.
     */
    private Map<Source, Integer> priorities = new HashMap<>();

    /**
     * Puts a new option object in place of the one under an existing key, so the old object's
     * value and source are dropped. Unlike registerOption, it refuses keys that were never
     * registered.
     */
    @Override
    public void replaceOption(Option<?> option) throws OptionException {
        if (this.options.containsKey(option.getKey())) {
            this.options.put(option.getKey(), option);
        } else {
            throw new OptionException(String.format("Option with key %s is not in option container.", option.getKey()));
        }
    }

    /**
     * Each typed setOption checks the key, then the runtime subclass of the stored option, and
     * hands the value to that subclass's set. A key held by, say, a DoubleOption rejects an int
     * with an OptionException naming DoubleOption rather than converting the value.
     */
    @Override
    public void setOption(String key, int value) throws OptionException {
        if (!this.options.containsKey(key)) {
            throw new OptionException("Option unavailable: " + key);
        }
        Option<?> option = this.options.get(key);
        if (option instanceof IntegerOption) {
            ((IntegerOption) option).set(value);
        } else {
            throw new OptionException("Option " + key + " is of different type: " + option.getClass().getSimpleName());
        }
    }

    @Override
    public void setOption(String key, double value) throws OptionException {
        if (!this.options.containsKey(key)) {
            throw new OptionException("Option unavailable: " + key);
        }
        Option<?> option = this.options.get(key);
        if (option instanceof DoubleOption) {
            ((DoubleOption) option).set(value);
        } else {
            throw new OptionException("Option " + key + " is of different type: " + option.getClass().getSimpleName());
        }
    }

    @Override
    public void setOption(String key, String value) throws OptionException {
        if (!this.options.containsKey(key)) {
            throw new OptionException("Option unavailable: " + key);
        }
        Option<?> option = this.options.get(key);
        if (option instanceof StringOption) {
            ((StringOption) option).set(value);
        } else {
            throw new OptionException("Option " + key + " is of different type: " + option.getClass().getSimpleName());
        }
    }

    @Override
    public void setOption(String key, boolean value) throws OptionException {
        if (!this.options.containsKey(key)) {
            throw new OptionException("Option unavailable: " + key);
        }
        Option<?> option = this.options.get(key);
        if (option instanceof BooleanOption) {
            ((BooleanOption) option).set(value);
        } else {
            throw new OptionException("Option " + key + " is of different type: " + option.getClass().getSimpleName());
        }
    }

    @Override
    public void setOption(String key, Enum<?> value) throws OptionException {
        if (!this.options.containsKey(key)) {
            throw new OptionException("Option unavailable: " + key);
        }
        Option<?> option = this.options.get(key);
        if (option instanceof EnumOption) {
            ((EnumOption) option).set(value);
        } else {
            throw new OptionException("Option " + key + " is of different type: " + option.getClass().getSimpleName());
        }
    }

    @Override
    public void setOption(String key, Font value) throws OptionException {
        if (!this.options.containsKey(key)) {
            throw new OptionException("Option unavailable: " + key);
        }
        Option<?> option = this.options.get(key);
        if (option instanceof FontOption) {
            ((FontOption) option).set(value);
        } else {
            throw new OptionException("Option " + key + " is of different type: " + option.getClass().getSimpleName());
        }
    }

    /**
     * The check matches any ArrayOption subclass, so the Integer array goes to whichever array
     * option owns the key.
     */
    @Override
    public void setOption(String key, Integer[] value) throws OptionException {
        if (!this.options.containsKey(key)) {
            throw new OptionException("Option unavailable: " + key);
        }
        Option<?> option = this.options.get(key);
        if (option instanceof ArrayOption) {
            ((ArrayOption) option).set(value);
        } else {
            throw new OptionException("Option " + key + " is of different type: " + option.getClass().getSimpleName());
        }
    }

    @Override
    public void setOption(String key, Color value) throws OptionException {
        if (!this.options.containsKey(key)) {
            throw new OptionException("Option unavailable: " + key);
        }
        Option<?> option = this.options.get(key);
        if (option instanceof ColorOption) {
            ((ColorOption) option).set(value);
        } else {
            throw new OptionException("Option " + key + " is of different type: " + option.getClass().getSimpleName());
        }
    }


    /**
     * Ranks sources by argument order: the first gets the argument count and each later new source
     * gets one less. A source already ranked, in this call or an earlier one, is skipped without
     * using up a number. So setPriorities(a, b, a) gives a 3 and b 2, and a second call cannot
     * change an existing rank.
     */
    public void setPriorities(Source... priorities) {
        int priority = priorities.length;
        for (Source source : priorities) {
            if (!this.priorities.containsKey(source)) {
                this.priorities.put(source, priority);
                priority--;
            }
        }
    }

    /**
     * Returns 0 for a source never ranked; ranked sources always hold at least 1, so an unranked
     * source loses to every ranked one.
     */
    public int getPriority(Source source) {
        if (this.priorities.containsKey(source)) {
            return this.priorities.get(source);
        }
        return 0;
    }

    /**
     * Yields only 1, 0 or -1 rather than the difference, so inherit can test for exactly 1.
     */
    public int comparePriorities(Source source1, Source source2) {
        int prio1 = this.getPriority(source1);
        int prio2 = this.getPriority(source2);
        if (prio1 > prio2) {
            return 1;
        } else if (prio1 == prio2) {
            return 0;
        }
        return -1;
    }

    @Override
    public void inherit(OptionContainer container) throws OptionException {
        this.inherit(container.getOptions());
    }

    /**
     * Copies values only for keys present here, and only when the incoming source ranks strictly
     * higher than the local one. Equal ranks, including two unranked sources, keep the local
     * value, and unknown keys are ignored. The value moves through getAsObject and setFromObject;
     * if setFromObject throws, the loop stops with the earlier keys already changed.
     */
    @Override
    public void inherit(List<Option<?>> options) throws OptionException {
        for (Option<?> incomingOption : options) {
            if (this.options.containsKey(incomingOption.getKey())) {
                Option<?> localOption = this.options.get(incomingOption.getKey());
                if (this.comparePriorities(incomingOption.getSource(), localOption.getSource()) == 1) {
                    localOption.setFromObject(incomingOption.getAsObject());
                    // Because the local source becomes SYSTEM, a later inherit compares against
                    // SYSTEM's rank, not the original local source.
                    localOption.setSource(Source.SYSTEM); // Change source to SYSTEM
                }
            }
        }
    }

    @Override
    public boolean matchingOptions(OptionContainer container) throws OptionException {
        return this.matchingOptions(container.getOptions());
    }

    /**
     * Returns true only when the list has as many options as this container and every incoming key
     * exists here with a deep-equal value. Objects.deepEquals compares arrays element by element,
     * so two distinct Integer arrays with equal contents match. Sources are not compared.
     */
    @Override
    public boolean matchingOptions(List<Option<?>> options) throws OptionException {
        if (options.size() != this.options.size()) {
            return false;
        }

        for (Option<?> incomingOption : options) {
            if (!this.options.containsKey(incomingOption.getKey())) { // if an option is missing, do not proceed
                return false;
            }
            Option<?> localOption = this.options.get(incomingOption.getKey());
            if (!Objects.deepEquals(incomingOption.get(), localOption.get())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Throws rather than returning null for an unknown key; the typed getters rely on this to
     * report missing keys.
     */
    @Override
    public Option<?> getOption(String key) throws OptionException {
        if (!this.options.containsKey(key)) {
            throw new OptionException("Option does not exist: " + key);
        }
        return this.options.get(key);
    }

    @Override
    public boolean hasOption(String key) {
        return this.options.containsKey(key);
    }

    /**
     * Returns a fresh list, so adding or removing entries in it does not touch the container,
     * though the Option objects themselves are shared. Order follows HashMap iteration, not
     * registration order.
     */
    @Override
    public List<Option<?>> getOptions() {
        ArrayList<Option<?>> optionList = new ArrayList<>();
        optionList.addAll(this.options.values());
        return optionList;
    }

    /**
     * Each typed getter casts the stored value and turns a ClassCastException into an
     * OptionException naming the option's value class. A missing key fails earlier, in getOption,
     * with its own message. For example, reading a String option as double reports Expected:
     * Double along with the option's value class name.
     */
    @Override
    public double getDoubleOptionValue(String key) throws OptionException {
        try {
            return (Double) this.getOption(key).get();
        } catch (ClassCastException e) {
            throw new OptionException("Invalid option type. "
                    + "Expected: Double, Actual: " + this.getOption(key).getValueClass().getSimpleName());
        }
    }

    @Override
    public boolean getBooleanOptionValue(String key) throws OptionException {
        try {
            return (Boolean) this.getOption(key).get();
        } catch (ClassCastException e) {
            throw new OptionException("Invalid option type. "
                    + "Expected: Boolean, Actual: " + this.getOption(key).getValueClass().getSimpleName());
        }
    }

    @Override
    public String getStringOptionValue(String key) throws OptionException {
        try {
            return (String) this.getOption(key).get();
        } catch (ClassCastException e) {
            throw new OptionException("Invalid option type. "
                    + "Expected: String, Actual: " + this.getOption(key).getValueClass().getSimpleName());
        }
    }

    @Override
    public int getIntegerOptionValue(String key) throws OptionException {
        try {
            return (Integer) this.getOption(key).get();
        } catch (ClassCastException e) {
            throw new OptionException("Invalid option type. "
                    + "Expected: Integer, Actual: " + this.getOption(key).getValueClass().getSimpleName());
        }
    }

    @Override
    public Enum<?> getEnumOptionValue(String key) throws OptionException {
        try {
            return (Enum<?>) this.getOption(key).get();
        } catch (ClassCastException e) {
            throw new OptionException("Invalid option type. "
                    + "Expected: Enum<?>, Actual: " + this.getOption(key).getValueClass().getSimpleName());
        }
    }

    @Override
    public Font getFontOptionValue(String key) throws OptionException {
        try {
            return (Font) this.getOption(key).get();
        } catch (ClassCastException e) {
            throw new OptionException("Invalid option type. "
                    + "Expected: Font, Actual: " + this.getOption(key).getValueClass().getSimpleName());
        }
    }

    @Override
    public Color getColorOptionValue(String key) throws OptionException {
        try {
            return (Color) this.getOption(key).get();
        } catch (ClassCastException e) {
            throw new OptionException("Invalid option type. "
                    + "Expected: Color, Actual: " + this.getOption(key).getValueClass().getSimpleName());
        }
    }

    /**
     * The cast checks only for an object array, so any array-valued option passes here and callers
     * cast the elements themselves. The double-array getter below works the same way.
     */
    @Override
    public Object[] getIntegerArrayOptionValue(String key) throws OptionException {
        try {
            return (Object[]) this.getOption(key).get();
        } catch (ClassCastException e) {
            throw new OptionException("Invalid option type. "
                    + "Expected: Integer[], Actual: " + this.getOption(key).getValueClass().getSimpleName());
        }
    }

    @Override
    public Object[] getDoubleArrayOptionValue(String key) throws OptionException {
        try {
            return (Object[]) this.getOption(key).get();
        } catch (ClassCastException e) {
            throw new OptionException("Invalid option type. "
                    + "Expected: Double[], Actual: " + this.getOption(key).getValueClass().getSimpleName());
        }
    }


    /**
     * Registering a key that is already present prints a warning to standard error but still
     * replaces the earlier option.
     */
    public void registerOption(Option<?> option) {
        if (this.options.containsKey(option.getKey())) {
            System.err.println("Warning: duplicate usage of key. " + option);
        }

        this.options.put(option.getKey(), option);
    }

    /**
     * Removes whatever option holds this option's key, even if it is a different object, and does
     * nothing when the key is absent.
     */
    public void unregisterOption(Option<?> option) {
        this.options.remove(option.getKey());
    }

    @Override
    public String toString() {
        return "OptionContainerImpl [options=" + options + ", priorities="
                + priorities + "]";
    }

}
