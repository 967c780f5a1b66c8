// Stand-in for the host configurator: does the host's part for one MSSP1 module and starts the plug-in.
package example;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import freemarker.template.Configuration;
import freemarker.template.TemplateException;

import garvara.Msspv6DefaultModeI2CMaster;
import garvara.Msspv6DefaultModeI2CSlave;
import garvara.Msspv6DefaultModeSPIMaster;
import garvara.Msspv6DefaultModeSPISlave;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class HostExample {

    public final Module module;
    public final ModuleMode mode;
    public final JPanel panel = new JPanel(new BorderLayout());
    private final File projectFile;
    private final List<Pin> pins = new ArrayList<>();

    /** Creates the module and the mode by name, reloads the project file where it exists, and enables the mode. */
    public HostExample(String modeName, File projectFile) throws IOException {
        this.projectFile = projectFile;
        module = new Module("MSSP1", describeDevice());
        module.setModeName(modeName);
        switch (modeName) {
            case "SPI Master": mode = new Msspv6DefaultModeSPIMaster(module); break;
            case "SPI Slave": mode = new Msspv6DefaultModeSPISlave(module); break;
            case "I2C Master": mode = new Msspv6DefaultModeI2CMaster(module); break;
            case "I2C Slave": mode = new Msspv6DefaultModeI2CSlave(module); break;
            default: throw new IllegalArgumentException("no mode " + modeName);
        }
        if (projectFile.exists()) {
            Properties file = new Properties();
            try (Reader reader = new FileReader(projectFile)) {
                file.load(reader);
            }
            mode.reloadConfiguration(new ReloadModuleData(file));
        }
        mode.enableMode();
        mode.additionalActions();
        panel.add(mode.getViewer(), BorderLayout.CENTER);
        panel.add(controls(modeName.startsWith("SPI") ? new String[] {"SCK1", "SDI1", "SDO1", "SS1"} : new String[] {"SCL1", "SDA1"}), BorderLayout.SOUTH);
    }

    /** The device database's MSSP1, and its pins handed to the manager. */
    private ModuleData describeDevice() {
        Setting sspm = new Setting("SSPM", 0, 4)
                .option("FOSC/2", 0, "SPI Master").option("FOSC/8", 1, "SPI Master").option("FOSC/32", 2, "SPI Master")
                .option("TMR2 output/2", 3, "SPI Master").option("FOSC/(2 * (BRG_Value_SPI + 1))", 10, "SPI Master")
                .option("SCKx_nSSxenabled", 4, "SPI Slave").option("SCKx_nSSxdisabled", 5, "SPI Slave")
                .option("7 Bit", 6, "I2C Slave").option("10 Bit", 7, "I2C Slave")
                .option("FOSC/(2 * (BRG_Value_I2C + 1))", 8, "I2C Master");
        Setting smp = new Setting("SMP", 7, 1).option("Sample At Middle", 0, null).option("Sample At End", 1, null)
                .option("High Speed", 0, null).option("Standard Speed", 1, null);
        Setting ckp = new Setting("CKP", 4, 1).option("Idle:Low, Active:High", 0, "SPI").option("Idle:High, Active:Low", 1, "SPI")
                .option("Clock Stretch", 0, "I2C").option("Clock Enable", 1, "I2C");
        Setting cke = new Setting("CKE", 6, 1).option("Idle to Active", 0, null).option("Active to Idle", 1, null);
        Setting sdaht = new Setting("SDAHT", 3, 1).option("100 ns", 0, null).option("300 ns", 1, null);
        List<Register> registers = List.of(
                new Register("SSP1STAT", smp, cke),
                new Register("SSP1CON1", onOff("SSPEN", 5), ckp, sspm),
                new Register("SSP1CON2", onOff("GCEN", 7), onOff("SEN", 0)),
                new Register("SSP1CON3", onOff("PCIE", 6), onOff("SCIE", 5), onOff("BOEN", 4), sdaht, onOff("SBCDE", 2)),
                new Register("SSP1ADD", new Setting("SSPADD", 0, 8)),
                new Register("SSP1MSK", new Setting("AMSK", 0, 8)));
        pins.add(new Pin("RC3", false, "SCK1", "SCL1"));
        pins.add(new Pin("RC4", false, "SDI1", "SDA1"));
        pins.add(new Pin("RC5", false, "SDO1"));
        pins.add(new Pin("RA5", false, "SS1"));
        PCGManager.getManager().setPins(pins);
        return new ModuleData(registers, "SSPI");
    }

    private static Setting onOff(String name, int position) {
        return new Setting(name, position, 1).option("disabled", 0, null).option("enabled", 1, null);
    }

    /** The pin grid, the clock field, Generate and Save. */
    private JPanel controls(String[] functions) {
        JPanel controls = new JPanel();
        for (String function : functions) {
            JCheckBox box = new JCheckBox(function, pinUsedFor(function) != null);
            box.addActionListener(e -> {
                Pin pin = pinUsedFor(function);
                if (box.isSelected() && pin == null) {
                    pin = PCGManager.getManager().requestPin(function, module);
                    mode.pinAllocated(pin);
                } else if (!box.isSelected() && pin != null) {
                    mode.pinDeallocated(pin);
                    PCGManager.getManager().releasePin(pin);
                }
                System.out.println(pin);
            });
            controls.add(box);
        }
        controls.add(new JLabel("Clock (Hz)"));
        JTextField clock = new JTextField(Long.toString(PCGManager.getManager().getPeripheralClockFrequency()), 9);
        clock.setName("clock");
        clock.addActionListener(e -> PCGManager.getManager().setPeripheralClockFrequency(Long.parseLong(clock.getText().trim())));
        controls.add(clock);
        JButton generate = new JButton("Generate");
        generate.addActionListener(e -> generate());
        controls.add(generate);
        JButton save = new JButton("Save");
        save.addActionListener(e -> save());
        controls.add(save);
        return controls;
    }

    /** The device pin allocated for the function, or null. */
    public Pin pinUsedFor(String function) {
        for (Pin pin : pins) {
            if (function.equals(pin.getNameInUsingModule())) {
                return pin;
            }
        }
        return null;
    }

    /** Renders the mode's templates into generated/ beside the project file, when the module needs it. */
    public void generate() {
        if (!mode.isOnGenerateList()) {
            System.out.println(module.getModuleName() + " is up to date");
            return;
        }
        try {
            renderTemplates();
            mode.codeGenerationSuccessful();
        } catch (IOException | TemplateException | RuntimeException e) {
            System.out.println("generation failed: " + e);
            mode.codeGenerationFailed();
        }
    }

    private void renderTemplates() throws IOException, TemplateException {
        ModuleConfigurationModel model = mode.getDataModel();
        Map<String, Object> data = new HashMap<>(model.getGlobalSettings());
        data.put("apiName", mode.getGeneratedAPIName());
        data.put("interrupts", new ArrayList<>(model.getUsedInterrupts()));
        List<Map<String, Object>> initializers = new ArrayList<>();
        for (Initializer initializer : model.getInitializers()) {
            List<Map<String, String>> registers = new ArrayList<>();
            for (Register register : initializer.getRegisters()) {
                registers.add(Map.of("name", register.getName(), "value", String.format("%02X", register.getValue())));
            }
            initializers.add(Map.of("name", initializer.getName(), "comment", initializer.getComment(), "registers", registers));
        }
        data.put("initializers", initializers);
        Configuration configuration = new Configuration(Configuration.VERSION_2_3_33);
        configuration.setClassForTemplateLoading(HostExample.class, "/");
        File folder = new File(projectFile.getAbsoluteFile().getParentFile(), "generated");
        folder.mkdirs();
        for (String template : new String[] {mode.getCTemplate(), mode.getHTemplate()}) {
            File out = new File(folder, mode.getGeneratedAPIName() + template.substring(template.lastIndexOf('.')));
            try (Writer writer = new FileWriter(out)) {
                configuration.getTemplate(template).process(data, writer);
            }
            System.out.println("generated " + out.getPath());
        }
    }

    /** Writes the mode's configuration to the project file. */
    public void save() {
        try (Writer writer = new FileWriter(projectFile)) {
            mode.getSaveConfiguration().toProperties().store(writer, module.getModuleName() + " " + module.getModeName());
            System.out.println("saved " + projectFile.getPath());
        } catch (IOException e) {
            System.out.println("save failed: " + e.getMessage());
        }
    }

    /**
     * Arguments: the mode name ("SPI Master", "SPI Slave", "I2C Master", "I2C Slave"), whole or as two
     * words, as exec:java splits it, and an optional project file.
     */
    public static void main(String[] args) throws Exception {
        String[] words = String.join(" ", args).trim().split("\\s+", 3);
        HostExample host = new HostExample(words[0] + " " + words[1], new File(words.length > 2 ? words[2] : "mssp1.properties"));
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame(host.mode.getConfigurationDescription());
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    host.mode.cleanUp();
                }
            });
            frame.add(host.panel);
            frame.pack();
            frame.setVisible(true);
        });
    }
}
