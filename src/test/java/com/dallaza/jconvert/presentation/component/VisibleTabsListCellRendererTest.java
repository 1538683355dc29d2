/*
 * Checks how VisibleTabsListCellRenderer draws a row: a check box set from the leading 'x' or 'o'
 * character, then a label with that character removed. Rendering a selected row also flips its
 * marker in the list's model.
 */
package com.dallaza.jconvert.presentation.component;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class VisibleTabsListCellRendererTest {
    private final JList<Object> list = new JList<>(new Object[] {"xColors", "oUnits", "xLength"});
    private final VisibleTabsListCellRenderer renderer = new VisibleTabsListCellRenderer();

    /**
     * The empty invokeAndWait returns only after every event queued earlier on the event thread
     * has run. Any model change queued there is therefore in place before the entries are read.
     */
    private String[] entries() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
        ListModel<Object> model = list.getModel();
        String[] entries = new String[model.getSize()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = model.getElementAt(i).toString();
        }
        return entries;
    }

    @Test
    public void renderingTheSelectedRowTogglesItsMarker() throws Exception {
        Container row = (Container) renderer.getListCellRendererComponent(list, "xColors", 0, true, false);
        assertTrue(((JCheckBox) row.getComponent(0)).isSelected());
        assertEquals("Colors", ((JLabel) row.getComponent(1)).getText());
        // Rendering row 0 as selected turns "xColors" into "oColors" in the model, and the other
        // rows keep their markers.
        assertArrayEquals(new String[] {"oColors", "oUnits", "xLength"}, entries());
    }

    @Test
    public void anUnselectedRowChangesNothing() throws Exception {
        Container row = (Container) renderer.getListCellRendererComponent(list, "oUnits", 1, false, false);
        assertFalse(((JCheckBox) row.getComponent(0)).isSelected());
        assertEquals("Units", ((JLabel) row.getComponent(1)).getText());
        // With isSelected false, the model comes back exactly as it was built.
        assertArrayEquals(new String[] {"xColors", "oUnits", "xLength"}, entries());
    }
}
