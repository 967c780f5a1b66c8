package garvara;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Finds a panel's widgets in its component tree, and works them as a user would. */
final class Widgets {

    private Widgets() {
    }

    /**
     * Depth first in component order, a parent before its children; a match nested inside another
     * match is listed too.
     */
    static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    /** True where a label that is visible, with all its parents up to the root, shows the text. */
    static boolean shows(Container root, String text) {
        return all(root, JLabel.class).stream().anyMatch(label -> text.equals(label.getText()) && visible(label, root));
    }

    private static boolean visible(Component component, Container root) {
        // The root itself is not checked; the component must lie under root, or getParent runs out
        // to null.
        for (Component c = component; c != root; c = c.getParent()) {
            if (!c.isVisible()) {
                return false;
            }
        }
        return true;
    }

    static AbstractButton button(Container root, String text) {
        // First match in tree order; throws NoSuchElementException when there is none.
        return all(root, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
    }

    static JTextField field(Container root, String name) {
        return all(root, JTextField.class).stream().filter(f -> name.equals(f.getName())).findFirst().orElseThrow();
    }

    /** A widget that a viewer keeps in the named field and shows in its tree. */
    static <T extends Component> T own(Container viewer, String name) throws ReflectiveOperationException {
        // Finds only fields declared on the viewer's own class, not inherited ones.
        Field field = viewer.getClass().getDeclaredField(name);
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        T widget = (T) field.get(viewer);
        assertNotNull(widget, name);
        assertTrue(SwingUtilities.isDescendingFrom(widget, viewer), name + " is in the panel");
        return widget;
    }

    /** Types the text and presses Enter. */
    static void enter(JTextField field, String text) {
        field.setText(text);
        // Fires the action listeners at once, on this thread, as Enter would.
        field.postActionEvent();
    }
}
