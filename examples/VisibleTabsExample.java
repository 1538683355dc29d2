/*
 * Opens a window with a JList of four tab names that VisibleTabsListCellRenderer draws. The first
 * character of each string is the row's marker: the renderer test shows that 'x' ticks the row's
 * box and 'o' leaves it empty.
 */
import com.dallaza.jconvert.presentation.component.VisibleTabsListCellRenderer;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;

/** A window listing tabs; clicking a row toggles whether that tab is visible. */
public class VisibleTabsExample {

    public static void main(String[] args) {
        // Swing components are built inside invokeLater, so that they are created on the event
        // dispatch thread.
        SwingUtilities.invokeLater(() -> {
            JList<Object> list = new JList<>(new Object[] {"xColors", "oUnits", "xLength", "oTemperature"});
            list.setCellRenderer(new VisibleTabsListCellRenderer());
            JFrame frame = new JFrame("Visible tabs");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(list);
            frame.pack();
            frame.setVisible(true);
        });
    }
}
