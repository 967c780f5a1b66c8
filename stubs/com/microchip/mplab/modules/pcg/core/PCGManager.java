// Stand-in for the host configurator's core API: the host's clock, pins and listeners.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PCGManager {

    private static final PCGManager MANAGER = new PCGManager();

    private final Set<ModuleEventListener> listeners = new LinkedHashSet<>();
    private long peripheralClockFrequency = 16_000_000L;
    private List<Pin> pins = List.of();

    public static PCGManager getManager() {
        return MANAGER;
    }

    public void addPCGListener(ModuleEventListener listener) {
        listeners.add(listener);
    }

    public void removePCGListener(ModuleEventListener listener) {
        listeners.remove(listener);
    }

    public long getPeripheralClockFrequency() {
        return peripheralClockFrequency;
    }

    public void setPeripheralClockFrequency(long frequency) {
        peripheralClockFrequency = frequency;
        PCGEvent event = new PCGEvent(this, "clockChanged");
        for (ModuleEventListener listener : new ArrayList<>(listeners)) {
            listener.pcgSettingChanged(event);
        }
    }

    /** The device's pins, from the device description. */
    public void setPins(List<Pin> pins) {
        this.pins = pins;
    }

    /** True while a pin that offers the function is free. */
    public boolean isPinAvailable(String function, Module module) {
        return freePin(function) != null;
    }

    public boolean isPPSFunction(String function, Module module) {
        for (Pin pin : pins) {
            if (pin.hasFunction(function) && pin.isRemappable()) {
                return true;
            }
        }
        return false;
    }

    /** Allocates a free pin that offers the function; null where there is none. */
    public Pin requestPin(String function, Module module) {
        Pin pin = freePin(function);
        if (pin != null) {
            pin.setNameInUsingModule(function);
        }
        return pin;
    }

    public void releasePin(Pin pin) {
        pin.setNameInUsingModule(null);
    }

    private Pin freePin(String function) {
        for (Pin pin : pins) {
            if (pin.hasFunction(function) && pin.getNameInUsingModule() == null) {
                return pin;
            }
        }
        return null;
    }
}
