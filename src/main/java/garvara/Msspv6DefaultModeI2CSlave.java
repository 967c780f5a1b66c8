/*
 * Builds the default MSSP mode object for I2C slave operation by passing the module and
 * MSSP_I2C_MODE_SLAVE to the Msspv6DefaultMode constructor.
 */
package garvara;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;

public class Msspv6DefaultModeI2CSlave extends Msspv6DefaultMode implements ViewerEventListener, ModuleEventListener {

    public Msspv6DefaultModeI2CSlave(Module moduleBase) {
        super(moduleBase, MSSP_I2C_MODE_SLAVE);
    }
}
