// Stand-in for the host configurator's core API: one device pin and the functions it can take.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.List;

public class Pin {

    public static final String INPUT = "input";
    public static final String OUTPUT = "output";
    public static final String BIDIRECTIONAL = "bidirectional";

    private final String name;
    private final boolean remappable;
    private final List<String> functions;
    private String nameInUsingModule;
    private String customName;
    private String direction = INPUT;
    private boolean digital;

    public Pin(String name, boolean remappable, String... functions) {
        this.name = name;
        this.remappable = remappable;
        this.functions = List.of(functions);
    }

    public boolean hasFunction(String function) {
        return functions.contains(function);
    }

    public boolean isRemappable() {
        return remappable;
    }

    /** The function the pin is allocated for, or null while it is free. */
    public String getNameInUsingModule() {
        return nameInUsingModule;
    }

    public void setNameInUsingModule(String function) {
        nameInUsingModule = function;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setDigital(boolean digital) {
        this.digital = digital;
    }

    @Override
    public String toString() {
        return name + " " + (nameInUsingModule == null ? "free" : nameInUsingModule)
                + ", custom name " + customName + ", " + direction + ", " + (digital ? "digital" : "analog");
    }
}
