/*
 * Builds and drives a Swing settings panel for the MSSP peripheral in SPI mode, as a ModeContainer
 * subclass. The constructor builds the widgets, binds the clock source, clock edge and clock
 * polarity combo boxes to Setting-backed models, and installs a range check on the clock divider
 * field. displayCurrentInitializerSettings pushes one initializer's stored values into the
 * widgets: master modes show the clock panel and sample point, and other modes show chip select
 * and optional buffer overwrite. User actions flow the other way, with each listener turning a
 * widget change into a fireViewerEvent call under a key such as SSPEN, CKE or SSPM. The edge and
 * polarity handlers also keep two int fields in step and recompute the SPI mode number shown in a
 * label.
 */
package garvara;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.models.SettingComboBoxModel;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.List;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Clock edge and polarity are kept in fields because the mode label depends on both, while each
 * combo box handler only learns the value of its own box.
 */
public class Msspv6DefaultModeViewerSPI extends ModeContainer 
{
    /**
     * Each viewer keeps its own polarity and edge. Both start at 0, the first option of their
     * combo boxes.
     */
    private int clockEdge = 0;
    private int clockPolarity = 0;
    /**
     * Last SPI mode number text; written only by displayMSSPSPIMode, which copies it into the
     * spiMode label.
     */
    private String toDisplay;

    /** Creates the MSSP SPI mode viewer. */
    public Msspv6DefaultModeViewerSPI(List<Initializer> initializers, Setting mode, Setting clkPolarity, Setting clkEdge) {
        super();                                
        // initComponents has to run before every later line here, because each of them uses a
        // widget it creates.
        initComponents();  
        super.relayout();
        super.setInitializers(initializers);
        
        // The color comes from the UIManager defaults under the key PCG.backgroundColor and goes
        // to both the outer container and the inner settings panel, so the two match.
        Color color = UIManager.getDefaults().getColor("PCG.backgroundColor");
        setBackground( color );
        settings.setBackground( color );
        // This runs before the combo models are set, so the mode label reflects the start values
        // rather than the settings passed in. Their item listeners update it once a selection
        // event arrives.
        displayMSSPSPIMode();
        
        // This replaces the placeholder FOSC list set in initComponents. xmlModeMaster already
        // holds its text here even though it is declared further down, because field initializers
        // run right after super() returns, before the rest of this body.
        modeCmbBx.setModel( new SettingComboBoxModel( mode, xmlModeMaster ));

        // The edge model is built with the Setting alone, while the mode and polarity models also
        // get an extra string.
        clockEdgeCmbBx.setModel( new SettingComboBoxModel( clkEdge ));
        clockPolarityCmbBx.setModel( new SettingComboBoxModel( clkPolarity, xmlClockPolarity ));
               
        // Accepts decimal or 0x-prefixed hex, converts it to decimal and passes it on; anything
        // unparseable or outside 0 to 128 is replaced by lastClockDivider. Worked cases: 0x80
        // parses to 128 and is sent as 128; 0x81 is 129 and is replaced; -5 is replaced; abc
        // throws and is replaced.
        ClockdividerTextField.setInputVerifier(new InputVerifier() {

            @Override
            public boolean verify(JComponent jc) {
                JTextField tf = (JTextField)jc;
                String newValue = tf.getText();
                try {
                    // Any text containing 0x counts as hex, and the first two characters are
                    // dropped before parsing, so 0x1A becomes 1A and parses to 26.
                    if (newValue.contains("0x")) {
                        newValue = Integer.toString(Integer.parseInt(newValue.substring(2), 16));
                    } else {
                        newValue = Integer.toString(Integer.parseInt(newValue));
                    }
                    // The decimal string is parsed once more to get the int used for the range
                    // test.
                    int value = Integer.parseInt(newValue);
                    // Valid clock divider range is 0x0 - 0x80; otherwise restore the last value
                    if ((value < 0) || (value > 128)) {
                        ClockdividerTextField.setText(lastClockDivider);
                    } else {
                        // The value passed on is always in decimal form, whichever base was typed.
                        fireViewerEvent("setting", "spiFrequencyChanged", newValue);
                    }
                } catch (NumberFormatException ex) {
                    ClockdividerTextField.setText(lastClockDivider);
                }
                // The result is true on every path, so focus may leave the field after a rejected
                // entry; by then the text has been put back to lastClockDivider.
                return true;
            }
        });
    }
    
    /**
     * Rebuilds the SPI mode number from the polarity and edge values. Only 0 and 1 are ever
     * stored in them, so one of the four branches always sets toDisplay.
     */
    private void displayMSSPSPIMode()
    {
        // 0=(CKP=0, CKE=1), 1=(CKP=0, CKE=0), 2=(CKP=1, CKE=1), 3=(CKP=1, CKE=0)
        if (clockPolarity == 0)
        {
            // Worked case: polarity 0 with edge 1 gives mode 0, and polarity 1 with edge 0 gives
            // mode 3.
            if (clockEdge == 1)
            {
                toDisplay = "0";
            }
            else if (clockEdge == 0)
            {
                toDisplay = "1";
            }
        }
        else if (clockPolarity == 1)
        {
            if (clockEdge == 1)
            {
                toDisplay = "2";
            }
            else if (clockEdge == 0)
            {
               toDisplay = "3";
            }
        }
       
        // The label is set on every call, whether or not the mode number changed.
        spiMode.setText(toDisplay);
    }

    /**
     * Extra strings handed to the mode and polarity SettingComboBoxModel constructors.
     */
    private String xmlModeMaster = "SPI Master";
    private String xmlClockPolarity = "SPI";

    /**
     * Text put back into the divider field when the verifier rejects input; it is 0 until
     * displayCurrentInitializerSettings stores spiBaud here.
     */
    private String lastClockDivider = "0";

    /**
     * Refreshes the widgets from one initializer. spiMaster, spiMode, spiEnable and spiFreqValue
     * are read on every call, and spiDataSample in the master layout, so null in any of them
     * throws. A null spiBufOverwrite hides that option instead.
     */
    public void displayCurrentInitializerSettings(int selectedInitializer,
                                                  String spiMaster,
                                                  String spiEnable,
                                                  String spiMode,
                                                  String spiDataSample,
                                                  String spiClkPol,
                                                  String spiClkEdge,
                                                  String spiBufOverwrite,
                                                  String spiBaud,
                                                  String spiFreqValue) {
    super.setSelectedInitializer( selectedInitializer );
    interruptEnable.setVisible(false);
    // Saved before anything else, so the divider verifier restores this initializer's baud text
    // rather than an older one.
    lastClockDivider = spiBaud;
    // The pattern groups thousands and drops decimals: 4000000 becomes 4,000,000 with the default
    // locale's separator, and 1234.6 rounds to 1,235. Parsing happens before the layout branch, so
    // a non-numeric spiFreqValue throws even for the non-master layout, after the three lines
    // above have already run.
    DecimalFormat formatter = new DecimalFormat("#,###");
    String spiFreq = formatter.format(Double.parseDouble(spiFreqValue));

    // Compared without regard to case against the master constant from Msspv6DefaultMode; any
    // other value takes the second layout.
    if (spiMaster.equalsIgnoreCase (Msspv6DefaultMode.MSSP_SPI_MODE_MASTER))
    {
        jLabel6.setVisible(true);
        jPanel2.setVisible(true);
        
        jLabel3.setEnabled(true);
        jLabel7.setVisible(false);
        enableChipSelect.setVisible(false);

        // The selected mode text also picks one of the three divider cases below by substring.
        modeCmbBx.setSelectedItem(spiMode);

        jLabel2.setVisible(false);
        bufferOverwrite.setVisible(false);
        // Divider cases: BRG_Value enables the divider field and shows the frequency; TMR disables
        // the field and hides the frequency; any other mode disables the field but still shows the
        // frequency. A mode containing both substrings takes the BRG_Value case, since it is
        // tested first.
        if (spiMode.contains("BRG_Value"))
        {
            Clockdivider.setEnabled(true);
            jLabel18.setEnabled(true);
            ClockdividerTextField.setEnabled(true);
            jLabel19.setEnabled(true);
            // Only this case writes spiBaud into the field; in the other cases the field keeps its
            // earlier text.
            ClockdividerTextField.setText(spiBaud);
            SPIClockLabel.setVisible(true);
            jLabel17.setVisible(true);
            jLabel17.setText(spiFreq + " Hz");
        }
        else if (spiMode.contains("TMR"))
        {
            Clockdivider.setEnabled(false);
            jLabel18.setEnabled(false);
            ClockdividerTextField.setEnabled(false);
            jLabel19.setEnabled(false);
            jLabel17.setVisible(false);
            SPIClockLabel.setVisible(false);
        }
        else
        {
            Clockdivider.setEnabled(false);
            jLabel18.setEnabled(false);
            ClockdividerTextField.setEnabled(false);
            jLabel19.setEnabled(false);
            // This makes jLabel17 visible again in case an earlier TMR selection hid it.
            SPIClockLabel.setVisible(true);
            jLabel17.setVisible(true);
            jLabel17.setText(spiFreq + " Hz");
        }
        jLabel3.setVisible(true);
        dataSampleMiddle.setVisible(true);
        dataSampleEnd.setVisible(true);
        // Only the exact text Sample At End selects End, and any other value selects Middle. Both
        // radios share buttonGroup1, so selecting one clears the other.
        if (spiDataSample.equals ("Sample At End"))
        {
            dataSampleEnd.setSelected(true);
        }
        else
        {
            dataSampleMiddle.setSelected(true);
        }

    }
    else
    {
        // Non-master layout: the clock panel and sample point are hidden and chip select is shown.
        jLabel6.setVisible(false);
        jPanel2.setVisible(false);
        jLabel3.setEnabled(false);
        jLabel7.setVisible(true);
        enableChipSelect.setVisible(true);
        // Buffer overwrite is shown only when a value for it was supplied.
        if (spiBufOverwrite != null)
        {
            bufferOverwrite.setVisible(true);
            jLabel2.setVisible(true);
        }
        else
        {
            bufferOverwrite.setVisible(false);
            jLabel2.setVisible(false);
        }
        // Matched without regard to case against the same text enableChipSelectActionPerformed
        // sends when the box is checked.
        if (spiMode.equalsIgnoreCase("SCKx_nSSxenabled"))
        {
            enableChipSelect.setSelected(true);
        }
        else
        {
            enableChipSelect.setSelected(false);
        }
        jPanel2.setVisible(false);
        jLabel3.setVisible(false);
        dataSampleMiddle.setVisible(false);
        dataSampleEnd.setVisible(false);
    }

    // Only the exact text enabled checks the box; any other value clears it.
    if (spiEnable.equals ("enabled"))
    {
        enableSPI.setSelected(true);
    }
    else
    {
        enableSPI.setSelected(false);
    }

    // When spiBufOverwrite is null, the box keeps its earlier checked state, but both layouts hide
    // it in that case.
    if (spiBufOverwrite != null)
    {
        if (spiBufOverwrite.equals ("enabled"))
        {
            bufferOverwrite.setSelected(true);
        }
        else
        {
            bufferOverwrite.setSelected(false);
        }
    }

    // Both selections go through the item listeners. The listeners update the polarity and
    // edge values and the mode label.
    clockEdgeCmbBx.setSelectedItem(spiClkEdge);

    clockPolarityCmbBx.setSelectedItem(spiClkPol);
    }

    @Override
    protected void cleanUp()
    {
        // Superclass clean-up runs first; then every child component is removed from this
        // container.
        super.cleanUp();
        removeAll();
    }
  
   
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

    // Every widget is created before any is configured, so the listener and layout code below can
    // refer to any of them.
    buttonGroup1 = new javax.swing.ButtonGroup();
    settings = new javax.swing.JPanel();
    enableSPI = new javax.swing.JCheckBox();
    jLabel3 = new javax.swing.JLabel();
    bufferOverwrite = new javax.swing.JCheckBox();
    jPanel1 = new javax.swing.JPanel();
    jLabel5 = new javax.swing.JLabel();
    jLabel4 = new javax.swing.JLabel();
    clockEdgeCmbBx = new com.microchip.mplab.modules.pcg.core.ui.WideComboBox();
    clockPolarityCmbBx = new com.microchip.mplab.modules.pcg.core.ui.WideComboBox();
    jLabel11 = new javax.swing.JLabel();
    spiMode = new javax.swing.JLabel();
    enableChipSelect = new javax.swing.JCheckBox();
    jLabel1 = new javax.swing.JLabel();
    jLabel2 = new javax.swing.JLabel();
    jLabel7 = new javax.swing.JLabel();
    jPanel2 = new javax.swing.JPanel();
    SPIClockLabel = new javax.swing.JLabel();
    jLabel17 = new javax.swing.JLabel();
    Clockdivider = new javax.swing.JLabel();
    jLabel18 = new javax.swing.JLabel();
    ClockdividerTextField = new javax.swing.JTextField();
    jLabel19 = new javax.swing.JLabel();
    jLabel6 = new javax.swing.JLabel();
    modeCmbBx = new com.microchip.mplab.modules.pcg.core.ui.WideComboBox();
    dataSampleMiddle = new javax.swing.JRadioButton();
    dataSampleEnd = new javax.swing.JRadioButton();
    interruptEnable = new javax.swing.JCheckBox();

    // The matte border has a top width of 0, so the panel gets black lines on its left, bottom and
    // right sides only.
    settings.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 1, 1, 1, new java.awt.Color(0, 0, 0)));
    settings.setMaximumSize(new java.awt.Dimension(370, 376));

    enableSPI.setBorder(null);
    enableSPI.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
    enableSPI.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            enableSPIActionPerformed(evt);
        }
    });

    jLabel3.setText("Input Data Sampled at");

    bufferOverwrite.setBorder(null);
    bufferOverwrite.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
    bufferOverwrite.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            bufferOverwriteActionPerformed(evt);
        }
    });

    jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder("SPI Mode"));

    jLabel5.setText("Clock Polarity");

    jLabel4.setText("Clock Edge");

    // Both SPI mode combo boxes report through item listeners, which update the clock fields,
    // refresh the mode label and pass the new value on.
    clockEdgeCmbBx.addItemListener(new java.awt.event.ItemListener() {
        public void itemStateChanged(java.awt.event.ItemEvent evt) {
            clockEdgeCmbBxItemStateChanged(evt);
        }
    });

    clockPolarityCmbBx.addItemListener(new java.awt.event.ItemListener() {
        public void itemStateChanged(java.awt.event.ItemEvent evt) {
            clockPolarityCmbBxItemStateChanged(evt);
        }
    });

    jLabel11.setText("SPI Mode");

    // The constructor's displayMSSPSPIMode call replaces this start text with 1, because edge and
    // polarity both start at 0.
    spiMode.setText("0");

    javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
    jPanel1.setLayout(jPanel1Layout);
    // The polarity row sits above the edge and mode rows, and those two rows share one column for
    // the edge box and the mode label.
    jPanel1Layout.setHorizontalGroup(
        jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(jPanel1Layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(jPanel1Layout.createSequentialGroup()
        .addComponent(jLabel5)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 77, Short.MAX_VALUE)
        .addComponent(clockPolarityCmbBx, javax.swing.GroupLayout.PREFERRED_SIZE, 145, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addComponent(jLabel4)
        .addComponent(jLabel11))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addComponent(spiMode, javax.swing.GroupLayout.PREFERRED_SIZE, 127, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addComponent(clockEdgeCmbBx, javax.swing.GroupLayout.PREFERRED_SIZE, 145, javax.swing.GroupLayout.PREFERRED_SIZE))))
        .addGap(52, 52, 52))
    );
    jPanel1Layout.setVerticalGroup(
        jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(jPanel1Layout.createSequentialGroup()
        .addGap(10, 10, 10)
        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
        .addComponent(jLabel5)
        .addComponent(clockPolarityCmbBx, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addGap(10, 10, 10)
        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
        .addComponent(jLabel4)
        .addComponent(clockEdgeCmbBx, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addGap(10, 10, 10)
        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
        .addComponent(jLabel11)
        .addComponent(spiMode))
        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );

    enableChipSelect.setBorder(null);
    enableChipSelect.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
    enableChipSelect.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            enableChipSelectActionPerformed(evt);
        }
    });

    jLabel1.setText("Enable MSSP SPI");

    jLabel2.setText("Enable Buffer Overwrite");

    jLabel7.setText("Enable Chip Select");

    jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder("SPI Clock"));

    SPIClockLabel.setText("SPI Clock");

    jLabel17.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
    jLabel17.setText("Hz");
    jLabel17.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);

    Clockdivider.setText("Clock Divider");

    jLabel18.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    // This label and jLabel19 frame the divider field with the range 0x0 to 0x80, the same 0 to
    // 128 that the verifier enforces.
    jLabel18.setText("0x0\u2264");
    jLabel18.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);

    ClockdividerTextField.setHorizontalAlignment(javax.swing.JTextField.CENTER);
    ClockdividerTextField.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            ClockdividerTextFieldActionPerformed(evt);
        }
    });

    jLabel19.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
    jLabel19.setText("\u2264 0x80");
    jLabel19.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);

    jLabel6.setText("Clock Source");

    // Placeholder items, replaced in the constructor by a model backed by the mode Setting.
    modeCmbBx.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "FOSC/2", "FOSC/8", "FOSC/32", "CK_ADD" }));
    // The clock source box has two listeners: an item listener that sends SSPM and an action
    // listener whose body is empty.
    modeCmbBx.addItemListener(new java.awt.event.ItemListener() {
        public void itemStateChanged(java.awt.event.ItemEvent evt) {
            modeCmbBxItemStateChanged(evt);
        }
    });
    modeCmbBx.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            modeCmbBxActionPerformed(evt);
        }
    });

    // jPanel2 rows from top: clock source, divider field between its two range labels, then the
    // SPI clock frequency.
    javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
    jPanel2.setLayout(jPanel2Layout);
    jPanel2Layout.setHorizontalGroup(
        jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(jPanel2Layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
        .addGap(0, 0, Short.MAX_VALUE)
        .addComponent(jLabel18))
        .addGroup(jPanel2Layout.createSequentialGroup()
        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addComponent(jLabel6)
        .addComponent(Clockdivider)
        .addComponent(SPIClockLabel))
        .addGap(0, 67, Short.MAX_VALUE)))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(jPanel2Layout.createSequentialGroup()
        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
        .addComponent(ClockdividerTextField)
        .addComponent(modeCmbBx, javax.swing.GroupLayout.DEFAULT_SIZE, 144, Short.MAX_VALUE))
        .addGap(14, 14, 14)
        .addComponent(jLabel19))
        .addComponent(jLabel17))
        .addContainerGap())
    );
    jPanel2Layout.setVerticalGroup(
        jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
        .addGap(10, 10, 10)
        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
        .addComponent(jLabel6)
        .addComponent(modeCmbBx, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addGap(10, 10, 10)
        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
        .addComponent(ClockdividerTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addComponent(jLabel18)
        .addComponent(Clockdivider)
        .addComponent(jLabel19))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 10, Short.MAX_VALUE)
        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
        .addComponent(jLabel17)
        .addComponent(SPIClockLabel))
        .addGap(10, 10, 10))
    );

    // The two sample point radios are grouped, so only one can be selected at a time.
    buttonGroup1.add(dataSampleMiddle);
    dataSampleMiddle.setText("Middle");
    dataSampleMiddle.setBorder(null);
    dataSampleMiddle.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            dataSampleMiddleActionPerformed(evt);
        }
    });

    buttonGroup1.add(dataSampleEnd);
    dataSampleEnd.setText("End");
    dataSampleEnd.setBorder(null);
    dataSampleEnd.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            dataSampleEndActionPerformed(evt);
        }
    });

    // Rows of the settings panel from top: enable SPI, clock panel, SPI mode panel, sample point,
    // buffer overwrite, chip select.
    javax.swing.GroupLayout settingsLayout = new javax.swing.GroupLayout(settings);
    settings.setLayout(settingsLayout);
    settingsLayout.setHorizontalGroup(
        settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(settingsLayout.createSequentialGroup()
        .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(settingsLayout.createSequentialGroup()
        .addGap(10, 10, 10)
        .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addComponent(jLabel3)
        .addComponent(jLabel1))
        .addGap(47, 47, 47)
        .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(settingsLayout.createSequentialGroup()
        .addComponent(dataSampleMiddle)
        .addGap(51, 51, 51)
        .addComponent(dataSampleEnd))
        .addComponent(enableSPI)))
        .addGroup(settingsLayout.createSequentialGroup()
        .addContainerGap()
        .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
        .addGroup(settingsLayout.createSequentialGroup()
        .addContainerGap()
        .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addComponent(jLabel7)
        .addComponent(jLabel2))
        .addGap(39, 39, 39)
        .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addComponent(bufferOverwrite)
        .addComponent(enableChipSelect))))
        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
    settingsLayout.setVerticalGroup(
        settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(settingsLayout.createSequentialGroup()
        .addGap(10, 10, 10)
        .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
        .addComponent(jLabel1)
        .addComponent(enableSPI))
        .addGap(10, 10, 10)
        .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addGap(10, 10, 10)
        .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addGap(10, 10, 10)
        .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
        .addComponent(jLabel3)
        .addComponent(dataSampleMiddle)
        .addComponent(dataSampleEnd))
        .addGap(10, 10, 10)
        .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
        .addComponent(jLabel2)
        .addComponent(bufferOverwrite))
        .addGap(10, 10, 10)
        .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
        .addComponent(jLabel7)
        .addComponent(enableChipSelect))
        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );

    // The interrupt checkbox sits outside the settings panel, below it in the top-level layout.
    interruptEnable.setText("Enable MSSP SPI Interrupt");
    interruptEnable.setBorder(null);
    interruptEnable.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
    interruptEnable.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            interruptEnableActionPerformed(evt);
        }
    });

    // The top-level layout is installed on the container returned by getIt(); the settings panel
    // comes first and the interrupt checkbox under it.
    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getIt());
    getIt().setLayout(layout);
    layout.setHorizontalGroup(
        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
        .addGap(10, 10, 10)
        .addComponent(interruptEnable)
        .addContainerGap(451, Short.MAX_VALUE))
        .addComponent(settings, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
    );
    layout.setVerticalGroup(
        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
        .addComponent(settings, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(interruptEnable)
        .addGap(0, 0, Short.MAX_VALUE))
    );
    }

    /**
     * Sends SSPEN as enabled or disabled, based on the checkbox state after the click.
     */
    private void enableSPIActionPerformed(java.awt.event.ActionEvent evt)
    {
        if (enableSPI.isSelected())
        {
           fireViewerEvent("setting", "SSPEN", "enabled");            
        }
        else fireViewerEvent("setting", "SSPEN", "disabled");            
    }

    /**
     * Sends BOEN as enabled or disabled, based on the checkbox state after the click.
     */
    private void bufferOverwriteActionPerformed(java.awt.event.ActionEvent evt)
    {
        if (bufferOverwrite.isSelected())
        {
           fireViewerEvent("setting", "BOEN", "enabled");            
        }
        else fireViewerEvent("setting", "BOEN", "disabled");            
    }

    /**
     * Runs for each item event, so one change of selection can call fireViewerEvent twice, once
     * for the deselect and once for the select event; both calls send the item selected at that
     * moment.
     */
    private void modeCmbBxItemStateChanged(java.awt.event.ItemEvent evt)
    {
        {
            fireViewerEvent("setting", "SSPM", modeCmbBx.getSelectedItem());            
        }    
    }

    private void clockEdgeCmbBxItemStateChanged(java.awt.event.ItemEvent evt)
    {
        // Only indexes 0 and 1 are handled; any other index, such as -1 when nothing is selected,
        // leaves clockEdge and the label unchanged and sends nothing.
        switch (clockEdgeCmbBx.getSelectedIndex())
        {
        case 0:
            { 
                // The value is updated before the label refresh, because displayMSSPSPIMode
                // reads it.
                clockEdge = 0;
                displayMSSPSPIMode();
                // The item text is sent, not its index.
                fireViewerEvent("setting", "CKE", clockEdgeCmbBx.getSelectedItem());
            }
            break;
        case 1:
            { 
                clockEdge = 1;
                displayMSSPSPIMode();
                fireViewerEvent("setting", "CKE", clockEdgeCmbBx.getSelectedItem());
            }
            break;
        }
        
    }

    private void clockPolarityCmbBxItemStateChanged(java.awt.event.ItemEvent evt)
    {
        // Only indexes 0 and 1 are handled; any other index leaves clockPolarity and the label
        // unchanged and sends nothing.
        switch (clockPolarityCmbBx.getSelectedIndex())
        {
        case 0:
            { 
                // The value is updated before the label refresh, because displayMSSPSPIMode
                // reads it.
                clockPolarity = 0;
                displayMSSPSPIMode();
                fireViewerEvent("setting", "CKP", clockPolarityCmbBx.getSelectedItem());
            }
            break;
        case 1:
            { 
                clockPolarity = 1;
                displayMSSPSPIMode();
                fireViewerEvent("setting", "CKP", clockPolarityCmbBx.getSelectedItem());
            }
            break;
        }      
    }

    private void modeCmbBxActionPerformed(java.awt.event.ActionEvent evt)
    {
    }

    /**
     * Chip select writes to SSPM, the same key the clock source box uses, choosing
     * SCKx_nSSxenabled or SCKx_nSSxdisabled.
     */
    private void enableChipSelectActionPerformed(java.awt.event.ActionEvent evt)
    {
        if (enableChipSelect.isSelected())
        {
           fireViewerEvent("setting", "SSPM", "SCKx_nSSxenabled");
        }
        else fireViewerEvent("setting", "SSPM", "SCKx_nSSxdisabled");       
    }

    /**
     * Pressing Enter runs the same verifier that Swing calls on focus change, so a value is
     * checked and passed on without leaving the field; the returned flag is ignored.
     */
    private void ClockdividerTextFieldActionPerformed(java.awt.event.ActionEvent evt)
    {
        ClockdividerTextField.getInputVerifier().verify(ClockdividerTextField);
    }

    /**
     * The SMP strings sent here are the same ones displayCurrentInitializerSettings compares when
     * it restores the sample point.
     */
    private void dataSampleMiddleActionPerformed(java.awt.event.ActionEvent evt)
    {
        fireViewerEvent("setting", "SMP", "Sample At Middle");
    }

    private void dataSampleEndActionPerformed(java.awt.event.ActionEvent evt)
    {
        fireViewerEvent("setting", "SMP", "Sample At End");
    }

    /**
     * Sends SSPI as enabled or disabled, based on the checkbox state after the click.
     */
    private void interruptEnableActionPerformed(java.awt.event.ActionEvent evt)
    {
        if (interruptEnable.isSelected())
        {
           fireViewerEvent("setting", "SSPI", "enabled");
        }
        else fireViewerEvent("setting", "SSPI", "disabled"); 
    }

    /**
     * Sets the interrupt checkbox from other code in the package, with stopFire raised only for
     * the setSelected call and lowered straight after.
     */
    void setMSSPSPIIE(boolean b)
    {
        stopFire = true;
        interruptEnable.setSelected(b);
        stopFire = false;
    }

    
    /**
     * Widget references, assigned only in initComponents.
     */
    private javax.swing.JLabel Clockdivider;
    private javax.swing.JTextField ClockdividerTextField;
    private javax.swing.JLabel SPIClockLabel;
    private javax.swing.JCheckBox bufferOverwrite;
    private javax.swing.ButtonGroup buttonGroup1;
    private com.microchip.mplab.modules.pcg.core.ui.WideComboBox clockEdgeCmbBx;
    private com.microchip.mplab.modules.pcg.core.ui.WideComboBox clockPolarityCmbBx;
    private javax.swing.JRadioButton dataSampleEnd;
    private javax.swing.JRadioButton dataSampleMiddle;
    private javax.swing.JCheckBox enableChipSelect;
    private javax.swing.JCheckBox enableSPI;
    private javax.swing.JCheckBox interruptEnable;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel17;
    private javax.swing.JLabel jLabel18;
    private javax.swing.JLabel jLabel19;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private com.microchip.mplab.modules.pcg.core.ui.WideComboBox modeCmbBx;
    private javax.swing.JPanel settings;
    private javax.swing.JLabel spiMode;

}
