/*
 * Builds the default MSSP mode object for SPI slave operation by passing the module and
 * MSSP_SPI_MODE_SLAVE to the Msspv6DefaultMode constructor.
 */
package garvara;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;

public class Msspv6DefaultModeSPISlave extends Msspv6DefaultMode implements ViewerEventListener, ModuleEventListener {

    public Msspv6DefaultModeSPISlave(Module moduleBase) {
        super(moduleBase, MSSP_SPI_MODE_SLAVE);
    }
}
