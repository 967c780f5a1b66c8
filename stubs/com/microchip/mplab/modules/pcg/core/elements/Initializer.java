// Stand-in for the host configurator's core API: one named set of register values.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Initializer {

    private String name;
    private String comment = "";
    private final List<Register> registers = new ArrayList<>();
    private final Map<String, String> additionalSettings = new LinkedHashMap<>();

    public Initializer(String name) {
        this.name = name;
    }

    /** The base name, or the base followed by the first number that no initializer uses. */
    public static String getInitializerUniqueName(String base, List<Initializer> initializers) {
        String candidate = base;
        for (int number = 1; isTaken(candidate, initializers); number++) {
            candidate = base + number;
        }
        return candidate;
    }

    private static boolean isTaken(String candidate, List<Initializer> initializers) {
        for (Initializer initializer : initializers) {
            if (initializer.getName().equals(candidate)) {
                return true;
            }
        }
        return false;
    }

    public void add(Register register) {
        registers.add(register);
    }

    public List<Register> getRegisters() {
        return registers;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /** Sets the option of the register that holds the setting; a setting that none holds is ignored. */
    public void setOption(String setting, String option) {
        for (Register register : registers) {
            if (register.holds(setting)) {
                register.setOption(setting, option);
            }
        }
    }

    public void setOptionByAlias(String alias, String option) {
        setOption(alias, option);
    }

    public String getOption(String setting) {
        for (Register register : registers) {
            if (register.holds(setting)) {
                return register.getOption(setting);
            }
        }
        return null;
    }

    public String getOptionByAlias(String alias) {
        return getOption(alias);
    }

    public void setAdditionalSetting(String key, String text) {
        additionalSettings.put(key, text);
    }

    public String getAdditionalSettingOption(String key) {
        return additionalSettings.get(key);
    }

    public Map<String, String> getAdditionalSettings() {
        return additionalSettings;
    }
}
