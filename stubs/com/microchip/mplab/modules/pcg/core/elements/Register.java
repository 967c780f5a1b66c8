// Stand-in for the host configurator's core API: a register and, in a copy, one initializer's choices.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Register {

    private final String name;
    private final List<Setting> settings;
    private final Map<String, String> options = new LinkedHashMap<>();

    public Register(String name, Setting... settings) {
        this.name = name;
        this.settings = List.of(settings);
        for (Setting setting : settings) {
            options.put(setting.getName(), setting.getDefaultOption());
        }
    }

    public String getName() {
        return name;
    }

    public List<Setting> getSettings() {
        return settings;
    }

    /** A fresh copy that holds its own options, each at its default. */
    public Register getRegisterInterface() {
        return new Register(name, settings.toArray(new Setting[0]));
    }

    public boolean holds(String setting) {
        return options.containsKey(setting);
    }

    public String getOption(String setting) {
        return options.get(setting);
    }

    public void setOption(String setting, String option) {
        options.put(setting, option);
    }

    public int getValue() {
        int value = 0;
        for (Setting setting : settings) {
            value |= setting.valueOf(options.get(setting.getName()));
        }
        return value;
    }
}
