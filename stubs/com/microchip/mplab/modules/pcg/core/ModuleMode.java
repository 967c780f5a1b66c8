// Stand-in for the host configurator's core API: the base of a module's mode, and the host services it calls.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public abstract class ModuleMode {

    protected Module moduleBase;
    private final Map<Integer, String> alerts = new LinkedHashMap<>();
    private final Map<String, String> interruptList = new LinkedHashMap<>();
    private final Set<String> requestedModules = new LinkedHashSet<>();
    private boolean onGenerateList;

    /** The host passes a description as the second argument; nothing reads it. */
    public ModuleMode(Module moduleBase, String description) {
        this.moduleBase = moduleBase;
    }

    public ModuleData getModuleData() {
        return moduleBase.getModuleData();
    }

    public String getModuleName() {
        return moduleBase.getModuleName();
    }

    public String getModeName() {
        return moduleBase.getModeName();
    }

    private void print(String line) {
        System.out.println(getModuleName() + ": " + line);
    }

    public void reportAlert(int id, String text) {
        if (!text.equals(alerts.put(id, text))) {
            print(text);
        }
    }

    public void removeAlert(int id) {
        String text = alerts.remove(id);
        if (text != null) {
            print("cleared: " + text);
        }
    }

    public Map<Integer, String> getAlerts() {
        return alerts;
    }

    public void addToIntSrcList(String name, String display, String function) {
        getDataModel().getUsedInterrupts().add(name);
        if (interruptList.put(name, display) == null) {
            print("interrupt " + name + " added (" + display + ", " + function + ")");
        }
    }

    public void removeFromIntSrcList(String name) {
        getDataModel().getUsedInterrupts().remove(name);
        if (interruptList.remove(name) != null) {
            print("interrupt " + name + " removed");
        }
    }

    public void removeAllInterrupts() {
        for (String name : interruptList.keySet().toArray(new String[0])) {
            removeFromIntSrcList(name);
        }
    }

    public Map<String, String> getInterruptList() {
        return interruptList;
    }

    public void addToGenerateList() {
        onGenerateList = true;
    }

    public void removeFromGenerateList() {
        onGenerateList = false;
    }

    public boolean isOnGenerateList() {
        return onGenerateList;
    }

    /** The host would bring this module's panel to the front; the example shows only this one. */
    public void needsFocus() {
    }

    public void requestModule(String name, Object requester, Object data) {
        if (requestedModules.add(name)) {
            print("requested module " + name);
        }
    }

    public void releaseModule(String name, Object requester) {
        if (requestedModules.remove(name)) {
            print("released module " + name);
        }
    }

    public Set<String> getRequestedModules() {
        return requestedModules;
    }

    public abstract void enableMode();

    public abstract void additionalActions();

    public abstract void cleanUp();

    public abstract ModeContainer getViewer();

    public abstract ModuleConfigurationModel getDataModel();

    public abstract String reloadConfiguration(ReloadModuleData data);

    public abstract SaveConfigurationData getSaveConfiguration();

    public abstract String getConfigurationDescription();

    public abstract String getGeneratedAPIName();

    public abstract String getCTemplate();

    public abstract String getHTemplate();

    public abstract void codeGenerationSuccessful();

    public abstract void codeGenerationFailed();

    public abstract String pinAllocated(Pin pin);

    public abstract void pinDeallocated(Pin pin);
}
