// Stand-in for the host configurator's core API: the host's frame around a mode's panel, with the initializer bar.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ModeContainer extends JPanel {

    protected boolean stopFire;
    private boolean handling;
    private final List<ViewerEventListener> listeners = new ArrayList<>();
    private final JPanel it = new JPanel();
    private final JComboBox<String> initializerBox = new JComboBox<>();
    private final JButton addButton = new JButton("Add");
    private final JButton removeButton = new JButton("Remove");
    private final JTextField nameField = new JTextField(12);
    private final JTextField commentField = new JTextField(20);
    private List<Initializer> initializers = new ArrayList<>();

    public ModeContainer() {
        super(new BorderLayout());
        nameField.setName("initializerName");
        commentField.setName("initializerComment");
        initializerBox.addActionListener(e -> fireViewerEvent("action", "initializerChanged", initializerBox.getSelectedIndex()));
        addButton.addActionListener(e -> fireViewerEvent("action", "addInitializer", null));
        removeButton.addActionListener(e -> fireViewerEvent("action", "removeInit", null));
        nameField.addActionListener(e -> {
            fireViewerEvent("action", "initializerNameChanged", nameField.getText());
            setSelectedInitializer(initializerBox.getSelectedIndex());
        });
        commentField.addActionListener(e -> fireViewerEvent("action", "initializerComment", commentField.getText()));
    }

    /** The panel that a viewer lays its controls on. */
    public JPanel getIt() {
        return it;
    }

    /** Puts the initializer bar above the viewer's panel. */
    public void relayout() {
        JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT));
        bar.add(new JLabel("Initializer"));
        bar.add(initializerBox);
        bar.add(addButton);
        bar.add(removeButton);
        bar.add(new JLabel("Name"));
        bar.add(nameField);
        bar.add(new JLabel("Comment"));
        bar.add(commentField);
        add(bar, BorderLayout.NORTH);
        add(it, BorderLayout.CENTER);
    }

    public void setInitializers(List<Initializer> initializers) {
        this.initializers = initializers;
        setSelectedInitializer(0);
    }

    /** Refreshes the bar from the list and selects one initializer, without firing. */
    public void setSelectedInitializer(int index) {
        boolean wasStopped = stopFire;
        stopFire = true;
        List<String> names = new ArrayList<>();
        initializers.forEach(initializer -> names.add(initializer.getName()));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < initializerBox.getItemCount(); i++) {
            shown.add(initializerBox.getItemAt(i));
        }
        if (!names.equals(shown)) {
            initializerBox.removeAllItems();
            names.forEach(initializerBox::addItem);
        }
        if (index >= 0 && index < names.size()) {
            initializerBox.setSelectedIndex(index);
            nameField.setText(initializers.get(index).getName());
            commentField.setText(initializers.get(index).getComment());
        }
        removeButton.setEnabled(names.size() > 1);
        stopFire = wasStopped;
    }

    public void addViewerListener(ViewerEventListener listener) {
        listeners.add(listener);
    }

    public void removeViewerListener(ViewerEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sends nothing while stopFire is set or while an event of this container is being handled:
     * the listener redisplays the panel, and its combo boxes would fire again.
     */
    protected void fireViewerEvent(String type, String property, Object value) {
        if (stopFire || handling) {
            return;
        }
        handling = true;
        try {
            ViewerEvent event = new ViewerEvent(type, property, value);
            for (ViewerEventListener listener : new ArrayList<>(listeners)) {
                listener.viewerChanged(event);
            }
        } finally {
            handling = false;
        }
    }

    protected void cleanUp() {
        listeners.clear();
    }
}
