// Stand-in for the host configurator's core API: a combo box model of a setting's option names.
package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.elements.Setting;

import javax.swing.DefaultComboBoxModel;

public class SettingComboBoxModel extends DefaultComboBoxModel<String> {

    public SettingComboBoxModel(Setting setting) {
        this(setting, null);
    }

    /** Only the options of the group, where one is given. */
    public SettingComboBoxModel(Setting setting, String group) {
        super(setting.getOptionNames(group).toArray(new String[0]));
    }
}
