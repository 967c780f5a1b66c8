// Stand-in for the host configurator's core API: the device database's view of one module.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.Iterator;
import java.util.List;

public class ModuleData {

    private final List<Register> registers;
    private final List<String> interrupts;

    public ModuleData(List<Register> registers, String... interrupts) {
        this.registers = registers;
        this.interrupts = List.of(interrupts);
    }

    public boolean containsSettingByAlias(String alias) {
        return getSettingByAlias(alias) != null;
    }

    public Setting getSettingByAlias(String alias) {
        for (Register register : registers) {
            for (Setting setting : register.getSettings()) {
                if (setting.getName().equals(alias)) {
                    return setting;
                }
            }
        }
        return null;
    }

    public Iterator<Register> getRegistersIterator() {
        return registers.iterator();
    }

    /** The interrupt's name where the module has it, else null. */
    public String getInterrupt(String name) {
        return interrupts.contains(name) ? name : null;
    }
}
