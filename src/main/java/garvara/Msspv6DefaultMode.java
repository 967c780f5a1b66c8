/*
 * Configures one module instance as SPI master, SPI slave, I2C master or I2C slave, chosen by the
 * mode string given to the constructor, and most methods branch on that string. A
 * DefaultModuleModel holds a list of initializers, each made of register options plus extra text
 * settings, and one of them is selected at a time. enableMode must run first: it seeds the model,
 * builds the viewer for the mode, and then claims pins or raises alerts for them. After that,
 * viewer events reach viewerChanged, which checks the input, writes the selected initializer and
 * calls displayCurrentInitializerSettings to push the stored values back to the viewer.
 * calculateFrequency derives the shown clock from the peripheral clock and the stored divider, and
 * clock-change events from PCGManager run it again. Saving, reloading, template choice and cleanUp
 * complete the life cycle, and the codeGenerated flag puts the module back on the generate list
 * after an edit.
 */
package garvara;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.text.DecimalFormat;
import java.util.Iterator;

/**
 * Listens both to its own viewer (viewerChanged) and to PCGManager (pcgSettingChanged). The fields
 * below fall into a shared part, an SPI part and an I2C part, and the mode decides which pin and
 * viewer fields get filled.
 */
public class Msspv6DefaultMode extends ModuleMode implements ViewerEventListener, ModuleEventListener {
    
    public static final boolean ON = true;
    public static final boolean OFF = false;    
    public static final boolean SET = true;
    public static final boolean RESET = false;
//** INTERRUPTS **
    public static final String INTERRUPT_ENABLE_FUNCTION = "Enable";
    /**
     * Passed together with INTERRUPT_ENABLE_FUNCTION to addToIntSrcList each time the module's
     * interrupt is listed, for SPI and I2C alike.
     */
    public static final String INTERRUPT_ENABLE_DISPLAY = "Interrupt Enabled";    
// **************
    private final String msspMode;
    /**
     * Holds the initializers, the selected index, the global settings and the used interrupts. The
     * constructor creates it, and most handlers read or write it.
     */
    private DefaultModuleModel model;
    /**
     * Set by codeGenerationSuccessful. The next handled viewer change clears it and puts the
     * module back on the generate list.
     */
    private boolean codeGenerated;
    /**
     * Digits kept from the module name by the constructor, e.g. "MSSP1" gives "1". The model gets
     * this value, and pin and API names read it back from the model.
     */
    String instanceNumber;
    boolean containsBOEN = false;
// END COMMON
//  SPI specific
// equivalent registers
    public static final String MSSP_SPI_ENABLE = "SSPEN";
    /**
     * Setting aliases used with getOptionByAlias and setOptionByAlias. Several I2C aliases further
     * down hold the same strings, so SPI and I2C reach the same settings under different constant
     * names.
     */
    public static final String MSSP_SPI_MODE = "SSPM";
    public static final String MSSP_SPI_BUFFER_OVERWRITE = "BOEN";
    public static final String MSSP_SPI_DATA_SAMPLE = "SMP";
    public static final String MSSP_SPI_CLK_POLARITY = "CKP";
    public static final String MSSP_SPI_CLK_EDGE = "CKE";
    /**
     * Option values of the SPI mode setting. addNewInitializer and enableMode write the disable
     * value when the mode is SPI slave.
     */
    public static final String MSSP_SPI_CHIP_SELECT_ENABLE = "SCKx_nSSxenabled";
    public static final String MSSP_SPI_CHIP_SELECT_DISABLE = "SCKx_nSSxdisabled";
    public static final String MSSP_SPI_INTERRUPT_ENABLE = "SSPI";
// specific to the SPI
    public static float ClockFrequencyValue;
    /**
     * Name fragments matched with contains() in pinAllocated and pinDeallocated. Each fragment has
     * a pin field, an alert ID and a message, and the alert stays raised while its field is null.
     */
    private final String MSSP_SPI_CLOCK_PIN = "SCK";
    private Pin clockPin = null;
    private final int ALERT_ID_NO_CLOCK_PIN = 0;
    private final String ALERT_MESSAGE_NO_CLOCK_PIN = "The SCK pin is not allocated to this module";
    private final String MSSP_SPI_DATA_IN_PIN = "SDI";
    private Pin dataInPin = null;
    private final int ALERT_ID_NO_DATA_IN_PIN = 1;
    private final String ALERT_MESSAGE_NO_DATA_IN_PIN = "The SDI pin is not allocated to this module";
    private final String MSSP_SPI_DATA_OUT_PIN = "SDO";
    private Pin dataOutPin = null;
    private final int ALERT_ID_NO_DATA_OUT_PIN = 2;
    private final String ALERT_MESSAGE_NO_DATA_OUT_PIN = "The SDO pin is not allocated to this module";
    private final String MSSP_SPI_SELECT_PIN = "SS";
    private Pin selectPin = null;
    private final int ALERT_ID_NO_SELECT_PIN = 3;
    private final String ALERT_MESSAGE_NO_SELECT_PIN = "The SS pin is not allocated to this module";
    /**
     * Built by enableMode for the SPI modes only, and null before that.
     */
    private Msspv6DefaultModeViewerSPI viewerSPI;
    /**
     * Mode strings compared with msspMode by equals.
     */
    public static String MSSP_SPI_MODE_MASTER = "SPI Master";
    public static String MSSP_SPI_MODE_SLAVE = "SPI Slave";
    /**
     * Additional-setting key under which an SPI initializer keeps its period as "0x"-prefixed hex.
     * viewerChanged derives the SSPADD option from the same value, and calculateFrequency derives
     * the clock from it.
     */
    public static final String MSSP_SPI_PERIOD_FREQ_CHANGED = "spiFrequencyChanged";
    /**
     * Last SPI clock text. calculateFrequency writes Float.toString of the result, and
     * displayCurrentInitializerSettings writes a whole number for FOSC/n sources. It holds "-"
     * until the first computation.
     */
    private String frequencyValue = "-";
    private String minFreqValue = "-";
    private String maxFreqValue = "-";
    private String minSlaveValue = "0x00";
    private String maxSlaveValue = "0x7FF";
// end of SPI specific
//  I2C specific
// equivalent registers
    public static final String MSSP_I2C_ENABLE_SELECT = "SSPEN";
    /**
     * Equal to the SPI SSPM alias, as are SSPEN, SMP, BOEN and SSPI below, so an I2C initializer
     * stores these values in the same settings an SPI one would.
     */
    public static final String MSSP_I2C_MODE            = "SSPM";
    public static final String MSSP_I2C_SLEWRATE_SELECT = "SMP";
    public static final String MSSP_I2C_BUS_COLLISION = "SBCDE";
    public static final String MSSP_I2C_GEN_CALL = "GCEN";
    public static final String MSSP_I2C_BUFFER_OVERWRITE = "BOEN";
    public static final String MSSP_I2C_HOLDTIME = "SDAHT";
    public static final String MSSP_I2C_ADD_BAUD = "SSPADD";
    public static final String MSSP_I2C_ADD_MASK = "AMSK";
    public static final String MSSP_I2C_INTERRUPT_ENABLE = "SSPI";
    public static final String MSSP_I2C_CLOCKSTRETCH_SELECT = "SEN";
    public static final String MSSP_I2C_INTERRUPT_STOP = "PCIE";
    public static final String MSSP_I2C_INTERRUPT_START = "SCIE";
// specific to the I2C
    public static String MSSP_I2C_MODE_MASTER  = "I2C Master";
    public static String MSSP_I2C_MODE_SLAVE   = "I2C Slave"; 
    public static final String MSSP_I2C_SLEW_RATE_HIGH_SPEED  = "High Speed";
    public static final String MSSP_I2C_SLEW_RATE_STANDARD_SPEED  = "Standard Speed";
    public static final String MSSP_I2C_CLOCK_STRETCH_ENABLE = "Clock Stretch";
    public static final String MSSP_I2C_CLOCK_STRETCH_RELEASE = "Clock Enable";
    /**
     * Range the master divider edit in viewerChanged accepts; values outside 3..255 are ignored. 3
     * is also the divider a new master initializer starts with.
     */
    public static final int MSSP_I2C_MAX_CLOCK_DIVIDER = 255;
    public static final int MSSP_I2C_MIN_CLOCK_DIVIDER = 3;
    /**
     * Built by enableMode only for the matching I2C mode, and null otherwise.
     */
    private Msspv6DefaultModeViewerI2CMaster viewerI2CMaster;
    private Msspv6DefaultModeViewerI2CSlave viewerI2CSlave;
    /**
     * Filled by pinAllocated or by enableMode's request for the fixed pin, and cleared by
     * pinDeallocated and cleanUp.
     */
    private Pin clockI2CPin = null;
    private Pin dataI2CPin = null;
    /**
     * Reuse the numbers 0 and 1 of the SPI alert IDs. pinAllocated, pinDeallocated and enableMode
     * branch on the mode, so an instance raises only one of the two sets.
     */
    private final int ALERT_ID_NO_I2C_CLOCK_PIN = 0;
    private final int ALERT_ID_NO_I2C_DATA_PIN = 1;
    private final String ALERT_MESSAGE_NO_I2C_DATA_PIN = "The SDA pin is not allocated to this module";
    private final String ALERT_MESSAGE_NO_I2C_CLOCK_PIN = "The SCL pin is not allocated to this module";
    private final String MSSP_I2C_CLOCK_PIN = "SCL";
    private final String MSSP_I2C_DATA_PIN = "SDA";
    /**
     * Keys of additional settings shared with the viewers. displayCurrentInitializerSettings reads
     * each stored value back and passes it on, and viewer events use the same strings as their
     * property names.
     */
    public static final String MSSP_I2C_SLAVE_ADDRESS_CHANGED = "slaveAddressChanged";
    public static final String MSSP_I2C_SLAVE_ADDRESS_MASK_CHANGED = "slaveAddressMaskChanged";
    public static final String MSSP_I2C_CLOCK_DIVIDER_CHANGED = "i2cDividerChanged";
    public static final String MSSP_I2C_FREQUENCY_VALUE_CHANGED = "i2cFrequencyValueChanged";
    public static final String MSSP_I2C_SLAVE_MIN_ADDRESS_LABEL_CHANGED = "slaveMinAddressLabelChanged";
    public static final String MSSP_I2C_SLAVE_MAX_ADDRESS_LABEL_CHANGED = "slaveMaxAddressLabelChanged";
    public static final String MSSP_I2C_SLAVE_MIN_MASK_LABEL_CHANGED = "slaveMinMaskLabelChanged";
    public static final String MSSP_I2C_SLAVE_MAX_MASK_LABEL_CHANGED = "slaveMaxMaskLabelChanged";
    public static final String MSSP_I2C_SLAVE_ADDRESS_MAX_VALUE_CHANGED = "slaveAddressMaxValueChanged";
    public static final String MSSP_I2C_SLAVE_ADDRESS_MASK_MAX_VALUE_CHANGED = "slaveAddressMaskMaxValueChanged";
    public static final int I2C_MAX_10BIT_SLAVE_ADRESS = 0x3ff;  // two bits + one more byte
    public static final int I2C_MAX_7BIT_SLAVE_ADRESS  = 0x7f;   // one byte   7 bits
    /**
     * Lower bounds for the slave address and mask, which are also the defaults of a new slave
     * initializer.
     */
    public static final int I2C_MIN_SLAVE_ADRESS  = 0x0;
    /**
     * Mask upper bounds per address mode. checkSlaveAddresses and addNewInitializer copy them into
     * the max-value settings, and setCurrentMaxValues reads the limits from there.
     */
    public static final int I2C_MAX_10BIT_SLAVE_ADRESS_MASK = 0xff;
    public static final int I2C_MAX_7BIT_SLAVE_ADRESS_MASK  = 0xf7;
    public static final int I2C_MIN_SLAVE_ADRESS_MASK  = 0x0;
    /**
     * Limits cached from the selected initializer by setCurrentMaxValues. Slave address and mask
     * edits are accepted only up to these values, and both are 0 until the first cache.
     */
    private long i2cMaxAddress;
    private long i2cMaxAddressMask;

// end of I2C specific
    public  Msspv6DefaultMode(Module moduleBase, String mode) {
        super(moduleBase,"");
        // Removes letters from the module name to leave the instance number, e.g. "MSSP1" becomes
        // "1".
        instanceNumber = moduleBase.getModuleName().replaceAll("[aA-zZ]","");
        msspMode = mode;
        model = new DefaultModuleModel(msspMode, instanceNumber, "drv_");
        // Records whether the module data has a setting under the BOEN alias.
        containsBOEN = super.getModuleData().containsSettingByAlias(MSSP_SPI_BUFFER_OVERWRITE); 
    }

    /**
     * Handles a pin newly given to this module by matching its in-module name against each
     * fragment. Each match stores the pin, sets its digital mode and direction, and clears that
     * pin's alert. The checks are separate ifs rather than else-ifs, so a name holding several
     * fragments fills several fields. Always returns null.
     */
    public String pinAllocated(Pin pin) {
        if (msspMode.equals(Msspv6DefaultMode.MSSP_SPI_MODE_SLAVE) || msspMode.equals(Msspv6DefaultMode.MSSP_SPI_MODE_MASTER)) {
            /* if the pin name contains the spi clock pin string */
            if (pin.getNameInUsingModule().contains(MSSP_SPI_CLOCK_PIN)) {
                setClockPin(pin);
                removeAlert(ALERT_ID_NO_CLOCK_PIN);
            }
            /* if the pin name contains the spi select pin string */
            if (pin.getNameInUsingModule().contains(MSSP_SPI_SELECT_PIN)) {
                setSelectPin(pin);
                removeAlert(ALERT_ID_NO_SELECT_PIN);
            }

            /* if the pin name contains the spi data in pin string */
            if (pin.getNameInUsingModule().contains(MSSP_SPI_DATA_IN_PIN)) {
                setDataInPin(pin);
                removeAlert(ALERT_ID_NO_DATA_IN_PIN);
            }
            /* if it's the data out pin */
            if (pin.getNameInUsingModule().contains(MSSP_SPI_DATA_OUT_PIN)) {
                setDataOutPin(pin);
                removeAlert(ALERT_ID_NO_DATA_OUT_PIN);
            }
        } else {
             // Any mode other than the two SPI modes is handled as I2C here. The pin gets a custom
             // name made of the fragment and the instance number, e.g. "SCL1".
             if (pin.getNameInUsingModule().contains(MSSP_I2C_CLOCK_PIN)) {  // contains SCL etc     
               //  this is an I2C master or slave
                    final String clkPinName = MSSP_I2C_CLOCK_PIN + model.getInstanceNumber();
                    setClockI2CPin(pin,clkPinName);
                    removeAlert(ALERT_ID_NO_I2C_CLOCK_PIN);
                }
                /* if it's the data pin */
                if (pin.getNameInUsingModule().contains(MSSP_I2C_DATA_PIN)) { 
                    final String dataPinName = MSSP_I2C_DATA_PIN + model.getInstanceNumber();
                    setDataI2CPin(pin,dataPinName);
                    removeAlert(ALERT_ID_NO_I2C_DATA_PIN);
                }
            }
        return null;
    }

    /**
     * The deallocated pin is dropped from its SPI or I2C field, so cleanUp does not release a pin
     * that this module no longer holds.
     */
    public void pinDeallocated(Pin pin) {
        // Mirrors pinAllocated: each matching fragment clears its field and raises that pin's
        // alert again.
        if (msspMode.equals(Msspv6DefaultMode.MSSP_SPI_MODE_SLAVE) || msspMode.equals(Msspv6DefaultMode.MSSP_SPI_MODE_MASTER)) {
            /* if the pin name contains the spi clock pin string */
            if (pin.getNameInUsingModule().contains(MSSP_SPI_CLOCK_PIN)) {
                clockPin = null;
                reportAlert(ALERT_ID_NO_CLOCK_PIN, ALERT_MESSAGE_NO_CLOCK_PIN);
            }
            /* if the pin name contains the spi select pin string */
            if (pin.getNameInUsingModule().contains(MSSP_SPI_SELECT_PIN)) {
                selectPin = null;
                reportAlert(ALERT_ID_NO_SELECT_PIN, ALERT_MESSAGE_NO_SELECT_PIN);
            }

            /* if the pin name contains the spi data in pin string */
            if (pin.getNameInUsingModule().contains(MSSP_SPI_DATA_IN_PIN)) {
                dataInPin = null;
                reportAlert(ALERT_ID_NO_DATA_IN_PIN, ALERT_MESSAGE_NO_DATA_IN_PIN);
            }
            /* if it's the data out pin */
            if (pin.getNameInUsingModule().contains(MSSP_SPI_DATA_OUT_PIN)) {
                dataOutPin = null;
                reportAlert(ALERT_ID_NO_DATA_OUT_PIN, ALERT_MESSAGE_NO_DATA_OUT_PIN);
            }
        }
        else {
            /* it must be an I2C master or slave */
                 if (pin.getNameInUsingModule().contains(MSSP_I2C_CLOCK_PIN)) {  // contains SCL etc     
                    clockI2CPin = null;
                    reportAlert(ALERT_ID_NO_I2C_CLOCK_PIN, ALERT_MESSAGE_NO_I2C_CLOCK_PIN);
                }
                /* if it's the data pin */
                if (pin.getNameInUsingModule().contains(MSSP_I2C_DATA_PIN)) { 
                    dataI2CPin = null;
                    reportAlert(ALERT_ID_NO_I2C_DATA_PIN, ALERT_MESSAGE_NO_I2C_DATA_PIN);
                }
            }
    }

    /**
     * Creates an initializer from the module data through the model and fills in defaults for the
     * mode. It then selects the last entry of the model's list and returns the initializer it
     * created.
     */
    private Initializer addNewInitializer(String name) {
        ModuleData moduleData = super.getModuleData();
        Initializer initializer = model.addNewInitializer(moduleData, name);
        if( msspMode.equals(MSSP_I2C_MODE_MASTER)){
            // set the options by alias name
            initializer.setOptionByAlias(MSSP_I2C_ENABLE_SELECT, "enabled");
            initializer.setOptionByAlias(MSSP_I2C_MODE, "FOSC/(2 * (BRG_Value_I2C + 1))");
            // The master default divider is 3, kept both as the text "0x3" and as the decimal
            // SSPADD option "3". With a 16,000,000 Hz clock, calculateFrequency turns it into
            // 16,000,000/((3+1)*2) = 2,000,000 Hz.
            initializer.setAdditionalSetting(MSSP_I2C_CLOCK_DIVIDER_CHANGED, "0x"+Integer.toString(MSSP_I2C_MIN_CLOCK_DIVIDER).toUpperCase());
            initializer.setOption(MSSP_I2C_ADD_BAUD, Integer.toString(MSSP_I2C_MIN_CLOCK_DIVIDER));
         
        } else if( msspMode.equals(MSSP_I2C_MODE_SLAVE)) {
            // set the options by alias name
            initializer.setOptionByAlias(MSSP_I2C_ENABLE_SELECT, "enabled");
            // Slave defaults are 7-bit addressing, address 0 and mask 0. Each value is stored as
            // additional-setting text and as an option, and the model's global settings get a
            // copy.
            initializer.setOptionByAlias(MSSP_I2C_MODE, "7 Bit"); // 7 bit
            initializer.setAdditionalSetting(MSSP_I2C_SLAVE_ADDRESS_CHANGED, "0x"+Integer.toString(I2C_MIN_SLAVE_ADRESS));
            initializer.setOption(MSSP_I2C_ADD_BAUD, Integer.toString(I2C_MIN_SLAVE_ADRESS));
            initializer.setAdditionalSetting(MSSP_I2C_SLAVE_ADDRESS_MASK_CHANGED, "0x"+Integer.toString(I2C_MIN_SLAVE_ADRESS_MASK));
            initializer.setOption(MSSP_I2C_ADD_MASK, Integer.toString(I2C_MIN_SLAVE_ADRESS_MASK));
            model.setGlobalSetting("slaveAddress",Integer.toString(I2C_MIN_SLAVE_ADRESS));
            model.setGlobalSetting("slaveAddressMask",Integer.toString(I2C_MIN_SLAVE_ADRESS_MASK));
            // The label settings carry the bounds the slave viewer displays next to the address
            // and mask fields.
            initializer.setAdditionalSetting(MSSP_I2C_SLAVE_MIN_ADDRESS_LABEL_CHANGED, "0x"+Integer.toHexString(I2C_MIN_SLAVE_ADRESS));
            initializer.setAdditionalSetting(MSSP_I2C_SLAVE_MAX_ADDRESS_LABEL_CHANGED, "0x"+Integer.toHexString(I2C_MAX_7BIT_SLAVE_ADRESS));
            initializer.setAdditionalSetting(MSSP_I2C_SLAVE_MIN_MASK_LABEL_CHANGED, "0x"+Integer.toHexString(I2C_MIN_SLAVE_ADRESS_MASK));
            initializer.setAdditionalSetting(MSSP_I2C_SLAVE_MAX_MASK_LABEL_CHANGED, "0x"+Integer.toHexString(I2C_MAX_7BIT_SLAVE_ADRESS_MASK));
            // Reads back the mode just written. Text containing "7" selects the limits 0x7f and
            // 0xf7; any other text selects 0x3ff and 0xff.
            final String addressmode = initializer.getOptionByAlias(MSSP_I2C_MODE); 
            if( addressmode.contains("7")){
                initializer.setAdditionalSetting(MSSP_I2C_SLAVE_ADDRESS_MAX_VALUE_CHANGED, "0x"+Integer.toHexString(I2C_MAX_7BIT_SLAVE_ADRESS));
                initializer.setAdditionalSetting(MSSP_I2C_SLAVE_ADDRESS_MASK_MAX_VALUE_CHANGED, "0x"+Integer.toHexString(I2C_MAX_7BIT_SLAVE_ADRESS_MASK));
            } else {
                initializer.setAdditionalSetting(MSSP_I2C_SLAVE_ADDRESS_MAX_VALUE_CHANGED, "0x"+Integer.toHexString(I2C_MAX_10BIT_SLAVE_ADRESS));
                initializer.setAdditionalSetting(MSSP_I2C_SLAVE_ADDRESS_MASK_MAX_VALUE_CHANGED, "0x"+Integer.toHexString(I2C_MAX_10BIT_SLAVE_ADRESS_MASK));
            }        
            // Caches the limits just stored into i2cMaxAddress and i2cMaxAddressMask, so edits
            // made before any mode change are checked against them.
            setCurrentMaxValues(initializer);
        } else if( msspMode.equals(MSSP_SPI_MODE_SLAVE)) {
            // A new SPI slave initializer starts with the chip-select-disabled mode value.
            initializer.setOptionByAlias(MSSP_SPI_MODE, MSSP_SPI_CHIP_SELECT_DISABLE);
        }
        // Selects the last entry of the list, which is the new initializer when the model appends.
        // enableMode and viewerAction display the selection right after this call.
        model.setSelectedInitializer(model.getInitializers().size()-1);
        return initializer;
    }

    /**
     * The viewer for the current mode must already exist. enableMode creates it before the first
     * call, so calling this earlier throws a NullPointerException. The shown SPI or I2C master
     * clock is recalculated for the selected initializer: an SPI FOSC/n source gets the clock / n,
     * any other source its stored divider or period.
     */
    private void displayCurrentInitializerSettings() {
        String bufferOverwrite = null;
        int selectedInitializerIndex = model.getSelectedInitializerIndex();
        Initializer initializer = model.getInitializers().get(selectedInitializerIndex);
        ModuleData data = super.getModuleData();

        
        // bufferOverwrite stays null when the module data has no BOEN setting, and null is then
        // passed to the SPI viewer.
        if (data.containsSettingByAlias(MSSP_SPI_BUFFER_OVERWRITE)) {
            bufferOverwrite = initializer.getOptionByAlias(MSSP_SPI_BUFFER_OVERWRITE); 
        } 
        
        if (msspMode.equals(Msspv6DefaultMode.MSSP_SPI_MODE_SLAVE) || msspMode.equals(Msspv6DefaultMode.MSSP_SPI_MODE_MASTER)) {
                String source = initializer.getOption(MSSP_SPI_MODE);
                // Example: the source "FOSC/4" with a 16,000,000 Hz peripheral clock gives
                // "4000000". This is integer division, so the text has no decimal part, unlike the
                // float text from calculateFrequency.
                if (source.matches(".*FOSC/\\d+.*")) {
                    frequencyValue = Long.toString(PCGManager.getManager().getPeripheralClockFrequency() / Long.parseLong(source.replaceAll(".*FOSC/(\\d+).*", "$1")));
                } else {
                    // Other sources, such as a timer-based one, use the stored period instead;
                    // calculateFrequency parses it as hex and writes frequencyValue.
                    calculateFrequency(initializer.getAdditionalSettingOption(MSSP_SPI_PERIOD_FREQ_CHANGED));
                }
                viewerSPI.displayCurrentInitializerSettings(selectedInitializerIndex,
                                                     msspMode,
                                                     initializer.getOptionByAlias(MSSP_SPI_ENABLE), 
                                                     initializer.getOptionByAlias(MSSP_SPI_MODE),
                                                     initializer.getOptionByAlias(MSSP_SPI_DATA_SAMPLE),
                                                     initializer.getOptionByAlias(MSSP_SPI_CLK_POLARITY),
                                                     initializer.getOptionByAlias(MSSP_SPI_CLK_EDGE),
                                                     bufferOverwrite,
                                                     initializer.getAdditionalSettingOption(MSSP_SPI_PERIOD_FREQ_CHANGED),
                                                     frequencyValue);

        } else { // default
            if(msspMode.equals(MSSP_I2C_MODE_MASTER)){
                // Must run before the viewer call, because calculateFrequency rewrites the
                // frequency additional setting that is passed last below.
                calculateFrequency(initializer.getAdditionalSettingOption(MSSP_I2C_CLOCK_DIVIDER_CHANGED));
                viewerI2CMaster.displayCurrentInitializerSettings(
                        selectedInitializerIndex, 
                        initializer.getOptionByAlias(MSSP_I2C_ENABLE_SELECT),
                        initializer.getOptionByAlias(MSSP_I2C_SLEWRATE_SELECT),
                        initializer.getOptionByAlias(MSSP_I2C_MODE),
                        initializer.getOptionByAlias(MSSP_I2C_HOLDTIME),
                        initializer.getAdditionalSettingOption(MSSP_I2C_CLOCK_DIVIDER_CHANGED),
                        initializer.getAdditionalSettingOption(MSSP_I2C_FREQUENCY_VALUE_CHANGED)
                        );
            } else { // default
                // The slave viewer gets stored values only; nothing is recomputed here. The limits
                // come from the last run of checkSlaveAddresses or addNewInitializer.
                viewerI2CSlave.displayCurrentInitializerSettings(
                        selectedInitializerIndex, 
                        initializer.getOptionByAlias(MSSP_I2C_ENABLE_SELECT),
                        initializer.getOptionByAlias(MSSP_I2C_SLEWRATE_SELECT),
                        initializer.getOptionByAlias(MSSP_I2C_CLOCKSTRETCH_SELECT),
                        initializer.getOptionByAlias(MSSP_I2C_MODE),
                        initializer.getOptionByAlias(MSSP_I2C_HOLDTIME),
                        initializer.getOptionByAlias(MSSP_I2C_BUFFER_OVERWRITE),
                        initializer.getOptionByAlias(MSSP_I2C_GEN_CALL),
                        initializer.getOptionByAlias(MSSP_I2C_BUS_COLLISION),
                        // add all the additional labels and values.
                        initializer.getAdditionalSettingOption(MSSP_I2C_SLAVE_ADDRESS_CHANGED),
                        initializer.getAdditionalSettingOption(MSSP_I2C_SLAVE_ADDRESS_MASK_CHANGED),
                        initializer.getAdditionalSettingOption(MSSP_I2C_SLAVE_MIN_ADDRESS_LABEL_CHANGED),
                        initializer.getAdditionalSettingOption(MSSP_I2C_SLAVE_MAX_ADDRESS_LABEL_CHANGED),
                        initializer.getAdditionalSettingOption(MSSP_I2C_SLAVE_MIN_MASK_LABEL_CHANGED),
                        initializer.getAdditionalSettingOption(MSSP_I2C_SLAVE_MAX_MASK_LABEL_CHANGED),
                        initializer.getAdditionalSettingOption(MSSP_I2C_SLAVE_ADDRESS_MAX_VALUE_CHANGED),
                        initializer.getAdditionalSettingOption(MSSP_I2C_SLAVE_ADDRESS_MASK_MAX_VALUE_CHANGED)
                        );
            }
        } // default ends here
    }

    /**
     * Returns the viewer for the mode, which stays null until enableMode builds it. Any mode that
     * is neither SPI nor I2C master gets the slave viewer field.
     */
    public ModeContainer getViewer() {
        if (msspMode.equals(Msspv6DefaultMode.MSSP_SPI_MODE_SLAVE) || msspMode.equals(Msspv6DefaultMode.MSSP_SPI_MODE_MASTER)) {
            return viewerSPI;
        } else { // default
            if (msspMode.equals(MSSP_I2C_MODE_MASTER)) {
                return viewerI2CMaster;
            } else {
                return viewerI2CSlave;
            }
        }
    }

    /**
     * Puts the mode into use. It makes sure the model has an initializer and selects one, computes
     * the frequency, then builds and wires the viewer. After that it shows the settings, registers
     * with PCGManager, reports or claims pins and sets up the interrupt list.
     */
    public void enableMode() {
        ModuleData data = super.getModuleData();
        
        if(model == null){
            model = new DefaultModuleModel(msspMode,instanceNumber);
        }
        // A fresh model gets one default initializer named "Initialize". A model that already
        // holds initializers, e.g. from reloadConfiguration, keeps its list and selects the first
        // entry.
        if(model.getInitializers().isEmpty()){
// Add a new Initializer and select it.
            addNewInitializer("Initialize");
        }
        else{
            model.setSelectedInitializer(0);
        }
        Initializer initializer = model.getSelectedInitializer();
        if (msspMode.equals(Msspv6DefaultMode.MSSP_SPI_MODE_SLAVE) || msspMode.equals(Msspv6DefaultMode.MSSP_SPI_MODE_MASTER)) {
            // A missing SPI period is stored as "0", so calculateFrequency uses 0 and yields
            // clock/2, e.g. 16,000,000 Hz becomes 8,000,000 Hz.
            if( initializer.getAdditionalSettingOption(Msspv6DefaultMode.MSSP_SPI_PERIOD_FREQ_CHANGED)== null){
                 initializer.setAdditionalSetting(Msspv6DefaultMode.MSSP_SPI_PERIOD_FREQ_CHANGED, "0");
            }
            calculateFrequency(initializer.getAdditionalSettingOption(Msspv6DefaultMode.MSSP_SPI_PERIOD_FREQ_CHANGED));         
            // The viewer shares the model's initializer list and gets the module's mode, polarity
            // and edge settings to fill its choices.
            viewerSPI = new Msspv6DefaultModeViewerSPI(model.getInitializers(),
                                                     data.getSettingByAlias(MSSP_SPI_MODE),
                                                     data.getSettingByAlias(MSSP_SPI_CLK_POLARITY),
                                                     data.getSettingByAlias(MSSP_SPI_CLK_EDGE)
                                                     );
            viewerSPI.setName(getModuleName());
            viewerSPI.addViewerListener(this);
            if(msspMode.equals(Msspv6DefaultMode.MSSP_SPI_MODE_SLAVE)) {
                  // On each enable in SPI slave mode, the selected initializer's mode option is
                  // set to the chip-select-disabled value.
                  model.updateSelectedInitializer(Msspv6DefaultMode.MSSP_SPI_MODE, Msspv6DefaultMode.MSSP_SPI_CHIP_SELECT_DISABLE);
            }
        } else { // default
            if( msspMode.equals(MSSP_I2C_MODE_MASTER)){
                viewerI2CMaster = new Msspv6DefaultModeViewerI2CMaster(model.getInitializers(),
                        data.getSettingByAlias(MSSP_I2C_MODE),
                        data.getSettingByAlias(MSSP_I2C_HOLDTIME)
                );
                viewerI2CMaster.setName(getModuleName());
                viewerI2CMaster.addViewerListener(this);
                // Computes the master clock from the stored divider. With no divider stored,
                // calculateFrequency falls back to 2, which gives clock/6.
                calculateFrequency(initializer.getAdditionalSettingOption(MSSP_I2C_CLOCK_DIVIDER_CHANGED));
                addToIntSrcList(MSSP_I2C_INTERRUPT_ENABLE,INTERRUPT_ENABLE_DISPLAY, INTERRUPT_ENABLE_FUNCTION);
            } else if (msspMode.equals(MSSP_I2C_MODE_SLAVE)) {
                viewerI2CSlave = new Msspv6DefaultModeViewerI2CSlave(model.getInitializers(),
                        data.getSettingByAlias(MSSP_I2C_MODE),
                        data.getSettingByAlias(MSSP_I2C_HOLDTIME)
                );
                viewerI2CSlave.setName(getModuleName());
                viewerI2CSlave.addViewerListener(this);
                // Copies the selected initializer's address and mask into the model's global
                // settings, then rewrites labels and limits to match its stored address mode.
                model.setGlobalSetting("slaveAddress", initializer.getAdditionalSettingOption(MSSP_I2C_SLAVE_ADDRESS_CHANGED));
                model.setGlobalSetting("slaveAddressMask", initializer.getAdditionalSettingOption(MSSP_I2C_SLAVE_ADDRESS_MASK_CHANGED));
                checkSlaveAddresses();
                addToIntSrcList(MSSP_I2C_INTERRUPT_ENABLE,INTERRUPT_ENABLE_DISPLAY, INTERRUPT_ENABLE_FUNCTION);
            }
        }
        displayCurrentInitializerSettings();
        // From here on, clock changes reach pcgSettingChanged; additionalActions adds the same
        // listener.
        PCGManager.getManager().addPCGListener(this);
        if (msspMode.equals(Msspv6DefaultMode.MSSP_SPI_MODE_SLAVE) || msspMode.equals(Msspv6DefaultMode.MSSP_SPI_MODE_MASTER)) {
            /* create some error messages in case those haven't been allocated yet */

             
           if(clockPin == null) {
                // Raises an alert for each SPI pin not yet allocated; pinAllocated clears it when
                // the pin arrives.
                reportAlert(ALERT_ID_NO_CLOCK_PIN, ALERT_MESSAGE_NO_CLOCK_PIN);
            }
           if(selectPin == null) {
                reportAlert(ALERT_ID_NO_SELECT_PIN, ALERT_MESSAGE_NO_SELECT_PIN);
            }
                        
           if(dataInPin == null) {
                reportAlert(ALERT_ID_NO_DATA_IN_PIN, ALERT_MESSAGE_NO_DATA_IN_PIN);
           }
           if(dataOutPin == null) {
                reportAlert(ALERT_ID_NO_DATA_OUT_PIN, ALERT_MESSAGE_NO_DATA_OUT_PIN);
           }
        } else {  // default
                /* try to request the fixed (non-PPS) I2C pins */
                if (clockI2CPin == null) {
                    // The fixed pin name is the fragment plus the instance number, e.g. "SCL1". An
                    // available pin that is not a PPS function is requested and stored, and its
                    // alert is cleared. An available PPS pin is neither requested nor alerted
                    // here, and an unavailable one raises the alert.
                    final String clockPinName = MSSP_I2C_CLOCK_PIN + model.getInstanceNumber();
                    if (PCGManager.getManager().isPinAvailable(clockPinName, moduleBase)) {
                            if (PCGManager.getManager().isPPSFunction(clockPinName, moduleBase) == false) {
                                Pin pin = PCGManager.getManager().requestPin(clockPinName,moduleBase);
                                setClockI2CPin(pin,clockPinName);
                                removeAlert(ALERT_ID_NO_I2C_CLOCK_PIN);
                        }
                    } else {
                        reportAlert(ALERT_ID_NO_I2C_CLOCK_PIN, ALERT_MESSAGE_NO_I2C_CLOCK_PIN);
                    }
                }
                if (dataI2CPin == null) {
                    final String dataPinName = MSSP_I2C_DATA_PIN + model.getInstanceNumber();
                    if (PCGManager.getManager().isPinAvailable(dataPinName, moduleBase)) {
                            if (PCGManager.getManager().isPPSFunction(dataPinName, moduleBase) == false) {   
                                Pin pin = PCGManager.getManager().requestPin(dataPinName,moduleBase);
                                setDataI2CPin(pin,dataPinName);
                                removeAlert(ALERT_ID_NO_I2C_DATA_PIN);
                        }
                    } else    {
                        reportAlert(ALERT_ID_NO_I2C_DATA_PIN, ALERT_MESSAGE_NO_I2C_DATA_PIN);
                    }
                }
         } // default ends here
        // For SPI, the interrupt shows as enabled only when the model uses interrupts and has SSPI
        // among them, e.g. after reloadConfiguration read a saved "true". The I2C modes always
        // list the interrupt and show it enabled.
        boolean state = model.getUseInterrupt();
        if( msspMode.equals(Msspv6DefaultMode.MSSP_SPI_MODE_SLAVE) || msspMode.equals(Msspv6DefaultMode.MSSP_SPI_MODE_MASTER)) 
        {
            // Cleared first, so the viewer shows the interrupt disabled unless both checks below
            // pass.
            viewerSPI.setMSSPSPIIE(false);
            if( state ) {
                if( model.usesInterrupt(MSSP_SPI_INTERRUPT_ENABLE)) {
                    addToIntSrcList(MSSP_SPI_INTERRUPT_ENABLE,INTERRUPT_ENABLE_DISPLAY, INTERRUPT_ENABLE_FUNCTION); 
                    viewerSPI.setMSSPSPIIE(true); //update the Msspv6DefaultModeViewerSPI
                } 
            }
        } else { // default
            if( msspMode.equals(MSSP_I2C_MODE_MASTER)) {
                addToIntSrcList(MSSP_I2C_INTERRUPT_ENABLE,INTERRUPT_ENABLE_DISPLAY, INTERRUPT_ENABLE_FUNCTION);
                viewerI2CMaster.setMSSPI2CIE(true);
            } else {
                addToIntSrcList(MSSP_I2C_INTERRUPT_ENABLE,INTERRUPT_ENABLE_DISPLAY, INTERRUPT_ENABLE_FUNCTION);
                viewerI2CSlave.setMSSPI2CIE(true);
            }
        } // default ends here
    }

    public void additionalActions() {
        // Registers with PCGManager, puts the module on the generate list and asks for focus.
        PCGManager.getManager().addPCGListener(this);
        addToGenerateList();
        needsFocus();
    }

    public void cleanUp() {
        // Tears down in a fixed order: first the viewer's listener and the viewer, then the model,
        // then every SPI and I2C pin field still set, whatever the mode. Last come the PCG
        // listener, the generate-list entry and the interrupts. Each released field is set to
        // null, so a repeated call releases nothing twice.
        if (msspMode.equals(Msspv6DefaultMode.MSSP_SPI_MODE_SLAVE) || msspMode.equals(Msspv6DefaultMode.MSSP_SPI_MODE_MASTER)) {
            // The null check covers a cleanUp that runs before enableMode has built a viewer.
            if (viewerSPI != null) {
                viewerSPI.removeViewerListener(this);
                viewerSPI.cleanUp();
            }
        } else {
            if (msspMode.equals(MSSP_I2C_MODE_MASTER)) {
                if (viewerI2CMaster != null) {
                    viewerI2CMaster.removeViewerListener(this);
                    viewerI2CMaster.cleanUp();
                }
            } else {
                if (msspMode.equals(MSSP_I2C_MODE_SLAVE)) {
                    if (viewerI2CSlave != null) {
                        viewerI2CSlave.removeViewerListener(this);
                        viewerI2CSlave.cleanUp();
                    }
                }
            }
        }
// common
        if (model != null) {
            model.cleanUp();
        }
        PCGManager manager = PCGManager.getManager();
        /* check to see if the pins are still allocated to this module */
        if (clockPin != null) {
            manager.releasePin(clockPin);
            clockPin = null;
        }
        if (dataInPin != null) {
            manager.releasePin(dataInPin);
            dataInPin = null;
        }
        if (dataOutPin != null) {
            manager.releasePin(dataOutPin);
            dataOutPin = null;
        }
        if (selectPin != null) {
            manager.releasePin(selectPin);
            selectPin = null;
        }
            if (dataI2CPin != null) {
                manager.releasePin(dataI2CPin);
                dataI2CPin = null;
            }
            if (clockI2CPin != null) {
                manager.releasePin(clockI2CPin);
                clockI2CPin = null;
            }
        manager.removePCGListener(this);

        removeFromGenerateList();
        removeAllInterrupts();
    }

    public SaveConfigurationData getSaveConfiguration() {
        // Saves all initializers plus both interrupt flags as "true" or "false", whatever the
        // mode. reloadConfiguration reads back only the flag that belongs to the current mode.
        SaveConfigurationData retVal = new SaveConfigurationData(model.getInitializers());
        retVal.setSaveProperty("mcc.save.pin", "auto");
         retVal.addSetting(MSSP_SPI_INTERRUPT_ENABLE, Boolean.toString(model.usesInterrupt(MSSP_SPI_INTERRUPT_ENABLE)));
         retVal.addSetting(MSSP_I2C_INTERRUPT_ENABLE, Boolean.toString(model.usesInterrupt(MSSP_I2C_INTERRUPT_ENABLE)));
        return retVal;
    }

    public String getConfigurationDescription() {
        return getModeName();
    }

    public void codeGenerationSuccessful() {
        // Takes the module off the generate list until viewerChanged sees an edit and adds it
        // back.
        removeFromGenerateList();
        codeGenerated = true;
    }

    public void codeGenerationFailed() {
    }

    @Override
    public ModuleConfigurationModel getDataModel() {
        return model;
    }

    @Override
    public String reloadConfiguration(ReloadModuleData data) {
        // Rebuilds each saved initializer in turn: first the register interfaces from the module
        // data, then the saved options, then the saved additional settings. Each one is appended
        // to the model after any initializers already there. The SPI and I2C branches differ only
        // in which interrupt flag they read, a mode that is neither adds nothing, and the method
        // always returns null.
        if (model == null) {
            model = new DefaultModuleModel(msspMode,instanceNumber);
        }
        ReloadModuleData.ReloadedInitializer next;
        Initializer init;
        Iterator<ReloadModuleData.ReloadedInitializer> initializers = data.getInitializersIterator();
        
        ModuleData moduleData = super.getModuleData();
        Iterator<Register> registersIterator = null;
        Iterator<String> settings;
        if (msspMode.equals(Msspv6DefaultMode.MSSP_SPI_MODE_SLAVE) || msspMode.equals(Msspv6DefaultMode.MSSP_SPI_MODE_MASTER))   {
            while (initializers.hasNext()) {
                next = initializers.next();

                init = new Initializer(next.getName());

                init.setComment(next.getComment());

                // A fresh register iterator per initializer, because each initializer gets every
                // register of the module data.
                registersIterator = moduleData.getRegistersIterator();
                while (registersIterator.hasNext()) {
                    init.add(registersIterator.next().getRegisterInterface());
                }
                String settingName;
                settings = next.getSettings();
                while (settings.hasNext()) {
                    settingName = settings.next();

                    init.setOption(settingName, next.getOption(settingName));
                }
                Iterator<String> additionalSettings = next.getAdditionalSettings();
                String additionalSettingName;
                while (additionalSettings.hasNext()) {
                    additionalSettingName = additionalSettings.next();
                    init.setAdditionalSetting(additionalSettingName, next.getAdditionalSetting(additionalSettingName));
                }
                
                model.addInitializer(init);
            }
            String temp = data.getOtherSettingOption(MSSP_SPI_INTERRUPT_ENABLE);
            // Only the text "true", in any letter case, enables the interrupt; null or any other
            // text leaves it off.
            if (temp != null && Boolean.parseBoolean(temp)) {
                model.addUsedInterrupt(getModuleData().getInterrupt(MSSP_SPI_INTERRUPT_ENABLE));
            }
        } else {
            if (msspMode.equals(MSSP_I2C_MODE_SLAVE) || msspMode.equals(MSSP_I2C_MODE_MASTER)) {
                while (initializers.hasNext()) {
                    next = initializers.next();

                    init = new Initializer(next.getName());

                    init.setComment(next.getComment());

                    registersIterator = moduleData.getRegistersIterator();
                    while (registersIterator.hasNext()) {
                        init.add(registersIterator.next().getRegisterInterface());
                    }
                    String settingName;
                    settings = next.getSettings();
                    while (settings.hasNext()) {
                        settingName = settings.next();

                        init.setOption(settingName, next.getOption(settingName));
                    }
                    Iterator<String> additionalSettings = next.getAdditionalSettings();
                    String additionalSettingName;
                    while (additionalSettings.hasNext()) {
                        additionalSettingName = additionalSettings.next();
                        init.setAdditionalSetting(additionalSettingName, next.getAdditionalSetting(additionalSettingName));
                    }

                    model.addInitializer(init);
                }
                
                String temp = data.getOtherSettingOption(MSSP_I2C_INTERRUPT_ENABLE);
                if (temp != null && Boolean.parseBoolean(temp)) {
                    // The same rule applies to the I2C flag: only "true" in any case adds the
                    // interrupt to the model.
                    model.addUsedInterrupt(getModuleData().getInterrupt(MSSP_I2C_INTERRUPT_ENABLE));
                }
            }
        }
        return null;
    }

    public String getGeneratedAPIName() {
        // Example: instance "1" gives "mssp1_i2c" in the I2C modes and "mssp1_spi" in any other
        // mode.
        if (msspMode.equals(MSSP_I2C_MODE_MASTER) || msspMode.equals(MSSP_I2C_MODE_SLAVE)) {
            return "mssp" + model.getInstanceNumber() + "_i2c";
        } else {
            return "mssp" + model.getInstanceNumber() + "_spi";
        }
    }

    public String getCTemplate() {
        // Each I2C mode has its own C and header templates, while the SPI modes share the generic
        // pair.
        if (msspMode.equals(MSSP_I2C_MODE_MASTER)) {
            return "/garvara/templates/mssp_i2c_master_template_c.c";
        } else if (msspMode.equals(MSSP_I2C_MODE_SLAVE)) {
            return "/garvara/templates/mssp_i2c_slave_template_c.c";
        } else {
            return "/garvara/templates/template_c.c";
        }
    }

    public String getHTemplate() {
        if (msspMode.equals(MSSP_I2C_MODE_MASTER)) {
            return "/garvara/templates/mssp_i2c_master_template_h.h";
        } else if (msspMode.equals(MSSP_I2C_MODE_SLAVE)) {
            return "/garvara/templates/mssp_i2c_slave_template_h.h";
        } else {
            return "/garvara/templates/template_h.h";
        }
    }

    public void pcgSettingChanged(PCGEvent evt) {
        Object source = evt.getSource();

        // Passes on only events raised by PCGManager and ignores the rest.
        if (source instanceof PCGManager) {
            pcgManagerActionPerformed(evt);
        }
    }

    /**
     * Dispatches viewer events. "action" events manage the initializer list, and "setting" events
     * edit the selected initializer by mode and property. Most edits end with
     * displayCurrentInitializerSettings, so the viewer shows what was actually stored and rejected
     * input is reverted on screen.
     */
    public void viewerChanged(ViewerEvent ve) {
        Initializer initializer = model.getSelectedInitializer();
        String property = ve.getProperty();
        String type = ve.getType();
        if( type.equals("action")){
            viewerAction(ve); // init's only
        } else  if( type.equals("setting")){
        if (msspMode.equals(Msspv6DefaultMode.MSSP_SPI_MODE_SLAVE) || msspMode.equals(Msspv6DefaultMode.MSSP_SPI_MODE_MASTER)) {
                if (property.equals(MSSP_SPI_INTERRUPT_ENABLE)) {                   
                    boolean use = false;
                    // Only the exact value "enabled" turns the interrupt on, and the viewer flag
                    // follows the change to the list.
                    if(ve.getValue().equals("enabled")) {
                        addToIntSrcList(MSSP_SPI_INTERRUPT_ENABLE,INTERRUPT_ENABLE_DISPLAY, INTERRUPT_ENABLE_FUNCTION);
                        use = true;
                    } else {
                        removeFromIntSrcList(MSSP_SPI_INTERRUPT_ENABLE);
                    }
                    viewerSPI.setMSSPSPIIE(use);
                } else if (property.equals(MSSP_SPI_MODE)) {
                    final String value = ve.getValue().toString();
                    final String oldValue = model.getSelectedInitializer().getOption(MSSP_SPI_MODE);
                    // TMR2 is one reservation shared by all initializers. It is released only when
                    // no other initializer uses "TMR2", and requested only when none already does.
                    // Both checks run before the selected initializer is updated, with oldValue
                    // read from it first.
                    if (oldValue.contains("TMR") && !model.anyInitializerExceptSelectedUses(MSSP_SPI_MODE, "TMR2")) {
                            super.releaseModule("TMR2", this);
                        }
                    if (value.contains("TMR")) {
                        if (!model.anyInitializerExceptSelectedUses(MSSP_SPI_MODE, "TMR2")) {
                            super.requestModule("TMR2", null, null);
                        }
                    } else {
                        // Example: FOSC/8 at 16,000,000 Hz gives "2000000".
                        // displayCurrentInitializerSettings below recomputes frequencyValue from
                        // the stored option anyway.
                        if (value.contains("FOSC/32")) {
                            frequencyValue = Long.toString(PCGManager.getManager().getPeripheralClockFrequency() / 32);
                        } else if (value.contains("FOSC/8")) {
                            frequencyValue = Long.toString(PCGManager.getManager().getPeripheralClockFrequency() / 8);
                        } else if (value.contains("FOSC/2")) {
                            frequencyValue = Long.toString(PCGManager.getManager().getPeripheralClockFrequency() / 2);
                        }
                    }
                    model.updateSelectedInitializer(property, ve.getValue().toString());
                    displayCurrentInitializerSettings();
                } else if (property.equals(MSSP_SPI_PERIOD_FREQ_CHANGED)) {
                    String newVal;
// the value is entered either as "0x" hex or as decimal; keep it as hex
                    if (ve.getValue().toString().contains("0x")) {
                        // Example: "0x1F" and "31" both give newVal "1f". The setting is stored as
                        // "0x1f" and SSPADD as "31", and calculateFrequency reads "1f" as hex 31:
                        // 16,000,000/((31+1)*2) = 250,000 Hz. Text that does not parse ends the
                        // method with a NumberFormatException before anything is stored.
                        long period = Long.parseLong(ve.getValue().toString().substring(2), 16);
                        newVal = Long.toHexString(period);
                    } else {
                        newVal = ve.getValue().toString();
                        newVal = Long.toHexString(Long.parseLong(newVal));
                    }
                    
                    calculateFrequency(newVal);
                    
                    initializer.setAdditionalSetting(MSSP_SPI_PERIOD_FREQ_CHANGED, "0x"+newVal);
                    initializer.setOptionByAlias("SSPADD", Long.toString(Long.parseLong(newVal,16)));

                    displayCurrentInitializerSettings();
                } else {
                    model.updateSelectedInitializer(property, ve.getValue().toString());
                    displayCurrentInitializerSettings();
                }
        } else { // default
            if (msspMode.equals(MSSP_I2C_MODE_MASTER)) {
                if (property.equals(MSSP_I2C_INTERRUPT_ENABLE)) {
                    boolean use = false;
                    if (ve.getValue().equals("enabled")) {
                        addToIntSrcList(MSSP_I2C_INTERRUPT_ENABLE, INTERRUPT_ENABLE_DISPLAY, INTERRUPT_ENABLE_FUNCTION);
                        use = true;
                    } else {
                        removeFromIntSrcList(MSSP_I2C_INTERRUPT_ENABLE);
                    }
                    viewerI2CMaster.setMSSPI2CIE(use);
                } else {
                    if (property.equals(MSSP_I2C_MODE)) {
                        // An I2C master mode change is stored without checks, and the display
                        // refreshes the viewer.
                        model.updateSelectedInitializer(property, ve.getValue().toString());
                        displayCurrentInitializerSettings();
                    } else {
                        if (property.equals(MSSP_I2C_CLOCK_DIVIDER_CHANGED)) {
                            String baudValue;
// the user is changing the clock divider
                            
                            if (ve.getValue().toString().startsWith("0x")) {  //  hex
                                try { 
                                        // Both forms become decimal text first, e.g. "0x27" and
                                        // "39" both give "39". Text that does not parse only
                                        // refreshes the viewer, which restores the stored divider.
                                        baudValue = Long.toString(Long.parseLong(ve.getValue().toString().substring(2), 16));
                                    }
                                catch (NumberFormatException e) {  
                                    displayCurrentInitializerSettings();
                                    return;  // ignore the non digits
                                    }
                            } else {  // decimal
                                try { 
                                        baudValue = Long.toString(Long.parseLong(ve.getValue().toString(), 10));
                                    }
                                catch (NumberFormatException e) {  
                                    displayCurrentInitializerSettings();
                                    return;  // ignore the non digits
                                    }
                            }

                            // Range check against 3..255: "2", or "0x100" (256), leaves the
                            // initializer unchanged. An accepted 39 is stored as "0x27" with
                            // SSPADD "39", and 16,000,000/((39+1)*2) gives 200,000 Hz.
                            final long value = Long.parseLong(baudValue);  // in decimal only
                            // It is not possible to set values below 3
                            if ((value >= MSSP_I2C_MIN_CLOCK_DIVIDER) &&
                                (value <= MSSP_I2C_MAX_CLOCK_DIVIDER)){
                                // the new divider is permissible
                                calculateFrequency(Long.toHexString(value)); // expects hex
                                // The divider text is kept as upper-case hex, e.g. 255 becomes
                                // "0xFF".
                                baudValue = Long.toHexString(value).toUpperCase();  // make all caps
                                initializer.setAdditionalSetting(MSSP_I2C_CLOCK_DIVIDER_CHANGED, "0x"+baudValue);
                                initializer.setOption( MSSP_I2C_ADD_BAUD, Long.toString(value));
                           }
                            displayCurrentInitializerSettings();
                        } else {
                            // Other master settings are copied as the viewer sent them, without
                            // range checks.
                            model.updateSelectedInitializer(property, ve.getValue().toString());
                            displayCurrentInitializerSettings();
                        }
                    }
                }
            } else { // default
                    if (msspMode.equals(MSSP_I2C_MODE_SLAVE)) {
                        if (property.equals(MSSP_I2C_INTERRUPT_ENABLE)) {
                            boolean use = false;
                            if (ve.getValue().equals("enabled")) {
                                addToIntSrcList(MSSP_I2C_INTERRUPT_ENABLE, INTERRUPT_ENABLE_DISPLAY, INTERRUPT_ENABLE_FUNCTION);
                                use = true;
                            } else {
                                removeFromIntSrcList(MSSP_I2C_INTERRUPT_ENABLE);
                            }
                            viewerI2CSlave.setMSSPI2CIE(use);
                        } else {
                            if (property.equals(MSSP_I2C_MODE)) {
                                    // The new address mode is written first, so that
                                    // checkSlaveAddresses and the clamp below use its limits.
                                    model.updateSelectedInitializer(property, ve.getValue().toString());
                                    checkSlaveAddresses();
                                    setCurrentMaxValues(initializer);
                                    // Clamp after a mode change. In 7-bit mode an address above
                                    // 0x7f, e.g. 0x200 (512), becomes 0x7f, with SSPADD "127" and
                                    // the global "0x7f", written in lower-case hex here. Addresses
                                    // already in range are left alone.
                                    String temp = initializer.getAdditionalSettingOption(MSSP_I2C_SLAVE_ADDRESS_CHANGED);
                                    long currentValue = Long.parseLong(temp.substring(2), 16);
                                    if (currentValue > i2cMaxAddress) {
                                            String newValueText = Long.toHexString(i2cMaxAddress);
                                            initializer.setAdditionalSetting(MSSP_I2C_SLAVE_ADDRESS_CHANGED, "0x" + newValueText);
                                            // SSPADD and AMSK are stored in decimal, as the edit
                                            // paths below store them.
                                            initializer.setOption(MSSP_I2C_ADD_BAUD, Long.toString(i2cMaxAddress));
                                            model.setGlobalSetting("slaveAddress", "0x" + newValueText);
                                    }
                                    // The same clamp applies to the mask, e.g. 0xff from 10-bit
                                    // mode becomes 0xf7 in 7-bit mode.
                                    temp = initializer.getAdditionalSettingOption(MSSP_I2C_SLAVE_ADDRESS_MASK_CHANGED);
                                    currentValue = Long.parseLong(temp.substring(2), 16);
                                    if (currentValue > i2cMaxAddressMask) {
                                            String newValueText = Long.toHexString(i2cMaxAddressMask);
                                            initializer.setAdditionalSetting(MSSP_I2C_SLAVE_ADDRESS_MASK_CHANGED, "0x" + newValueText);
                                            initializer.setOption(MSSP_I2C_ADD_MASK, Long.toString(i2cMaxAddressMask));
                                            model.setGlobalSetting("slaveAddressMask", "0x" + newValueText);
                                    }
                                    displayCurrentInitializerSettings();
                            } else {
                                if (property.equals(MSSP_I2C_SLAVE_ADDRESS_CHANGED)) {
                                    // Recaches the limits from the selected initializer before
                                    // checking, because selecting another initializer only
                                    // refreshes the display and leaves the cache as it was.
                                    setCurrentMaxValues(initializer);
                                    long slaveaddress;
// the user is changing the slave address
                                    if (ve.getValue().toString().contains("0x")) {
                                        try {
                                                slaveaddress = Long.parseLong(ve.getValue().toString().substring(2), 16);
                                            }
                                        catch (NumberFormatException e) {  
                                            displayCurrentInitializerSettings();
                                            return;  // ignore the non digits
                                            }
                                    } else {
                                        try {
                                            // Without "0x" the text is still read as hex, e.g.
                                            // "10" means 0x10 = 16. The master divider edit reads
                                            // plain text as decimal instead.
                                            slaveaddress = Long.parseLong(ve.getValue().toString(), 16);
                                            }
                                        catch (NumberFormatException e) {  
                                            displayCurrentInitializerSettings();
                                            return;  // ignore the non digits
                                            }
                                    }
                                    // Accepted range is 0..i2cMaxAddress, e.g. 0..0x7f in 7-bit
                                    // mode, so "0x80" is rejected and the display call restores
                                    // the stored address. An accepted 0x5a is stored as "0x5A",
                                    // with SSPADD "90" and the global "0x5A".
                                    if (slaveaddress >= I2C_MIN_SLAVE_ADRESS
                                              && slaveaddress <= i2cMaxAddress) {
                                        String slaveAddressText = Long.toHexString(slaveaddress).toUpperCase();  // make all caps
                                            initializer.setAdditionalSetting(MSSP_I2C_SLAVE_ADDRESS_CHANGED, "0x" + slaveAddressText);
                                            initializer.setOption(MSSP_I2C_ADD_BAUD, Long.toString(slaveaddress));
                                        model.setGlobalSetting("slaveAddress", "0x" + slaveAddressText);
                                    }
                                    displayCurrentInitializerSettings();
                                } else {
                                    if (property.equals(MSSP_I2C_SLAVE_ADDRESS_MASK_CHANGED)) {
                                        setCurrentMaxValues(initializer);
                                        long slaveaddressmask;
// the user is changing the slave address mask
                                        if( ve.getValue().toString().contains("0x")){
                                            try { 
                                                slaveaddressmask = Long.parseLong(ve.getValue().toString().substring(2), 16); 
                                                }
                                            catch (NumberFormatException e) {  
                                                displayCurrentInitializerSettings();
                                                return;  // ignore the non digits
                                                }
                                        } else {
                                            try {
                                                // Plain mask text is read as hex as well, e.g. "f0"
                                                // means 240.
                                                slaveaddressmask = Long.parseLong(ve.getValue().toString(), 16);
                                                }
                                            catch (NumberFormatException e) {  
                                                displayCurrentInitializerSettings();
                                                return;  // ignore the non digits
                                                }
                                        }
                                        // Mask range is 0..i2cMaxAddressMask, e.g. up to 0xf7 in
                                        // 7-bit mode, so 0xf8 is rejected and the stored mask
                                        // stays.
                                        if( slaveaddressmask >= I2C_MIN_SLAVE_ADRESS_MASK
                                            &&
                                            slaveaddressmask <= i2cMaxAddressMask) {
                                            String slaveaddressmaskText = Long.toHexString(slaveaddressmask).toUpperCase();  // make all caps
                                            initializer.setAdditionalSetting(MSSP_I2C_SLAVE_ADDRESS_MASK_CHANGED, "0x"+slaveaddressmaskText);
                                                initializer.setOption(MSSP_I2C_ADD_MASK, Long.toString(slaveaddressmask));
                                            model.setGlobalSetting("slaveAddressMask", "0x" + slaveaddressmaskText);
                                        }
                                        displayCurrentInitializerSettings();
                                    } else {
                                        // Other slave settings are copied unchecked into the
                                        // selected initializer.
                                        model.updateSelectedInitializer(property, ve.getValue().toString());
                                        displayCurrentInitializerSettings();
                                    }
                                }
                            }
                        }
                    }
            } // default ends here
        }
        }
         // Any handled event except choosing another initializer marks generated code out of date.
         // The early returns on unparsable text skip this, since nothing was stored.
         if(codeGenerated && !property.equals("initializerChanged") ){
            codeGenerated = false;
            addToGenerateList();
        }
    }

    /**
     * Rewrites the six label and max-value settings of the selected initializer from its address
     * mode: text containing "7" gives 0x7f and 0xf7, and any other text gives 0x3ff and 0xff. It
     * only writes text, so setCurrentMaxValues must run afterwards for the cached limits to
     * follow.
     */
    private void checkSlaveAddresses() {
        Initializer initializer = model.getSelectedInitializer();
        final String addressmode = initializer.getOptionByAlias(MSSP_I2C_MODE);
        if( addressmode.contains("7")) {
                initializer.setAdditionalSetting(MSSP_I2C_SLAVE_MIN_ADDRESS_LABEL_CHANGED, "0x"+Integer.toHexString(I2C_MIN_SLAVE_ADRESS));
                initializer.setAdditionalSetting(MSSP_I2C_SLAVE_MAX_ADDRESS_LABEL_CHANGED, "0x"+Integer.toHexString(I2C_MAX_7BIT_SLAVE_ADRESS));
                initializer.setAdditionalSetting(MSSP_I2C_SLAVE_MIN_MASK_LABEL_CHANGED, "0x"+Integer.toHexString(I2C_MIN_SLAVE_ADRESS_MASK));
                initializer.setAdditionalSetting(MSSP_I2C_SLAVE_MAX_MASK_LABEL_CHANGED, "0x"+Integer.toHexString(I2C_MAX_7BIT_SLAVE_ADRESS_MASK));
                initializer.setAdditionalSetting(MSSP_I2C_SLAVE_ADDRESS_MAX_VALUE_CHANGED, "0x"+Integer.toHexString(I2C_MAX_7BIT_SLAVE_ADRESS));
                initializer.setAdditionalSetting(MSSP_I2C_SLAVE_ADDRESS_MASK_MAX_VALUE_CHANGED, "0x"+Integer.toHexString(I2C_MAX_7BIT_SLAVE_ADRESS_MASK));
        } else {
                initializer.setAdditionalSetting(MSSP_I2C_SLAVE_MIN_ADDRESS_LABEL_CHANGED, "0x"+Integer.toHexString(I2C_MIN_SLAVE_ADRESS));
                initializer.setAdditionalSetting(MSSP_I2C_SLAVE_MAX_ADDRESS_LABEL_CHANGED, "0x"+Integer.toHexString(I2C_MAX_10BIT_SLAVE_ADRESS));
                initializer.setAdditionalSetting(MSSP_I2C_SLAVE_MIN_MASK_LABEL_CHANGED, "0x"+Integer.toHexString(I2C_MIN_SLAVE_ADRESS_MASK));
                initializer.setAdditionalSetting(MSSP_I2C_SLAVE_MAX_MASK_LABEL_CHANGED, "0x"+Integer.toHexString(I2C_MAX_10BIT_SLAVE_ADRESS_MASK));
                initializer.setAdditionalSetting(MSSP_I2C_SLAVE_ADDRESS_MAX_VALUE_CHANGED, "0x"+Integer.toHexString(I2C_MAX_10BIT_SLAVE_ADRESS));
                initializer.setAdditionalSetting(MSSP_I2C_SLAVE_ADDRESS_MASK_MAX_VALUE_CHANGED, "0x"+Integer.toHexString(I2C_MAX_10BIT_SLAVE_ADRESS_MASK));
        }
    }

    /**
     * Parses the two max-value settings into the cached limits, e.g. "0x7f" gives 127, and plain
     * text is read as decimal. A missing setting leaves the cached value as it was.
     */
    private void setCurrentMaxValues(Initializer initializer) {
        String temp = initializer.getAdditionalSettingOption(MSSP_I2C_SLAVE_ADDRESS_MAX_VALUE_CHANGED);
        if( temp != null ) {
            if (temp.startsWith("0x")) {  //  hex
                 i2cMaxAddress = Long.parseLong(temp.substring(2), 16);
               }
           else {  // decimal
                 i2cMaxAddress = Long.parseLong(temp);
             }
        }
         temp = initializer.getAdditionalSettingOption(MSSP_I2C_SLAVE_ADDRESS_MASK_MAX_VALUE_CHANGED);
         if( temp != null ) {
              if (temp.startsWith("0x")) {  //  hex
                   i2cMaxAddressMask = Long.parseLong(temp.substring(2), 16);
                 }
              else {  // decimal
                    i2cMaxAddressMask = Long.parseLong(temp);
                  }
         }  
    }

    /**
     * Computes clock / ((divider + 1) * 2) into ClockFrequencyValue and frequencyValue. The
     * divider text is hex with or without "0x", and null falls back to 0 for SPI and 2 for I2C.
     * Example: a 16,000,000 Hz clock and "0x27" (39) give 200,000 Hz, with frequencyValue
     * "200000.0".
     */
    private void calculateFrequency(String baudrate) {
        long baud;
        final float freq = PCGManager.getManager().getPeripheralClockFrequency(); // in hz
        if( msspMode.equals(Msspv6DefaultMode.MSSP_SPI_MODE_SLAVE) || msspMode.equals(Msspv6DefaultMode.MSSP_SPI_MODE_MASTER)) {
            // With no stored divider, SPI computes clock/2 and I2C computes clock/6.
            baud = 0;
        } else {
            baud = 2;
        }           
        if (baudrate != null) {
            if (baudrate.startsWith("0x")) {  
                //  hex
                  baud = Long.parseLong(baudrate.substring(2), 16);
                }
            else {  // no prefix
                  // Plain text is read as hex too, e.g. "10" is 16, giving clock/34.
                  baud = Long.parseLong(baudrate, 16);
                  // assume hex
                }
        }

        // Float arithmetic. ClockFrequencyValue is static, so it holds the latest result of any
        // instance.
        ClockFrequencyValue = freq/((baud + 1) * 2);
        frequencyValue = Float.toString(ClockFrequencyValue);
        // I2C modes also publish the result, always to the selected initializer, whatever divider
        // was passed in.
        if( msspMode.equals(MSSP_I2C_MODE_MASTER) || msspMode.equals(MSSP_I2C_MODE_SLAVE)){
            Initializer initializer = model.getSelectedInitializer();
            // DecimalFormat "#,###" rounds to a whole number and groups thousands, e.g. 2000000.0
            // becomes "2,000,000", stored as "2,000,000 Hz".
            final DecimalFormat formatter = new DecimalFormat("#,###"); // for thousands separator
            model.setGlobalSetting("baudRateFrequency", formatter.format(ClockFrequencyValue) + " Hz");
            initializer.setAdditionalSetting(MSSP_I2C_FREQUENCY_VALUE_CHANGED, frequencyValue); 
        }
    }
    

    /**
     * Handles the initializer list events. Adding, removing and selecting refresh the viewer,
     * while renaming and commenting only update the model; unknown properties are ignored.
     */
    private void viewerAction(ViewerEvent ve) {
            String property = ve.getProperty();
            if (property.equals("addInitializer")) {
                // The name comes from Initializer.getInitializerUniqueName over the current list,
                // and addNewInitializer selects the new initializer before the display.
                addNewInitializer(Initializer.getInitializerUniqueName("InitializeNew", model.getInitializers()));
                displayCurrentInitializerSettings();
            } else if (property.equals("removeInit")) {
                    model.removeSelectedInitializer();
                    displayCurrentInitializerSettings();
            } else if (property.equals("initializerChanged")) {
                // The value is the new index as an Integer. Selecting does not recache the slave
                // limits; the slave edit handlers do that through setCurrentMaxValues.
                int selectedInitializerIndex = (Integer) ve.getValue();
                model.setSelectedInitializer(selectedInitializerIndex);
                displayCurrentInitializerSettings();
            } else if (property.equals("initializerNameChanged")) {
                model.setSelectedInitializerName(ve.getValue().toString());
            } else if (property.equals("initializerComment")) {
                model.setSelectedInitializerComment(ve.getValue().toString());
            }
    }

    /**
     * Writes the event value into the selected initializer under the event's property, with no
     * checks and no refresh.
     */
    private void viewerSetting(ViewerEvent ve){
          String property = ve.getProperty();
          String option = ve.getValue().toString();
          model.updateSelectedInitializer(property, option);
    }
    
    public void moduleChanged(ModuleEvent me) {
    }
 // SPI specific below 

    private void setClockPin(Pin pin) {
        // A master drives SCK and SS as outputs, and a slave takes both as inputs.
        clockPin = pin;
        clockPin.setDigital(true);
        if (msspMode.equals(Msspv6DefaultMode.MSSP_SPI_MODE_MASTER)) {
            clockPin.setDirection(Pin.OUTPUT);
        } else {
            clockPin.setDirection(Pin.INPUT);
        }
    }

    private void setSelectPin(Pin pin) {
        selectPin = pin;
        selectPin.setDigital(true);
        if (msspMode.equals(Msspv6DefaultMode.MSSP_SPI_MODE_MASTER)) {
            selectPin.setDirection(Pin.OUTPUT);
        } else {
            selectPin.setDirection(Pin.INPUT);
        }
    }

    private void setDataInPin(Pin pin) {
        // SDI is always an input and SDO always an output, in either SPI mode.
        dataInPin = pin;
        dataInPin.setDirection(Pin.INPUT);
        dataInPin.setDigital(true);

    }

    private void setDataOutPin(Pin pin) {
        dataOutPin = pin;
        dataOutPin.setDirection(Pin.OUTPUT);
        dataOutPin.setDigital(true);
    }

// I2C specific below
    private void setClockI2CPin(Pin pin, final String name) {
        // I2C pins are bidirectional for both master and slave, and get the custom name passed in,
        // e.g. "SCL1".
        clockI2CPin = pin;
        clockI2CPin.setCustomName(name);     
        clockI2CPin.setDirection(Pin.BIDIRECTIONAL);
	    clockI2CPin.setDigital(true);
    }

    private void setDataI2CPin(Pin pin,final String name) {
        dataI2CPin = pin;       
        dataI2CPin.setCustomName(name);
        dataI2CPin.setDirection(Pin.BIDIRECTIONAL);
	    dataI2CPin.setDigital(true);
    }
    
    /**
     * On a system clock change, the frequency is recalculated from the selected initializer's
     * stored divider or period; displayCurrentInitializerSettings then shows it, and recalculates
     * another initializer's when that one is selected.
     */
    private void pcgManagerActionPerformed(PCGEvent evt) {
        String eventType = evt.getEventType();
        // Only "clockChanged" is handled; other event types are ignored.
        if( eventType.equals("clockChanged")) {
                Initializer initializer = model.getSelectedInitializer();
                if( msspMode.equals(Msspv6DefaultMode.MSSP_SPI_MODE_SLAVE) || msspMode.equals(Msspv6DefaultMode.MSSP_SPI_MODE_MASTER)) {
                    calculateFrequency(initializer.getAdditionalSettingOption(MSSP_SPI_PERIOD_FREQ_CHANGED));
                }
                else {
                    calculateFrequency(initializer.getAdditionalSettingOption(Msspv6DefaultMode.MSSP_I2C_CLOCK_DIVIDER_CHANGED));
                }
                    
                displayCurrentInitializerSettings();
                
        }
    }
}
