// Stand-in for the host configurator's core API: what a mode hands the host to keep in the project file.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.List;
import java.util.Properties;

public class SaveConfigurationData {

    private final List<Initializer> initializers;
    private final Properties properties = new Properties();

    public SaveConfigurationData(List<Initializer> initializers) {
        this.initializers = initializers;
    }

    public void setSaveProperty(String key, String value) {
        properties.setProperty("property." + key, value);
    }

    public void addSetting(String key, String value) {
        properties.setProperty("setting." + key, value);
    }

    /** The project file's contents, in the form that ReloadModuleData reads. */
    public Properties toProperties() {
        Properties file = new Properties();
        file.putAll(properties);
        file.setProperty("initializers", Integer.toString(initializers.size()));
        for (int i = 0; i < initializers.size(); i++) {
            Initializer initializer = initializers.get(i);
            String prefix = "initializer." + i + ".";
            file.setProperty(prefix + "name", initializer.getName());
            file.setProperty(prefix + "comment", initializer.getComment());
            for (Register register : initializer.getRegisters()) {
                for (Setting setting : register.getSettings()) {
                    file.setProperty(prefix + "option." + setting.getName(), register.getOption(setting.getName()));
                }
            }
            initializer.getAdditionalSettings().forEach((key, text) -> file.setProperty(prefix + "additional." + key, text));
        }
        return file;
    }
}
