/*
 * Drives the four modes that the tests open ("SPI Master", "SPI Slave", "I2C Master" and "I2C
 * Slave") through a HostExample. Each test clicks and types into the viewer's widgets through
 * Widgets, then checks the selected initializer's options, pins, alerts, interrupts, requested
 * modules or files on disk. Every host made by open is recorded so that closeAll can clean up its
 * mode. All hosts of a test read and write one properties file in the test's temporary directory,
 * which lets a later open reload what an earlier one saved. The expected frequency texts assume
 * the 16 MHz clock that closeAll restores, and because option reads the selected initializer, the
 * order of Add and bar selections decides what each assertion looks at.
 */
package garvara;

import static garvara.Widgets.button;
import static garvara.Widgets.enter;
import static garvara.Widgets.field;
import static garvara.Widgets.own;
import static garvara.Widgets.shows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;

import example.HostExample;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job of JOBS.md, each started as the example starts the plug-in. */
class JobsTest {

    /**
     * JUnit injects a new directory for each test method, so saved properties and generated files
     * from one test are never seen by another.
     */
    @TempDir
    Path dir;

    /**
     * Every host a test opens, in order; this includes hosts the test already cleaned up itself,
     * so their mode's cleanUp runs a second time in closeAll.
     */
    private final List<HostExample> opened = new ArrayList<>();

    private HostExample open(String mode) throws IOException {
        // All hosts of one test share mssp1.properties in the temporary directory, so a host
        // opened after another pressed Save starts from that saved configuration.
        HostExample host = new HostExample(mode, dir.resolve("mssp1.properties").toFile());
        opened.add(host);
        return host;
    }

    @AfterEach
    void closeAll() {
        // JUnit runs this after each test, failed or not, so every opened mode gets cleanUp even
        // when an assertion stopped the test early.
        opened.forEach(host -> host.mode.cleanUp());
        // Puts the manager's clock back to the 16 MHz that the expected texts assume (FOSC/2 gives
        // 16,000,000 / 2 = 8,000,000 Hz); clockChangeIsFollowed and cleanUpReleasesEverything
        // change it during the test.
        PCGManager.getManager().setPeripheralClockFrequency(16_000_000L);
    }

    private static DefaultModuleModel model(HostExample host) {
        // The tests expect every mode's data model to be a DefaultModuleModel; any other model
        // type fails here with a ClassCastException.
        return (DefaultModuleModel) host.mode.getDataModel();
    }

    private static String option(HostExample host, String setting) {
        // Reads the initializer that is selected at the moment, so after Add it reads the new
        // initializer and after a bar selection it reads the chosen one.
        return model(host).getSelectedInitializer().getOption(setting);
    }

    private static List<String> names(HostExample host) {
        List<String> names = new ArrayList<>();
        // Names in the model's list order, which the tests compare with the items of the
        // initializer bar.
        model(host).getInitializers().forEach(initializer -> names.add(initializer.getName()));
        return names;
    }

    @Test
    void openSpiMaster() throws IOException {
        HostExample host = open("SPI Master");
        ModeContainer viewer = host.mode.getViewer();
        // A freshly opened mode has one initializer, named Initialize.
        assertEquals("Initialize", model(host).getInitializers().get(0).getName());
        assertEquals(1, model(host).getInitializers().size());
        assertTrue(shows(viewer, "Clock Source"));
        assertTrue(shows(viewer, "8,000,000 Hz"));
        assertTrue(shows(viewer, "SPI Mode"));
        assertTrue(shows(viewer, "Input Data Sampled at"));
        // Map.of equality requires exactly these four alerts, ids 0 to 3 for SCK, SDI, SDO and SS,
        // because no pin has been allocated yet.
        assertEquals(Map.of(0, "The SCK pin is not allocated to this module", 1, "The SDI pin is not allocated to this module",
                2, "The SDO pin is not allocated to this module", 3, "The SS pin is not allocated to this module"), host.mode.getAlerts());
    }

    @Test
    void openSpiSlaveTogglesChipSelect() throws Exception {
        HostExample host = open("SPI Slave");
        // Chip select starts off, and the initializer added by the next click starts off as well;
        // two clicks of the checkbox then turn SSPM on and off again.
        assertEquals("SCKx_nSSxdisabled", option(host, "SSPM"));
        button(host.mode.getViewer(), "Add").doClick();
        assertEquals("SCKx_nSSxdisabled", option(host, "SSPM"));
        AbstractButton chipSelect = own(host.mode.getViewer(), "enableChipSelect");
        chipSelect.doClick();
        assertEquals("SCKx_nSSxenabled", option(host, "SSPM"));
        chipSelect.doClick();
        assertEquals("SCKx_nSSxdisabled", option(host, "SSPM"));
    }

    @Test
    void openI2cMasterTakesItsPins() throws Exception {
        HostExample host = open("I2C Master");
        // Opening I2C Master already allocates RC3 and RC4 as bidirectional pins with custom
        // names, and the pin grid shows SCL1 as selected.
        assertEquals("RC3 SCL1, custom name SCL1, bidirectional, digital", host.pinUsedFor("SCL1").toString());
        assertEquals("RC4 SDA1, custom name SDA1, bidirectional, digital", host.pinUsedFor("SDA1").toString());
        assertTrue(button(host.panel, "SCL1").isSelected());
        // Default divider 0x3: the expected 2,000,000 Hz matches 16,000,000 / (2 × (3 + 1)).
        assertTrue(shows(host.mode.getViewer(), "2,000,000 Hz"));
        assertEquals("0x3", ((JTextField) own(host.mode.getViewer(), "ClockDividerTextField")).getText());
        assertTrue(host.mode.getInterruptList().containsKey("SSPI"));
    }

    @Test
    void openI2cSlaveShowsSevenBitLimits() throws Exception {
        HostExample host = open("I2C Slave");
        ModeContainer viewer = host.mode.getViewer();
        // 7-bit addressing is the default, and the labels give its limits: address 0x0 to 0x7f,
        // mask up to 0xf7.
        assertEquals("7 Bit", ((JComboBox<?>) own(viewer, "SlaveModeCmbBx")).getSelectedItem());
        assertEquals("0x0", ((JTextField) own(viewer, "I2CSlaveAddressTextField")).getText());
        assertEquals("0x0", ((JTextField) own(viewer, "I2CSlaveAddressMaskTextField")).getText());
        assertEquals("0x0 \u2264", Widgets.<JLabel>own(viewer, "SlaveAddressMinjLabel").getText());
        assertEquals("\u2264 0x7f", Widgets.<JLabel>own(viewer, "SlaveAddressMaxjLabel").getText());
        assertEquals("\u2264 0xf7", Widgets.<JLabel>own(viewer, "SlaveAddressMaskMaxjLabel").getText());
        // Both I2C pins are taken for the slave as well.
        assertTrue(host.pinUsedFor("SCL1") != null && host.pinUsedFor("SDA1") != null);
        assertTrue(host.mode.getInterruptList().containsKey("SSPI"));
    }

    @Test
    void pinGridAllocatesAndFreesPins() throws IOException {
        HostExample spi = open("SPI Master");
        // Each pin button toggles: the first click allocates the pin and clears its alert (id 0
        // for SCK), and the second click frees it and restores the alert.
        button(spi.panel, "SCK1").doClick();
        assertNull(spi.mode.getAlerts().get(0));
        // The SPI master gets SCK and SDO as outputs and SDI as an input; the SPI pins carry no
        // custom name, unlike the I2C pins.
        assertEquals("RC3 SCK1, custom name null, output, digital", spi.pinUsedFor("SCK1").toString());
        button(spi.panel, "SDI1").doClick();
        assertEquals("RC4 SDI1, custom name null, input, digital", spi.pinUsedFor("SDI1").toString());
        button(spi.panel, "SDO1").doClick();
        assertEquals("RC5 SDO1, custom name null, output, digital", spi.pinUsedFor("SDO1").toString());
        button(spi.panel, "SCK1").doClick();
        assertNull(spi.pinUsedFor("SCK1"));
        assertEquals("The SCK pin is not allocated to this module", spi.mode.getAlerts().get(0));
        // A pin requested directly through the manager for the same module must still be allocated
        // after the mode's cleanUp; the assertion below fails if cleanUp frees that pin too.
        PCGManager.getManager().requestPin("SCL1", spi.module);
        spi.mode.cleanUp();
        assertTrue(spi.pinUsedFor("SCL1") != null);

        HostExample slave = open("SPI Slave");
        button(slave.panel, "SCK1").doClick();
        // In slave mode SCK is an input, where the master has it as an output.
        assertEquals("RC3 SCK1, custom name null, input, digital", slave.pinUsedFor("SCK1").toString());
        slave.mode.cleanUp();

        HostExample i2c = open("I2C Master");
        // The custom name is cleared before SCL1 is freed and taken again, so the later check
        // shows that reallocating sets the name SCL1 anew.
        i2c.pinUsedFor("SCL1").setCustomName(null);
        button(i2c.panel, "SCL1").doClick();
        assertEquals("The SCL pin is not allocated to this module", i2c.mode.getAlerts().get(0));
        button(i2c.panel, "SCL1").doClick();
        assertNull(i2c.mode.getAlerts().get(0));
        assertEquals("RC3 SCL1, custom name SCL1, bidirectional, digital", i2c.pinUsedFor("SCL1").toString());
        button(i2c.panel, "SDA1").doClick();
        // The same check as for SPI, here with SDI1 requested for the I2C module.
        PCGManager.getManager().requestPin("SDI1", i2c.module);
        i2c.mode.cleanUp();
        assertTrue(i2c.pinUsedFor("SDI1") != null);
    }

    @Test
    void spiSettingsChangeTheInitializer() throws Exception {
        HostExample host = open("SPI Master");
        ModeContainer viewer = host.mode.getViewer();
        JComboBox<?> source = own(viewer, "modeCmbBx");
        // FOSC/32 at 16 MHz: 16,000,000 / 32 = 500,000 Hz.
        source.setSelectedItem("FOSC/32");
        assertTrue(shows(viewer, "500,000 Hz"));
        source.setSelectedItem("FOSC/(2 * (BRG_Value_SPI + 1))");
        // For SPI the field is named ClockdividerTextField, with a lower-case d, unlike the I2C
        // ClockDividerTextField; own looks up the exact declared name.
        JTextField divider = own(viewer, "ClockdividerTextField");
        assertTrue(divider.isEnabled());
        // 0x1F = 31: 16,000,000 / (2 × (31 + 1)) = 250,000 Hz, and SSPADD holds the decimal 31.
        enter(divider, "0x1F");
        assertTrue(shows(viewer, "250,000 Hz"));
        assertEquals("31", option(host, "SSPADD"));
        // A decimal entry is accepted too and is redisplayed as lower-case hex.
        enter(divider, "31");
        assertEquals("0x1f", divider.getText());
        // A refused entry leaves both the field text and SSPADD at the last accepted value.
        for (String refused : new String[] {"200", "abc"}) {
            enter(divider, refused);
            assertEquals("0x1f", divider.getText());
            assertEquals("31", option(host, "SSPADD"));
        }
        source.setSelectedItem("TMR2 output/2");
        // Choosing the timer as clock source requests TMR2. Going back to the divider shows
        // 250,000 Hz again, so the divider value survived the switch, and FOSC/2 then releases
        // TMR2.
        assertTrue(host.mode.getRequestedModules().contains("TMR2"));
        source.setSelectedItem("FOSC/(2 * (BRG_Value_SPI + 1))");
        assertTrue(shows(viewer, "250,000 Hz"));
        source.setSelectedItem("FOSC/2");
        assertFalse(host.mode.getRequestedModules().contains("TMR2"));

        JComboBox<?> polarity = own(viewer, "clockPolarityCmbBx");
        polarity.setSelectedItem("Idle:High, Active:Low");
        assertEquals("Idle:High, Active:Low", option(host, "CKP"));
        polarity.setSelectedItem("Idle:Low, Active:High");
        ((JComboBox<?>) own(viewer, "clockEdgeCmbBx")).setSelectedItem("Active to Idle");
        assertEquals("Active to Idle", option(host, "CKE"));
        // An idle-low clock with the edge Active to Idle is shown as SPI mode 0.
        assertEquals("0", ((JLabel) own(viewer, "spiMode")).getText());
        ((AbstractButton) own(viewer, "enableSPI")).doClick();
        assertEquals("enabled", option(host, "SSPEN"));
        // The End button sets the sample point option SMP.
        button(viewer, "End").doClick();
        assertEquals("Sample At End", option(host, "SMP"));

        // Buffer overwrite is also offered by SPI Slave, where it sets BOEN.
        HostExample slave = open("SPI Slave");
        ((AbstractButton) own(slave.mode.getViewer(), "bufferOverwrite")).doClick();
        assertEquals("enabled", option(slave, "BOEN"));
    }

    @Test
    void timerStaysRequestedWhileAnotherInitializerUsesIt() throws Exception {
        HostExample host = open("SPI Master");
        ModeContainer viewer = host.mode.getViewer();
        ((JComboBox<?>) own(viewer, "modeCmbBx")).setSelectedItem("TMR2 output/2");
        // Initializer 0, selected before this Add, uses TMR2. The new initializer 1 takes TMR2 and
        // then switches to FOSC/8, yet TMR2 must stay requested because initializer 0 still needs
        // it.
        button(viewer, "Add").doClick();
        ((JComboBox<?>) own(viewer, "modeCmbBx")).setSelectedItem("TMR2 output/2");
        ((JComboBox<?>) own(viewer, "modeCmbBx")).setSelectedItem("FOSC/8");
        assertTrue(host.mode.getRequestedModules().contains("TMR2"));
        // The first combo box in the viewer's tree is the initializer bar's
        // (initializersAreAddedSelectedRenamedAndRemoved checks this). Selecting initializer 0 and
        // moving it off TMR2 leaves no user, so TMR2 must be released.
        Widgets.all(viewer, JComboBox.class).get(0).setSelectedIndex(0);
        ((JComboBox<?>) own(viewer, "modeCmbBx")).setSelectedItem("FOSC/8");
        assertFalse(host.mode.getRequestedModules().contains("TMR2"));
    }

    @Test
    void i2cMasterSettingsChangeTheInitializer() throws Exception {
        HostExample host = open("I2C Master");
        ModeContainer viewer = host.mode.getViewer();
        JTextField divider = own(viewer, "ClockDividerTextField");
        for (String typed : new String[] {"0x27", "39"}) {
            enter(divider, "0x3");
            enter(divider, typed);
            assertTrue(shows(viewer, "200,000 Hz"));
            assertEquals("0x27", divider.getText());
            assertEquals("39", option(host, "SSPADD"));
        }
        for (String refused : new String[] {"zz", "2", "0x100"}) {
            enter(divider, refused);
            assertEquals("0x27", divider.getText());
            assertEquals("39", option(host, "SSPADD"));
        }
        ((AbstractButton) own(viewer, "enableI2C")).doClick();
        assertEquals("disabled", option(host, "SSPEN"));
        ((AbstractButton) own(viewer, "enableSlewRate")).doClick();
        assertEquals("Standard Speed", option(host, "SMP"));
        ((JComboBox<?>) own(viewer, "dataHoldCmbBx")).setSelectedItem("300 ns");
        assertEquals("300 ns", option(host, "SDAHT"));
    }

    @Test
    void i2cSlaveAddressesKeepTheirLimits() throws Exception {
        HostExample host = open("I2C Slave");
        ModeContainer viewer = host.mode.getViewer();
        JTextField address = own(viewer, "I2CSlaveAddressTextField");
        JTextField mask = own(viewer, "I2CSlaveAddressMaskTextField");
        for (String typed : new String[] {"1A", "0x1A"}) {
            enter(address, "0x0");
            enter(address, typed);
            assertEquals("0x1A", address.getText());
            assertEquals("26", option(host, "SSPADD"));
        }
        for (String refused : new String[] {"0x80", "xyz"}) {
            enter(address, refused);
            assertEquals("0x1A", address.getText());
        }
        enter(mask, "0xF7");
        enter(mask, "0xF8");
        assertEquals("0xF7", mask.getText());
        assertEquals("247", option(host, "AMSK"));

        JComboBox<?> width = own(viewer, "SlaveModeCmbBx");
        width.setSelectedItem("10 Bit");
        assertEquals("\u2264 0x3ff", ((JLabel) own(viewer, "SlaveAddressMaxjLabel")).getText());
        assertEquals("\u2264 0xff", ((JLabel) own(viewer, "SlaveAddressMaskMaxjLabel")).getText());
        enter(address, "0x200");
        assertEquals("512", option(host, "SSPADD"));
        width.setSelectedItem("7 Bit");
        assertEquals("0x7f", address.getText());
        assertEquals("127", option(host, "SSPADD"));
        assertEquals("\u2264 0x7f", ((JLabel) own(viewer, "SlaveAddressMaxjLabel")).getText());

        ((AbstractButton) own(viewer, "enableClockStretch")).doClick();
        assertEquals("enabled", option(host, "SEN"));
        ((AbstractButton) own(viewer, "bufferOverwrite")).doClick();
        assertEquals("enabled", option(host, "BOEN"));
        ((AbstractButton) own(viewer, "enableSlewRate")).doClick();
        assertEquals("Standard Speed", option(host, "SMP"));
        ((JComboBox<?>) own(viewer, "dataHoldCmbBx")).setSelectedItem("300 ns");
        assertEquals("300 ns", option(host, "SDAHT"));
    }

    @Test
    void initializersAreAddedSelectedRenamedAndRemoved() throws Exception {
        HostExample host = open("SPI Master");
        ModeContainer viewer = host.mode.getViewer();
        ((JComboBox<?>) own(viewer, "modeCmbBx")).setSelectedItem("FOSC/32");
        // Remove is disabled while only one initializer exists.
        AbstractButton remove = button(viewer, "Remove");
        assertFalse(remove.isEnabled());
        button(viewer, "Add").doClick();
        button(viewer, "Add").doClick();
        // Added initializers are named InitializeNew, then InitializeNew1, and the newest one
        // becomes selected.
        assertEquals(List.of("Initialize", "InitializeNew", "InitializeNew1"), names(host));
        assertEquals(2, model(host).getSelectedInitializerIndex());
        // The new initializer takes the default FOSC/2 (8,000,000 Hz), not the FOSC/32 chosen on
        // the first one, and the mode combo box shows FOSC/2.
        assertEquals("FOSC/2", option(host, "SSPM"));
        assertTrue(shows(viewer, "8,000,000 Hz"));
        JComboBox<?> bar = Widgets.all(viewer, JComboBox.class).get(0);
        assertEquals("InitializeNew1", bar.getSelectedItem());
        assertEquals("FOSC/2", ((JComboBox<?>) own(viewer, "modeCmbBx")).getSelectedItem());

        // Selecting through the bar changes the model's selection and brings back the first
        // initializer's FOSC/32 and its 500,000 Hz.
        bar.setSelectedIndex(0);
        assertEquals(0, model(host).getSelectedInitializerIndex());
        assertEquals("FOSC/32", ((JComboBox<?>) own(viewer, "modeCmbBx")).getSelectedItem());
        assertTrue(shows(viewer, "500,000 Hz"));
        // Renaming through the name field updates the bar's item, and the comment is stored on the
        // selected initializer.
        enter(field(viewer, "initializerName"), "Fast");
        enter(field(viewer, "initializerComment"), "full speed");
        assertEquals("Fast", bar.getItemAt(0));
        assertEquals("full speed", model(host).getSelectedInitializer().getComment());
        bar.setSelectedIndex(1);
        // Removes the selected InitializeNew; the model and the bar keep the other two, in order.
        remove.doClick();
        assertEquals(List.of("Fast", "InitializeNew1"), names(host));
        assertEquals(List.of("Fast", "InitializeNew1"), List.of(bar.getItemAt(0), bar.getItemAt(1)));
    }

    @Test
    void addedI2cMasterInitializerShowsItsClock() throws Exception {
        HostExample host = open("I2C Master");
        // The first initializer gets 0x27, yet the added one shows the default 0x3 and its
        // 2,000,000 Hz.
        enter(own(host.mode.getViewer(), "ClockDividerTextField"), "0x27");
        button(host.mode.getViewer(), "Add").doClick();
        assertEquals("0x3", ((JTextField) own(host.mode.getViewer(), "ClockDividerTextField")).getText());
        assertTrue(shows(host.mode.getViewer(), "2,000,000 Hz"));
    }

    @Test
    void clockChangeIsFollowed() throws Exception {
        HostExample host = open("I2C Master");
        enter(own(host.mode.getViewer(), "ClockDividerTextField"), "0x27");
        // The host's clock field sets the clock to 8 MHz: 8,000,000 / (2 × (39 + 1)) = 100,000 Hz.
        enter(field(host.panel, "clock"), "8000000");
        assertTrue(shows(host.mode.getViewer(), "100,000 Hz"));
        button(host.mode.getViewer(), "Add").doClick();
        // The clock goes back to 16 MHz while initializer 1 is selected. Reselecting initializer 0
        // then shows 200,000 Hz, so its frequency is recomputed from the current clock.
        enter(field(host.panel, "clock"), "16000000");
        Widgets.all(host.mode.getViewer(), JComboBox.class).get(0).setSelectedIndex(0);
        assertTrue(shows(host.mode.getViewer(), "200,000 Hz"));
        host.mode.cleanUp();

        HostExample spi = open("SPI Master");
        ModeContainer viewer = spi.mode.getViewer();
        enter(field(spi.panel, "clock"), "16000000");
        ((JComboBox<?>) own(viewer, "modeCmbBx")).setSelectedItem("FOSC/8");
        // FOSC/8 at 8 MHz: 8,000,000 / 8 = 1,000,000 Hz.
        enter(field(spi.panel, "clock"), "8000000");
        assertTrue(shows(viewer, "1,000,000 Hz"));
        ((JComboBox<?>) own(viewer, "modeCmbBx")).setSelectedItem("FOSC/(2 * (BRG_Value_SPI + 1))");
        // 0x0F = 15 gives 8,000,000 / (2 × 16) = 250,000 Hz, which becomes 500,000 Hz once the
        // clock is back at 16 MHz.
        enter(own(viewer, "ClockdividerTextField"), "0x0F");
        assertTrue(shows(viewer, "250,000 Hz"));
        enter(field(spi.panel, "clock"), "16000000");
        assertTrue(shows(viewer, "500,000 Hz"));
    }

    @Test
    void savedConfigurationIsReloaded() throws Exception {
        HostExample host = open("I2C Master");
        ModeContainer viewer = host.mode.getViewer();
        enter(own(viewer, "ClockDividerTextField"), "0x27");
        enter(field(viewer, "initializerComment"), "bus at 200 kHz");
        button(viewer, "Add").doClick();
        ((JComboBox<?>) own(viewer, "dataHoldCmbBx")).setSelectedItem("300 ns");
        // Save writes the shared properties file, and the next open of I2C Master reads it back.
        button(host.panel, "Save").doClick();
        host.mode.cleanUp();

        HostExample reloaded = open("I2C Master");
        List<Initializer> initializers = model(reloaded).getInitializers();
        assertEquals(List.of("Initialize", "InitializeNew"), names(reloaded));
        assertEquals("bus at 200 kHz", initializers.get(0).getComment());
        // The typed divider text is kept as an additional setting, beside the decimal SSPADD.
        assertEquals("0x27", initializers.get(0).getAdditionalSettingOption("i2cDividerChanged"));
        assertEquals("39", initializers.get(0).getOption("SSPADD"));
        assertEquals("300 ns", initializers.get(1).getOption("SDAHT"));
        assertTrue(reloaded.mode.getInterruptList().containsKey("SSPI"));
        // The shown 200,000 Hz comes from the reloaded divider 39 at 16 MHz.
        assertTrue(shows(reloaded.mode.getViewer(), "200,000 Hz"));
        reloaded.mode.cleanUp();

        // Deleting the file lets I2C Slave start without the master's saved configuration; its own
        // Save then stores the slave address as a global setting.
        Files.delete(dir.resolve("mssp1.properties"));
        HostExample slave = open("I2C Slave");
        enter(own(slave.mode.getViewer(), "I2CSlaveAddressTextField"), "0x1A");
        button(slave.panel, "Save").doClick();
        slave.mode.cleanUp();
        assertEquals("0x1A", model(open("I2C Slave")).getGlobalSettings().get("slaveAddress"));
    }

    @Test
    void generateWritesTheDriverOnce() throws Exception {
        HostExample host = open("I2C Master");
        // Generate writes mssp1_i2c.c and mssp1_i2c.h under generated in the temporary directory;
        // SSP1ADD = 0x03 matches the default divider 0x3.
        button(host.panel, "Generate").doClick();
        File c = dir.resolve("generated/mssp1_i2c.c").toFile();
        String code = Files.readString(c.toPath());
        assertTrue(code.contains("void mssp1_i2c_Initialize(void)"), code);
        assertTrue(code.contains("SSP1CON1 = 0x28;") && code.contains("SSP1ADD = 0x03;"), code);
        assertTrue(Files.readString(dir.resolve("generated/mssp1_i2c.h")).contains("void mssp1_i2c_Initialize(void);"));

        // With nothing changed since the last Generate, a second Generate writes no file.
        assertTrue(c.delete());
        button(host.panel, "Generate").doClick();
        assertFalse(c.exists());
        // Adding an initializer and selecting one puts the mode back on the generate list. After
        // the next Generate, a change of selection alone leaves it off.
        button(host.mode.getViewer(), "Add").doClick();
        Widgets.all(host.mode.getViewer(), JComboBox.class).get(0).setSelectedIndex(0);
        assertTrue(host.mode.isOnGenerateList());
        button(host.panel, "Generate").doClick();
        Widgets.all(host.mode.getViewer(), JComboBox.class).get(0).setSelectedIndex(1);
        assertFalse(host.mode.isOnGenerateList());
    }

    @Test
    void cleanUpReleasesEverything() throws IOException {
        HostExample host = open("I2C Master");
        // The viewer is fetched before cleanUp, so the check afterwards looks at the panel the
        // mode had shown, which must end with no components.
        ModeContainer viewer = host.mode.getViewer();
        host.mode.cleanUp();
        // cleanUp must free both I2C pins, drop every interrupt and take the mode off the generate
        // list.
        assertNull(host.pinUsedFor("SCL1"));
        assertNull(host.pinUsedFor("SDA1"));
        assertEquals(Map.of(), host.mode.getInterruptList());
        assertFalse(host.mode.isOnGenerateList());
        assertEquals(0, viewer.getComponentCount());
        // The clock changes after cleanUp, so an exception from anything still reacting to it
        // would fail the test here; closeAll then restores 16 MHz.
        PCGManager.getManager().setPeripheralClockFrequency(8_000_000L);
    }
}
