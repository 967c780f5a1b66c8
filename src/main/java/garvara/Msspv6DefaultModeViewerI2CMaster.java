/*
 * Builds the Swing panel for the MSSP I2C master settings and turns user edits into viewer events,
 * each a setting name paired with a value. The constructor first lays out the widgets through
 * initComponents, then attaches setting-backed models to the two combo boxes and installs the
 * divider field's verifier. The owner pushes stored values in through
 * displayCurrentInitializerSettings and displayFrequency. Widget listeners send changes back out
 * through fireViewerEvent as SSPEN, SMP, SSPM, SDAHT, SSPI, PCIE, SCIE or i2cDividerChanged.
 * setMSSPI2CIE updates the interrupt check box from outside with the inherited stopFire flag
 * raised around the change.
 */
package garvara;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.models.SettingComboBoxModel;
import com.microchip.mplab.modules.pcg.core.ui.WideComboBox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class Msspv6DefaultModeViewerI2CMaster extends ModeContainer {

    private String toDisplay;
    
    /**
     * Holds the raw baud rate generator text. The verifier sends it out unparsed, and each display
     * call fills it from the stored divider string.
     */
    private JTextField ClockDividerTextField;
    private JLabel ClockdividerLabel1;
    private JLabel I2CClockLabel;
    /**
     * Mode selector backed by the masterMode setting. It is disabled at build time and hidden on
     * every display, yet its item listener still reports SSPM.
     */
    private WideComboBox MasterModeCmbBx;
    private JLabel modeLabel;
    private WideComboBox dataHoldCmbBx;
    private JCheckBox enableI2C;
    private JCheckBox enableSlewRate;
    private JLabel i2cClockFrequencyLabel;
    /**
     * Interrupt check box: it is selected and disabled at build time, hidden on every display, and
     * changed from outside only through setMSSPI2CIE.
     */
    private JCheckBox interruptEnable;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel18;
    private JLabel jLabel19;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JPanel settings;

    /**
     * Order matters: initComponents must run first, because every later step touches the widgets
     * and the settings panel it creates. SSPEN is reported as enabled once during construction,
     * independent of any user action.
     */
    public Msspv6DefaultModeViewerI2CMaster(List<Initializer> initializers, Setting masterMode, Setting dataHoldSelect) {
        initComponents();
        super.relayout(); //Call parent class method.
        super.setInitializers(initializers);
        // The colour comes from the look-and-feel key PCG.backgroundColor and is applied to both
        // this container and the inner settings panel.
        Color color = UIManager.getDefaults().getColor("PCG.backgroundColor");
        this.setBackground(color);
        this.settings.setBackground(color);
    
        this.dataHoldCmbBx.setModel(new SettingComboBoxModel(dataHoldSelect));
        this.MasterModeCmbBx.setModel(new SettingComboBoxModel(masterMode, "I2C Master" ));
        fireViewerEvent("setting", "SSPEN", "enabled");
        
        // The verifier never rejects input. It always returns true, so focus is never held in the
        // field, and each call just forwards the current text as i2cDividerChanged. The 0x3 and
        // 0xFF bounds appear only as label text on either side of the field.
        ClockDividerTextField.setInputVerifier(new InputVerifier()
        {
            @Override
            public boolean verify(JComponent jc)
            {
                fireViewerEvent("setting", "i2cDividerChanged", ClockDividerTextField.getText());
                return true;
            }
        });
    }

    /**
     * Refreshes every widget from stored string values for one initializer. Callers must pass
     * non-null flag strings, because each one is tested with equals. Changing the combo box
     * selections here can fire their item listeners, which then report SSPM and SDAHT back out.
     */
    public void displayCurrentInitializerSettings(int selectedInitializer, 
                                                        String i2cEnable,
                                                        String i2cSlewRateEnable, 
                                                        String i2cMasterMode,
                                                        String i2cHoldtime,
                                                        String i2cClockDivider,
                                                        String i2cFrequencyValue)
    {
        // Stores the initializer index on the base container before any widget is updated.
        super.setSelectedInitializer(selectedInitializer);
        
        // These three widgets are hidden again on every refresh, so a setVisible call made
        // elsewhere does not survive the next display.
        modeLabel.setVisible(false);   //Hide for the master. 
        MasterModeCmbBx.setVisible(false);    //Always holds I2C master
        interruptEnable.setVisible(false);
        
        // Only the exact string enabled checks the box; any other value, such as disabled or
        // Enabled, clears it.
        if(i2cEnable.equals("enabled"))
        {
            enableI2C.setSelected(true);
        }
        else
        {
            enableI2C.setSelected(false);
        }
        
        
        // Checked means Standard Speed, which matches the values enableSlewRateActionPerformed
        // sends, so a value read back shows the same state it was sent from.
        if(i2cSlewRateEnable.equals("Standard Speed"))
        {
            enableSlewRate.setSelected(true);
        }
        else
        {
            enableSlewRate.setSelected(false);
        }
       
        // The divider text is shown exactly as stored, with no formatting or range change.
        ClockDividerTextField.setText(i2cClockDivider);
        
        MasterModeCmbBx.setSelectedItem(i2cMasterMode);
        
        dataHoldCmbBx.setSelectedItem(i2cHoldtime);
        // An unparsable frequency is shown as zero. For example, an empty string throws
        // NumberFormatException and the label reads 0 Hz.
        double freq;
        try{
            freq = Double.parseDouble(i2cFrequencyValue);
        }
        catch(NumberFormatException e)
        {
            freq = 0;
        }
        displayFrequency(freq);
    }
    
    /**
     * Formats with digit grouping and no fraction digits, so 400000.0 shows as 400,000 Hz and
     * 99999.6 rounds to 100,000 Hz.
     */
    public void displayFrequency(double freq)
    {
        DecimalFormat formatter = new DecimalFormat("#,###");
        i2cClockFrequencyLabel.setText(formatter.format(freq) + " Hz");
    }
    
    /**
     * Parent cleanup runs first, then all child components are removed from this container.
     */
    @Override
    protected void cleanUp() {
        super.cleanUp(); //Call parent class method.
        removeAll();    //Remove elements from UI.
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        settings = new JPanel();
        dataHoldCmbBx = new WideComboBox();
        modeLabel = new JLabel();
        MasterModeCmbBx = new WideComboBox();
        jLabel3 = new JLabel();
        jLabel1 = new JLabel();
        jLabel10 = new JLabel();
        enableI2C = new JCheckBox();
        jPanel1 = new JPanel();
        I2CClockLabel = new JLabel();
        ClockdividerLabel1 = new JLabel();
        jLabel18 = new JLabel();
        ClockDividerTextField = new JTextField();
        jLabel19 = new JLabel();
        i2cClockFrequencyLabel = new JLabel();
        enableSlewRate = new JCheckBox();
        interruptEnable = new JCheckBox();

        settings.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        settings.setMaximumSize(new Dimension(370, 376));

        // Item events, not action events, drive the SDAHT update; the action listener is wired to
        // a method that does nothing.
        dataHoldCmbBx.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                dataHoldCmbBxItemStateChanged(evt);
            }
        });
        dataHoldCmbBx.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dataHoldCmbBxActionPerformed(evt);
            }
        });

        modeLabel.setText("Mode");

        MasterModeCmbBx.setEnabled(false);
        MasterModeCmbBx.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                MasterModeCmbBxItemStateChanged(evt);
            }
        });
        MasterModeCmbBx.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                MasterModeCmbBxActionPerformed(evt);
            }
        });

        jLabel3.setText("Data Hold Time");

        jLabel1.setText("Enable MSSP I2C");

        jLabel10.setText("Slew Rate Enable");

        enableI2C.setBorder(null);
        enableI2C.setHorizontalTextPosition(SwingConstants.LEADING);
        enableI2C.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableI2CActionPerformed(evt);
            }
        });

        jPanel1.setBorder(BorderFactory.createTitledBorder("I2C Clock"));

        I2CClockLabel.setText("I2C Clock Frequency");

        ClockdividerLabel1.setText("Baud Rate Generator Value");

        jLabel18.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel18.setText("0x3 \u2264");
        jLabel18.setHorizontalTextPosition(SwingConstants.RIGHT);

        ClockDividerTextField.setHorizontalAlignment(SwingConstants.CENTER);
        ClockDividerTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ClockDividerTextFieldActionPerformed(evt);
            }
        });

        jLabel19.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel19.setText("\u2264 0xFF");
        jLabel19.setHorizontalTextPosition(SwingConstants.LEFT);

        i2cClockFrequencyLabel.setText(":");

        // The divider row centres its label, bounds and field vertically, and the frequency
        // readout takes the width to the right of I2CClockLabel, growing with the panel.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(36, 36, 36)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(ClockdividerLabel1)
                .addComponent(I2CClockLabel))
                .addGap(18, 18, 18)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(i2cClockFrequencyLabel, GroupLayout.DEFAULT_SIZE, 202, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addComponent(jLabel18)
                    .addGap(10, 10, 10)
                    .addComponent(ClockDividerTextField, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE)
                    .addGap(10, 10, 10)
                    .addComponent(jLabel19)))
                .addGap(21, 21, 21))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(ClockDividerTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabel18)
                .addComponent(ClockdividerLabel1)
                .addComponent(jLabel19))
                .addGap(10, 10, 10)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(i2cClockFrequencyLabel, GroupLayout.DEFAULT_SIZE, 27, Short.MAX_VALUE)
                .addComponent(I2CClockLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(10, 10, 10))
        );

        // The box starts checked, which corresponds to Standard Speed in the SMP mapping, until
        // displayCurrentInitializerSettings overwrites it.
        enableSlewRate.setSelected(true);
        enableSlewRate.setBorder(null);
        enableSlewRate.setHorizontalTextPosition(SwingConstants.LEADING);
        enableSlewRate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableSlewRateActionPerformed(evt);
            }
        });

        GroupLayout settingsLayout = new GroupLayout(settings);
        settings.setLayout(settingsLayout);
        settingsLayout.setHorizontalGroup(
            settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(settingsLayout.createSequentialGroup()
                    .addGap(20, 20, 20)
                    .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 129, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel10, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 129, GroupLayout.PREFERRED_SIZE))
                    .addComponent(modeLabel, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE))
                    .addGap(51, 51, 51)
                    .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(MasterModeCmbBx, GroupLayout.PREFERRED_SIZE, 154, GroupLayout.PREFERRED_SIZE)
                    .addComponent(dataHoldCmbBx, GroupLayout.PREFERRED_SIZE, 154, GroupLayout.PREFERRED_SIZE)
                    .addComponent(enableI2C, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(enableSlewRate, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addGroup(settingsLayout.createSequentialGroup()
                    .addGap(10, 10, 10)
                    .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        settingsLayout.setVerticalGroup(
            settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(settingsLayout.createSequentialGroup()
                    .addGap(10, 10, 10)
                    .addComponent(jLabel1)
                    .addGap(10, 10, 10))
                .addGroup(GroupLayout.Alignment.TRAILING, settingsLayout.createSequentialGroup()
                    .addGap(10, 10, 10)
                    .addComponent(enableI2C)
                    .addGap(10, 10, 10)))
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabel10)
                .addGroup(settingsLayout.createSequentialGroup()
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 2, GroupLayout.PREFERRED_SIZE)
                    .addComponent(enableSlewRate)))
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(MasterModeCmbBx, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(modeLabel))
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel3)
                .addComponent(dataHoldCmbBx, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10))
        );

        interruptEnable.setSelected(true);
        interruptEnable.setText("Enable I2C Interrupt");
        interruptEnable.setBorder(null);
        interruptEnable.setEnabled(false);
        interruptEnable.setHorizontalTextPosition(SwingConstants.LEADING);
        interruptEnable.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                interruptEnableActionPerformed(evt);
            }
        });

        // The layout is installed on the component returned by the inherited getIt(). settings
        // sits on top, followed by a 10-pixel gap and the interrupt check box.
        GroupLayout layout = new GroupLayout(this.getIt());
        this.getIt().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(interruptEnable)
                .addContainerGap(517, Short.MAX_VALUE))
            .addComponent(settings, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(settings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10)
                .addComponent(interruptEnable)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /**
     * Ignores evt and reads the combo box's current selection, so every item event, select or
     * deselect, reports whichever item is selected at that moment. Only indexes 0 and 1 send SSPM;
     * any other index, including -1 when nothing is selected, sends nothing.
     */
    private void MasterModeCmbBxItemStateChanged(ItemEvent evt) {
       switch (MasterModeCmbBx.getSelectedIndex()){
            case 0 :
                fireViewerEvent("setting", "SSPM", MasterModeCmbBx.getSelectedItem());
                
                break;
             case 1 :
                fireViewerEvent("setting", "SSPM", MasterModeCmbBx.getSelectedItem());
                
                break;
            default :
                break;
        }
    }

    /**
     * The three interrupt settings always move together: SSPI first, then PCIE and SCIE, all
     * enabled when the box is checked and all disabled when it is cleared.
     */
    private void interruptEnableActionPerformed(ActionEvent evt) {
        if (interruptEnable.isSelected()){
            //enable MSSP Interrupts
            fireViewerEvent("setting", "SSPI", "enabled");
            //enable I2C specific interrupts
            fireViewerEvent("setting", "PCIE", "enabled");
            fireViewerEvent("setting", "SCIE", "enabled");            
        } else {
            //disable all MSSP and I2C interrupts
            fireViewerEvent("setting", "SSPI", "disabled");
            fireViewerEvent("setting", "PCIE", "disabled");
            fireViewerEvent("setting", "SCIE", "disabled");
            
        }
    }

    private void MasterModeCmbBxActionPerformed(ActionEvent evt) {
    }

    /**
     * Maps the check box straight to SSPEN, enabled when checked and disabled when cleared, with
     * no dependence on the other settings.
     */
    private void enableI2CActionPerformed(ActionEvent evt) {
        if(enableI2C.isSelected()){
            fireViewerEvent("setting", "SSPEN", "enabled");
        }else
        {
            fireViewerEvent("setting", "SSPEN", "disabled");
        }
 
    }

    /**
     * Pressing Enter runs the same verifier that Swing calls on focus loss, so the divider text is
     * sent in both cases.
     */
    private void ClockDividerTextFieldActionPerformed(ActionEvent evt) {
        this.ClockDividerTextField.getInputVerifier().verify(this.ClockDividerTextField);
    }

    /**
     * This is the inverse of the Standard Speed test in displayCurrentInitializerSettings: a
     * checked box sends Standard Speed and a cleared box sends High Speed.
     */
    private void enableSlewRateActionPerformed(ActionEvent evt) {
        if(enableSlewRate.isSelected()){
            fireViewerEvent("setting", "SMP", "Standard Speed");
        }else
        {
            fireViewerEvent("setting", "SMP", "High Speed");
        }
    }

    /**
     * Same pattern as the mode combo box: the current selection goes out as SDAHT for indexes 0
     * and 1. Any other index is ignored, so a model with more than two entries would report
     * nothing for the rest.
     */
    private void dataHoldCmbBxItemStateChanged(ItemEvent evt) {
       switch (dataHoldCmbBx.getSelectedIndex()){
            case 0 :
                fireViewerEvent("setting", "SDAHT", dataHoldCmbBx.getSelectedItem());
                
                break;
            case 1 :
                fireViewerEvent("setting", "SDAHT", dataHoldCmbBx.getSelectedItem());
                
                break;
            default :
                break;
        }    
    }

    private void dataHoldCmbBxActionPerformed(ActionEvent evt) {
    }

    /**
     * Sets the interrupt check box with the inherited stopFire flag raised for the duration and
     * cleared afterwards. setSelected on a check box raises item and change events but no action
     * event, so this call does not run interruptEnableActionPerformed.
     */
    void setMSSPI2CIE(boolean enable)
    {
        stopFire = true;
        interruptEnable.setSelected(enable);
        stopFire = false;
    }
}
