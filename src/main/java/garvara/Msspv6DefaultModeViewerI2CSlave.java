/*
 * Shows and edits the I2C slave settings of an MSSP peripheral as a Swing panel hosted by a
 * ModeContainer. Data moves both ways. The public display methods push the caller's values into
 * the widgets, and the listeners wired in initComponents turn user edits into
 * fireViewerEvent("setting", key, value) calls. The constructor must call initComponents before
 * anything else, because every later step touches the widgets it creates. Flags travel as strings
 * such as "enabled"/"disabled", or "Standard Speed"/"High Speed" for the slew rate, and the
 * display method maps the same strings back onto the checkboxes.
 */
package garvara;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.models.SettingComboBoxModel;
import com.microchip.mplab.modules.pcg.core.ui.WideComboBox;

import java.awt.Color;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Keeps no separate copy of the settings: what the user sees lives in the widgets, and user
 * changes leave only through fireViewerEvent calls made by the listeners below.
 */
public class Msspv6DefaultModeViewerI2CSlave extends ModeContainer {

    private JLabel BusCollisionjLabel;
    private JLabel GeneralCalljLabel;
    private JTextField I2CSlaveAddressMaskTextField;
    private JTextField I2CSlaveAddressTextField;
    private JLabel SlaveAddressLabel;
    private JLabel SlaveAddressMaskLabel;
    private JLabel SlaveAddressMaskMaxjLabel;
    private JLabel SlaveAddressMaskMinjLabel;
    private JLabel SlaveAddressMaxjLabel;
    private JLabel SlaveAddressMinjLabel;
    /**
     * Its selection is reported as SSPM, and its items are the two fixed strings added in the
     * constructor, so a mode string passed to displayCurrentInitializerSettings must match one of
     * them exactly to show.
     */
    private WideComboBox SlaveModeCmbBx;
    private JCheckBox bufferOverwrite;
    /**
     * Backed by a SettingComboBoxModel built from the data hold Setting given to the constructor;
     * only its first two entries are ever reported as SDAHT.
     */
    private WideComboBox dataHoldCmbBx;
    private JCheckBox enableBusCollisionInt;
    private JCheckBox enableClockStretch;
    private JCheckBox enableGeneralCall;
    private JCheckBox enableI2C;
    private JCheckBox enableSlewRate;
    /**
     * Starts checked and disabled; every display call hides it, and setMSSPI2CIE changes its state
     * with events suppressed.
     */
    private JCheckBox interruptEnable;
    /**
     * Created as the slew rate caption, but displayFrequency replaces its text with a frequency.
     */
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private ButtonGroup mode;
    private JPanel settings;
    private ButtonGroup width;

    /**
     * The order matters: initComponents builds the widgets and attaches their listeners, relayout
     * and setInitializers then act on the built container, and only afterwards are colors, combo
     * models and input verifiers applied.
     */
    public Msspv6DefaultModeViewerI2CSlave(List<Initializer> initializers, Setting slaveMode, Setting dataHoldSelect) {

        super();
        initComponents();
        super.relayout();
        super.setInitializers(initializers);
        
        // Reads PCG.backgroundColor from the look-and-feel defaults; if the key is absent getColor
        // returns null, and setBackground(null) makes a component take its parent's background.
        Color backgroundColor = UIManager.getDefaults().getColor("PCG.backgroundColor");
        setBackground(backgroundColor);
        settings.setBackground(backgroundColor);

        this.dataHoldCmbBx.setModel(new SettingComboBoxModel(dataHoldSelect));
        
        // A fresh empty DefaultComboBoxModel replaces the default one before items are added. The
        // item listener is already attached, and the first addItem selects "7 Bit", so
        // SlaveModeCmbBxItemStateChanged sends SSPM with "7 Bit" while the panel is still being
        // built.
        this.SlaveModeCmbBx.setModel(new DefaultComboBoxModel());
        this.SlaveModeCmbBx.addItem("7 Bit");
        this.SlaveModeCmbBx.addItem("10 Bit");

        // This verifier never rejects: verify always returns true, so focus can always leave the
        // field. Its real job is to send the raw field text as slaveAddressChanged whenever Swing
        // checks the field on a focus change; for example, "0x3C" is sent as that string,
        // unparsed.
        I2CSlaveAddressTextField.setInputVerifier(new InputVerifier()
        {
          @Override
          public boolean verify(JComponent jc) {
              fireViewerEvent("setting","slaveAddressChanged", I2CSlaveAddressTextField.getText());
              return true;
          }
        });

        // Same pattern for the mask field, sending slaveAddressMaskChanged; because it returns
        // true, a mask the model would not accept never holds focus here.
        I2CSlaveAddressMaskTextField.setInputVerifier(new InputVerifier()
        {
          @Override
          public boolean verify(JComponent jc) {
              fireViewerEvent("setting","slaveAddressMaskChanged", I2CSlaveAddressMaskTextField.getText());
              return true;
          }
        });
    }

    /**
     * Pushes one initializer's stored values into the widgets. The flag strings are compared with
     * equals on the argument itself, so a null flag throws NullPointerException. Calling
     * setSelected on the checkboxes raises no ActionEvent, so their handlers stay silent.
     * setSelectedItem on the two combo boxes does fire item events whenever the selection actually
     * changes, which sends SSPM or SDAHT back out through fireViewerEvent.
     */
    public void displayCurrentInitializerSettings(int selectedInitializer, String i2cEnable, String i2cSlewRateEnable, String i2cClockStretchEnable, String i2cSlaveMode, 
            String i2cHoldtime, String i2cBufferOverwrite, String i2cGeneralCall, String i2cBusCollision,
            String i2cSlaveAddress, String i2cSlaveAddressMask,
            String i2cSlaveMinAddressLabel, String i2cSlaveMaxAddressLabel,
            String i2cSlaveMinMaskLabel, String i2cSlaveMaxMaskLabel,
            String i2cSlaveAddressMax, String i2cSlaveAddressMaskMax) {

        super.setSelectedInitializer(selectedInitializer);

        // Only the exact, case-sensitive string "enabled" checks the box; "Enabled", "disabled" or
        // any other value clears it. The same rule applies to the other "enabled" checks below.
        if (i2cEnable.equals("enabled")) {
            enableI2C.setSelected(true);
        } else {
            enableI2C.setSelected(false);

        }
        
        if (i2cClockStretchEnable.equals("enabled")) {
            enableClockStretch.setSelected(true);
        } else {
            enableClockStretch.setSelected(false);

        }
        
        // The general call and bus collision rows, and the interrupt checkbox, are hidden again on
        // every refresh, while the checked state of the two flag boxes is still updated further
        // down.
        GeneralCalljLabel.setVisible(false);
        enableGeneralCall.setVisible(false);
        BusCollisionjLabel.setVisible(false);
        enableBusCollisionInt.setVisible(false);
        interruptEnable.setVisible(false);
        
        // The combo box is not editable, so this selects only a string equal to "7 Bit" or "10
        // Bit"; any other string leaves the previous selection unchanged, and null clears it.
        SlaveModeCmbBx.setSelectedItem(i2cSlaveMode);
        
        // The value must equal one of the data hold model's entries to be selected; a changed
        // selection triggers dataHoldCmbBxItemStateChanged and sends SDAHT.
        dataHoldCmbBx.setSelectedItem(i2cHoldtime);
        
        if (i2cBufferOverwrite.equals("enabled")) {
            bufferOverwrite.setSelected(true);
        } else {
            bufferOverwrite.setSelected(false);


        }
        
        // Checked means "Standard Speed" and anything else means unchecked, mirroring
        // enableSlewRateActionPerformed, which sends "Standard Speed" when checked and "High
        // Speed" when not.
        if(i2cSlewRateEnable.equals("Standard Speed")) {
            enableSlewRate.setSelected(true);
        } else {
            enableSlewRate.setSelected(false);
        }
        
        if (i2cBusCollision.equals("enabled")) {
            enableBusCollisionInt.setSelected(true);
        } else {
            enableBusCollisionInt.setSelected(false);
        }
        
        if (i2cGeneralCall.equals("enabled")) {
            enableGeneralCall.setSelected(true);
        } else {
            enableGeneralCall.setSelected(false);
        }
        
        // setText does not run the input verifiers, which only run on focus changes or through the
        // Enter handlers, so a refresh sends no slaveAddressChanged or slaveAddressMaskChanged
        // events.
        I2CSlaveAddressTextField.setText(i2cSlaveAddress);
        I2CSlaveAddressMaskTextField.setText(i2cSlaveAddressMask);
        // Rebuilds the range labels from the caller's strings on each refresh, replacing the "0≤"
        // and "≤ 0xFF" placeholders set in initComponents.
        setMinMaxAdd(i2cSlaveMinAddressLabel, i2cSlaveMaxAddressLabel);
        setMinMaxAddMask(i2cSlaveMinMaskLabel, i2cSlaveMaxMaskLabel);
    }
    
    /**
     * Formats the value with Double.toString plus " Hz". For example, 400000.0 shows "400000.0
     * Hz", while 1.6e7 shows "1.6E7 Hz" because Double.toString switches to exponent form at 10^7
     * and above.
     */
    public void displayFrequency(double freq) {
        jLabel10.setText(Double.toString(freq) + " Hz");
    }

    /**
     * Lets the base class clean up first, then removes every child from this container. The widget
     * fields still refer to the removed components, so later display calls would update widgets
     * that are no longer shown.
     */
    @Override
    protected void cleanUp() {
        super.cleanUp();
        this.removeAll();
    }
    
     /**
      * Puts the comparison signs around the bounds so the row reads as a range; for example, min
      * "0x08" and max "0x77" give "0x08 ≤" left of the field and "≤ 0x77" right of it.
      */
     public void setMinMaxAdd(String min, String max) {
        SlaveAddressMinjLabel.setText(min + " ≤");
        SlaveAddressMaxjLabel.setText("≤ " + max);
    }
    
    /**
     * Same format as setMinMaxAdd, applied to the labels beside the mask field.
     */
    public void setMinMaxAddMask(String min, String max) {
        SlaveAddressMaskMinjLabel.setText(min + " ≤");
        SlaveAddressMaskMaxjLabel.setText("≤ " + max);
    }

    /**
     * Builds every widget and three nested GroupLayouts. jPanel1 holds the address and mask rows,
     * settings holds the captioned flag rows plus jPanel1, and the outer layout stacks settings
     * above the interrupt checkbox. Listeners are attached here, before the constructor fills the
     * combo boxes, which is why the constructor's addItem calls already reach the item handlers.
     */
    private void initComponents() {

        mode = new javax.swing.ButtonGroup();
        width = new javax.swing.ButtonGroup();
        settings = new javax.swing.JPanel();
        jLabel11 = new javax.swing.JLabel();
        enableI2C = new javax.swing.JCheckBox();
        jLabel6 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        SlaveModeCmbBx = new com.microchip.mplab.modules.pcg.core.ui.WideComboBox();
        bufferOverwrite = new javax.swing.JCheckBox();
        jLabel10 = new javax.swing.JLabel();
        BusCollisionjLabel = new javax.swing.JLabel();
        GeneralCalljLabel = new javax.swing.JLabel();
        enableGeneralCall = new javax.swing.JCheckBox();
        enableBusCollisionInt = new javax.swing.JCheckBox();
        enableSlewRate = new javax.swing.JCheckBox();
        dataHoldCmbBx = new com.microchip.mplab.modules.pcg.core.ui.WideComboBox();
        jPanel1 = new javax.swing.JPanel();
        SlaveAddressLabel = new javax.swing.JLabel();
        I2CSlaveAddressTextField = new javax.swing.JTextField();
        SlaveAddressMaskLabel = new javax.swing.JLabel();
        I2CSlaveAddressMaskTextField = new javax.swing.JTextField();
        SlaveAddressMaxjLabel = new javax.swing.JLabel();
        SlaveAddressMinjLabel = new javax.swing.JLabel();
        SlaveAddressMaskMinjLabel = new javax.swing.JLabel();
        SlaveAddressMaskMaxjLabel = new javax.swing.JLabel();
        jLabel12 = new javax.swing.JLabel();
        enableClockStretch = new javax.swing.JCheckBox();
        interruptEnable = new javax.swing.JCheckBox();

        // The final true argument gives the one-pixel black border rounded corners.
        settings.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 0), 1, true));
        settings.setMaximumSize(new java.awt.Dimension(370, 376));

        jLabel11.setText("Enable MSSP I2C");

        // Starts checked, so the panel shows the peripheral enabled until
        // displayCurrentInitializerSettings supplies the stored value.
        enableI2C.setSelected(true);
        enableI2C.setBorder(null);
        enableI2C.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        enableI2C.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                enableI2CActionPerformed(evt);
            }
        });

        jLabel6.setText("Mode");

        jLabel3.setText("Data Hold Time");

        jLabel2.setText("Buffer Overwrite Enable");

        // Both an item listener and an action listener are attached, but SSPM is sent only from
        // the item listener's handler.
        SlaveModeCmbBx.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                SlaveModeCmbBxItemStateChanged(evt);
            }
        });
        SlaveModeCmbBx.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SlaveModeCmbBxActionPerformed(evt);
            }
        });

        bufferOverwrite.setBorder(null);
        bufferOverwrite.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        bufferOverwrite.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bufferOverwriteActionPerformed(evt);
            }
        });

        jLabel10.setText("Slew Rate Enable");

        BusCollisionjLabel.setText("Enable I2C Bus Collision Interrupt");

        GeneralCalljLabel.setText("Enable General Call Address");

        enableGeneralCall.setBorder(null);
        enableGeneralCall.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        enableGeneralCall.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                enableGeneralCallActionPerformed(evt);
            }
        });

        enableBusCollisionInt.setBorder(null);
        enableBusCollisionInt.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        enableBusCollisionInt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                enableBusCollisionIntActionPerformed(evt);
            }
        });

        // Checked by default, which the display method and the slew rate handler both treat as
        // "Standard Speed".
        enableSlewRate.setSelected(true);
        enableSlewRate.setBorder(null);
        enableSlewRate.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        enableSlewRate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                enableSlewRateActionPerformed(evt);
            }
        });

        dataHoldCmbBx.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                dataHoldCmbBxItemStateChanged(evt);
            }
        });
        dataHoldCmbBx.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dataHoldCmbBxActionPerformed(evt);
            }
        });

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder("Slave Addressing"));

        SlaveAddressLabel.setText("Slave Address");

        I2CSlaveAddressTextField.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        I2CSlaveAddressTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                I2CSlaveAddressTextFieldActionPerformed(evt);
            }
        });

        SlaveAddressMaskLabel.setText("Slave Mask");

        I2CSlaveAddressMaskTextField.setHorizontalAlignment(JTextField.CENTER);
        I2CSlaveAddressMaskTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                I2CSlaveAddressMaskTextFieldActionPerformed(evt);
            }
        });

        SlaveAddressMaxjLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        // These placeholder bounds stay until setMinMaxAdd and setMinMaxAddMask replace them. The
        // placeholder min labels have no space before the sign, while the setters add one.
        SlaveAddressMaxjLabel.setText("≤ 0xFF");
        SlaveAddressMaxjLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);

        SlaveAddressMinjLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        SlaveAddressMinjLabel.setText("0≤");
        SlaveAddressMinjLabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);

        SlaveAddressMaskMinjLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        SlaveAddressMaskMinjLabel.setText("0≤");
        SlaveAddressMaskMinjLabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);

        SlaveAddressMaskMaxjLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        SlaveAddressMaskMaxjLabel.setText("≤ 0xFF");
        SlaveAddressMaskMaxjLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);

        // Horizontally the address panel has four columns: captions, min labels, 99-pixel text
        // fields, then max labels. Vertically the address row aligns on the text baseline and the
        // mask row on the centre line.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(SlaveAddressMaskLabel)
                    .addComponent(SlaveAddressLabel))
                .addGap(49, 49, 49)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(SlaveAddressMinjLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 38, Short.MAX_VALUE)
                    .addComponent(SlaveAddressMaskMinjLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(10, 10, 10)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(I2CSlaveAddressMaskTextField, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 99, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(I2CSlaveAddressTextField, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 99, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(SlaveAddressMaskMaxjLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 74, Short.MAX_VALUE)
                    .addComponent(SlaveAddressMaxjLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(45, 45, 45))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(I2CSlaveAddressTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(SlaveAddressLabel)
                    .addComponent(SlaveAddressMinjLabel)
                    .addComponent(SlaveAddressMaxjLabel))
                .addGap(10, 10, 10)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(I2CSlaveAddressMaskTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(SlaveAddressMaskLabel)
                    .addComponent(SlaveAddressMaskMinjLabel)
                    .addComponent(SlaveAddressMaskMaxjLabel))
                .addGap(10, 10, 10))
        );

        jLabel12.setText("Clock Stretching");

        enableClockStretch.setBorder(null);
        enableClockStretch.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        enableClockStretch.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                enableClockStretchActionPerformed(evt);
            }
        });

        // Captions form one column and their controls a second column 70 pixels to the right, with
        // a preferred 218-pixel gap after them; jPanel1 spans below both columns.
        javax.swing.GroupLayout settingsLayout = new javax.swing.GroupLayout(settings);
        settings.setLayout(settingsLayout);
        settingsLayout.setHorizontalGroup(
            settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel11)
                            .addComponent(jLabel10)
                            .addComponent(jLabel12)
                            .addComponent(jLabel3)
                            .addComponent(jLabel2)
                            .addComponent(GeneralCalljLabel)
                            .addComponent(BusCollisionjLabel)
                            .addComponent(jLabel6, javax.swing.GroupLayout.PREFERRED_SIZE, 45, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addGap(70, 70, 70)
                        .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(enableI2C)
                            .addComponent(enableSlewRate)
                            .addComponent(bufferOverwrite)
                            .addComponent(enableGeneralCall)
                            .addComponent(enableBusCollisionInt)
                            .addComponent(enableClockStretch)
                            .addComponent(SlaveModeCmbBx, javax.swing.GroupLayout.PREFERRED_SIZE, 154, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(dataHoldCmbBx, javax.swing.GroupLayout.PREFERRED_SIZE, 154, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(218, Short.MAX_VALUE))
        );
        // Rows run top to bottom as enable, slew rate, clock stretching, mode, data hold, buffer
        // overwrite, general call, bus collision, then the addressing panel. The buffer overwrite
        // box is aligned to the trailing edge of the mode, data hold and buffer caption group, so
        // it lines up with its caption.
        settingsLayout.setVerticalGroup(
            settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel11)
                            .addComponent(enableI2C))
                        .addGap(10, 10, 10)
                        .addComponent(jLabel10))
                    .addComponent(enableSlewRate))
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel12, javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(enableClockStretch, javax.swing.GroupLayout.Alignment.TRAILING))
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(bufferOverwrite)
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel6)
                            .addComponent(SlaveModeCmbBx, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addGap(10, 10, 10)
                        .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel3)
                            .addComponent(dataHoldCmbBx, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addGap(10, 10, 10)
                        .addComponent(jLabel2)))
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(GeneralCalljLabel)
                    .addComponent(enableGeneralCall))
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(BusCollisionjLabel)
                    .addComponent(enableBusCollisionInt))
                .addGap(10, 10, 10)
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Starts checked and disabled, so a user cannot toggle it; because DefaultButtonModel
        // ignores presses while disabled, interruptEnableActionPerformed can only run after
        // something enables the box.
        interruptEnable.setSelected(true);
        interruptEnable.setText("Enable I2C Interrupt");
        interruptEnable.setBorder(null);
        interruptEnable.setEnabled(false);
        interruptEnable.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        interruptEnable.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                interruptEnableActionPerformed(evt);
            }
        });

        // The outer layout is installed on the container returned by getIt(), not on this object
        // directly.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this.getIt());
        this.getIt().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(settings, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(interruptEnable)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(settings, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(interruptEnable)
                .addContainerGap())
        );
    }

    /**
     * Sends SSPEN with the box's new state; this runs only on user clicks, since the display
     * method's setSelected calls raise no ActionEvent.
     */
    private void enableI2CActionPerformed(java.awt.event.ActionEvent evt) {
        if (enableI2C.isSelected()){
            fireViewerEvent("setting", "SSPEN", "enabled");
        }else {
            fireViewerEvent("setting", "SSPEN", "disabled");
        }
    }

    /**
     * Indexes 0 to 3 all send SSPM with the selected item, so choosing "10 Bit" (index 1) sends
     * "10 Bit", while index -1 (no selection) sends nothing. The event type is not checked, so a
     * change of selection runs this once for DESELECTED and once for SELECTED. Both calls see the
     * new item, so SSPM is sent twice with the same value.
     */
    private void SlaveModeCmbBxItemStateChanged(java.awt.event.ItemEvent evt) {
        switch (SlaveModeCmbBx.getSelectedIndex()) {
            case 0:
                fireViewerEvent("setting", "SSPM", SlaveModeCmbBx.getSelectedItem());
                break;
            case 1:
                fireViewerEvent("setting", "SSPM", SlaveModeCmbBx.getSelectedItem());
                break;
            case 2:
                fireViewerEvent("setting", "SSPM", SlaveModeCmbBx.getSelectedItem());
                break;
            case 3:
                fireViewerEvent("setting", "SSPM", SlaveModeCmbBx.getSelectedItem());
                break;
            default:
                break;
        }
    }

    private void SlaveModeCmbBxActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /**
     * Sends BOEN as "enabled" or "disabled" after a user click.
     */
    private void bufferOverwriteActionPerformed(java.awt.event.ActionEvent evt) {
        if (bufferOverwrite.isSelected()){
            fireViewerEvent("setting", "BOEN", "enabled");
        } else {
            fireViewerEvent("setting", "BOEN", "disabled");

        }
    }

    /**
     * Sends GCEN after a user click; the display method hides this box on every refresh, so a
     * click can only reach it while the box is shown.
     */
    private void enableGeneralCallActionPerformed(java.awt.event.ActionEvent evt) {
        if (enableGeneralCall.isSelected()){
            fireViewerEvent("setting", "GCEN", "enabled");
        }else {
            fireViewerEvent("setting", "GCEN", "disabled");
        }
    }

    /**
     * Sends SBCDE as "enabled" or "disabled", following the same show-and-click rule as the
     * general call box.
     */
    private void enableBusCollisionIntActionPerformed(java.awt.event.ActionEvent evt) {
        if (enableBusCollisionInt.isSelected()){
            fireViewerEvent("setting", "SBCDE", "enabled");
        } else {
            fireViewerEvent("setting", "SBCDE", "disabled");
        }
    }

    /**
     * Keeps three interrupt settings in step: SSPI, PCIE and SCIE are sent in that order, all with
     * the same value.
     */
    private void interruptEnableActionPerformed(java.awt.event.ActionEvent evt) {
        if (interruptEnable.isSelected()){
            fireViewerEvent("setting", "SSPI", "enabled");
            fireViewerEvent("setting", "PCIE", "enabled");
            fireViewerEvent("setting", "SCIE", "enabled");
        } else {
            fireViewerEvent("setting", "SSPI", "disabled");
            fireViewerEvent("setting", "PCIE", "disabled");
            fireViewerEvent("setting", "SCIE", "disabled");
        }
        
    }

    /**
     * Sends SMP as "Standard Speed" when checked and "High Speed" when unchecked. The display
     * method compares against exactly these strings, so the values survive a round trip.
     */
    private void enableSlewRateActionPerformed(java.awt.event.ActionEvent evt) {
        
        if(enableSlewRate.isSelected()) {
            fireViewerEvent("setting", "SMP", "Standard Speed");
        } else {
            fireViewerEvent("setting", "SMP", "High Speed");
        }
    }

    /**
     * Only indexes 0 and 1 send SDAHT with the selected item; a third entry in the data hold
     * Setting, or no selection (-1), sends nothing. As with the mode box, a change brings both a
     * DESELECTED and a SELECTED event here, and both carry the new item.
     */
    private void dataHoldCmbBxItemStateChanged(java.awt.event.ItemEvent evt) {
        switch (dataHoldCmbBx.getSelectedIndex()){
            case 0:
                fireViewerEvent("setting", "SDAHT", dataHoldCmbBx.getSelectedItem());
                break;
            case 1:
                fireViewerEvent("setting", "SDAHT", dataHoldCmbBx.getSelectedItem());
                break;
            default:
                break;
        }
        
    }

    private void dataHoldCmbBxActionPerformed(java.awt.event.ActionEvent evt) {
        
    }

    /**
     * Enter calls the verifier directly, so the address is sent at once instead of when focus
     * leaves; leaving the field later runs the verifier again and sends the same text a second
     * time.
     */
    private void I2CSlaveAddressTextFieldActionPerformed(java.awt.event.ActionEvent evt) {
        I2CSlaveAddressTextField.getInputVerifier().verify(I2CSlaveAddressTextField);
        
           
    }

    /**
     * Enter in the mask field sends slaveAddressMaskChanged at once, the same way as the address
     * field.
     */
    private void I2CSlaveAddressMaskTextFieldActionPerformed(java.awt.event.ActionEvent evt) {
        I2CSlaveAddressMaskTextField.getInputVerifier().verify(I2CSlaveAddressMaskTextField);
    }

    /**
     * Sends SEN as "enabled" or "disabled" after a user click on the clock stretching box.
     */
    private void enableClockStretchActionPerformed(java.awt.event.ActionEvent evt) {
        if (enableClockStretch.isSelected()){
            fireViewerEvent("setting", "SEN", "enabled");
        }else {
            fireViewerEvent("setting", "SEN", "disabled");
        }
    }

    // Updates the checkbox without firing viewer events.
    void setMSSPI2CIE(boolean selected){
        // stopFire is set only around this one setSelected call and cleared right after, so later
        // user clicks send events as usual.
        stopFire = true;
        interruptEnable.setSelected(selected);
        stopFire = false;
    }
}
