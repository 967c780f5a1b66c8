// Stand-in for the host configurator's core API: one peripheral of the device and the mode chosen for it.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ModuleData;

public class Module {

    private final String name;
    private final ModuleData data;
    private String modeName;

    public Module(String name, ModuleData data) {
        this.name = name;
        this.data = data;
    }

    public String getModuleName() {
        return name;
    }

    public ModuleData getModuleData() {
        return data;
    }

    public String getModeName() {
        return modeName;
    }

    public void setModeName(String modeName) {
        this.modeName = modeName;
    }
}
