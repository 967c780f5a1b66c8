// Stand-in for the host configurator's core API: the host's combo box, a plain JComboBox here.
package com.microchip.mplab.modules.pcg.core.ui;

import javax.swing.JComboBox;

public class WideComboBox extends JComboBox<String> {
}
