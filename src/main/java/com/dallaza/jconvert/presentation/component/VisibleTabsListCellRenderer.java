package com.dallaza.jconvert.presentation.component;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

/**
 * This class is used to render the list entries for the tab display order
 * panel. Apologies to anyone who reads this. It is a bit confusing. Each entry
 * in the list is a JPanel comprised of two components; a JCheckBox and a
 * JLabel.
 * 
 * Each time something in the list is selected the entire list is rebuilt with
 * the visibility marker of the selected entry toggled. This displays a user
 * interface that shows the tabs in the display order and the ones that are
 * currently visible.
 * 
 */
public class VisibleTabsListCellRenderer extends JPanel implements
        ListCellRenderer
{

    /**
     * The default constructor.
     */
    public VisibleTabsListCellRenderer()
    {
        super();
    }

    /**
     * Get the component to be displayed. Whenever this method is called for
     * the selected cell, that cell's visibility marker is toggled and the list
     * data is rebuilt.
     * 
     * @param list A JList instance.
     * @param value The text value of the tab. 
     * @param index The index of the row that is being rendered.
     * @param isSelected Whether thie row is selected or not.
     * @param cellHasFocus Whether this row has the focus or not.
     */
    public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus)
    {
        removeAll();
        // Each entry starts with a one-character marker: "x" means visible and any other character
        // means hidden. Values must be at least one character long, since substring(1) later drops
        // the marker.
        boolean visible = value.toString().startsWith("x");
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        JCheckBox check = new JCheckBox();
        check.setPreferredSize(new Dimension(20, 20));
        check.setMaximumSize(new Dimension(20, 20));
        check.setSelected(visible);
        add(check);
        Object newValue;
        // Rendering the selected row is what toggles its visibility, so every repaint of a
        // selected row queues another rebuild.
        if (isSelected)
        {

            // For example, "xColors" becomes "oColors" and "oColors" becomes "xColors".
            if (visible)
                newValue = "o" + value.toString().substring(1);
            else
                newValue = "x" + value.toString().substring(1);

            // The copy holds the current model entries in order, with only the selected index
            // replaced by the toggled value.
            Vector vector = new Vector();
            for (int i = 0; i < list.getModel().getSize(); i++)
            {
                if (i == index)
                    vector.add(newValue);
                else
                    vector.add(list.getModel().getElementAt(i));
            }
            // The new data is applied later on the event thread, so the model is not replaced
            // while this render call is still running.
            SwingUtilities.invokeLater(new RebuildData(list, vector));
        }
        else
        {
            newValue = value;
        }
        // The check box still shows the old state while the label text is the same for either
        // marker. The new state appears once the rebuilt data is rendered.
        JLabel label = new JLabel(newValue.toString().substring(1));
        add(label);
        label.setBackground(list.getBackground());
        check.setBackground(list.getBackground());
        this.setBackground(list.getBackground());
        this.setForeground(list.getForeground());
        check.setForeground(list.getForeground());
        label.setForeground(list.getForeground());
        this.setFont(list.getFont());
        this.setOpaque(true);
        return this;
    }

    /**
     * Runnable that swaps the list's data for the rebuilt vector when it runs.
     */
    private class RebuildData implements Runnable
    {

        JList list;

        Vector newList;

        /**
         * The constructor method.
         * 
         * @param list A JList instance.
         * @param newList A vector containing the data used to build the list.
         */
        public RebuildData(JList list, Vector newList)
        {
            this.list = list;
            this.newList = newList;
        }

        /**
         * Replaces the list data with the rebuilt entries.
         */
        public void run()
        {
            list.setListData(newList);
        }
    }
}
