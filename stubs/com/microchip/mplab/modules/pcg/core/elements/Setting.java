// Stand-in for the host configurator's core API: one bit field of a register and its options.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.List;

public class Setting {

    private final String name;
    private final int position;
    private final int width;
    private final List<String> optionNames = new ArrayList<>();
    private final List<Integer> optionValues = new ArrayList<>();
    private final List<String> optionGroups = new ArrayList<>();

    /** A field with no options is numeric: its option text is a decimal number. */
    public Setting(String name, int position, int width) {
        this.name = name;
        this.position = position;
        this.width = width;
    }

    /** Adds an option; group may be null. The first option is the default. */
    public Setting option(String optionName, int value, String group) {
        optionNames.add(optionName);
        optionValues.add(value);
        optionGroups.add(group);
        return this;
    }

    public String getName() {
        return name;
    }

    /** The option names in order, only those of the group where one is given. */
    public List<String> getOptionNames(String group) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < optionNames.size(); i++) {
            if (group == null || group.equals(optionGroups.get(i))) {
                names.add(optionNames.get(i));
            }
        }
        return names;
    }

    public String getDefaultOption() {
        return optionNames.isEmpty() ? "0" : optionNames.get(0);
    }

    /** The field's bits for an option, shifted into place. */
    public int valueOf(String option) {
        int value;
        if (optionNames.isEmpty()) {
            value = Integer.parseInt(option);
        } else {
            int index = optionNames.indexOf(option);
            if (index < 0) {
                throw new IllegalArgumentException(name + " has no option " + option);
            }
            value = optionValues.get(index);
        }
        return (value & ((1 << width) - 1)) << position;
    }
}
