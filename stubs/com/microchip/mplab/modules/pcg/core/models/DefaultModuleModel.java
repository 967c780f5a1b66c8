// Stand-in for the host configurator's core API: a mode's initializers, global settings and interrupts.
package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Register;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultModuleModel implements ModuleConfigurationModel {

    private final String instanceNumber;
    private final List<Initializer> initializers = new ArrayList<>();
    private final Map<String, String> globalSettings = new LinkedHashMap<>();
    private final Set<String> usedInterrupts = new LinkedHashSet<>();
    private int selected;

    public DefaultModuleModel(String mode, String instanceNumber) {
        this.instanceNumber = instanceNumber;
    }

    /** The prefix names the generated driver's files in the host; this stand-in does not use it. */
    public DefaultModuleModel(String mode, String instanceNumber, String prefix) {
        this(mode, instanceNumber);
    }

    public String getInstanceNumber() {
        return instanceNumber;
    }

    /** A new initializer holding a copy of every register at its defaults, added last. */
    public Initializer addNewInitializer(ModuleData data, String name) {
        Initializer initializer = new Initializer(name);
        Iterator<Register> registers = data.getRegistersIterator();
        while (registers.hasNext()) {
            initializer.add(registers.next().getRegisterInterface());
        }
        initializers.add(initializer);
        return initializer;
    }

    public void addInitializer(Initializer initializer) {
        initializers.add(initializer);
    }

    @Override
    public List<Initializer> getInitializers() {
        return initializers;
    }

    public Initializer getSelectedInitializer() {
        return initializers.get(selected);
    }

    public int getSelectedInitializerIndex() {
        return selected;
    }

    public void setSelectedInitializer(int index) {
        selected = index;
    }

    /** Removes the selected initializer and selects the one before it. */
    public void removeSelectedInitializer() {
        initializers.remove(selected);
        selected = Math.max(0, selected - 1);
    }

    public void setSelectedInitializerName(String name) {
        getSelectedInitializer().setName(name);
    }

    public void setSelectedInitializerComment(String comment) {
        getSelectedInitializer().setComment(comment);
    }

    public void updateSelectedInitializer(String setting, String option) {
        getSelectedInitializer().setOption(setting, option);
    }

    /** True where an initializer other than the selected one has an option for the setting containing the text. */
    public boolean anyInitializerExceptSelectedUses(String setting, String text) {
        for (int i = 0; i < initializers.size(); i++) {
            String option = initializers.get(i).getOption(setting);
            if (i != selected && option != null && option.contains(text)) {
                return true;
            }
        }
        return false;
    }

    public void setGlobalSetting(String key, String text) {
        globalSettings.put(key, text);
    }

    @Override
    public Map<String, String> getGlobalSettings() {
        return globalSettings;
    }

    public void addUsedInterrupt(String name) {
        usedInterrupts.add(name);
    }

    public boolean usesInterrupt(String name) {
        return usedInterrupts.contains(name);
    }

    public boolean getUseInterrupt() {
        return !usedInterrupts.isEmpty();
    }

    @Override
    public Set<String> getUsedInterrupts() {
        return usedInterrupts;
    }

    public void cleanUp() {
        initializers.clear();
        globalSettings.clear();
        usedInterrupts.clear();
        selected = 0;
    }
}
