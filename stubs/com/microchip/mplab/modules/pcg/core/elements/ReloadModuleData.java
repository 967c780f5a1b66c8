// Stand-in for the host configurator's core API: a module's configuration read back from the project file.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class ReloadModuleData {

    private final Properties file;

    public ReloadModuleData(Properties file) {
        this.file = file;
    }

    public Iterator<ReloadedInitializer> getInitializersIterator() {
        List<ReloadedInitializer> initializers = new ArrayList<>();
        int count = Integer.parseInt(file.getProperty("initializers", "0"));
        for (int i = 0; i < count; i++) {
            initializers.add(new ReloadedInitializer("initializer." + i + "."));
        }
        return initializers.iterator();
    }

    public String getOtherSettingOption(String name) {
        return file.getProperty("setting." + name);
    }

    private List<String> keysAfter(String prefix) {
        List<String> keys = new ArrayList<>();
        for (String key : file.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                keys.add(key.substring(prefix.length()));
            }
        }
        return keys;
    }

    public class ReloadedInitializer {

        private final String prefix;

        ReloadedInitializer(String prefix) {
            this.prefix = prefix;
        }

        public String getName() {
            return file.getProperty(prefix + "name");
        }

        public String getComment() {
            return file.getProperty(prefix + "comment", "");
        }

        public Iterator<String> getSettings() {
            return keysAfter(prefix + "option.").iterator();
        }

        public String getOption(String setting) {
            return file.getProperty(prefix + "option." + setting);
        }

        public Iterator<String> getAdditionalSettings() {
            return keysAfter(prefix + "additional.").iterator();
        }

        public String getAdditionalSetting(String key) {
            return file.getProperty(prefix + "additional." + key);
        }
    }
}
