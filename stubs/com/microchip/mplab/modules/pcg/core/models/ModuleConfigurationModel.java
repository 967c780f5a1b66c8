// Stand-in for the host configurator's core API: what the host reads from a mode to save and generate.
package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ModuleConfigurationModel {

    List<Initializer> getInitializers();

    Map<String, String> getGlobalSettings();

    /** The interrupts in use; the host keeps this set in step with its interrupt list. */
    Set<String> getUsedInterrupts();
}
