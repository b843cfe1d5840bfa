/*
 * Records every TableModelEvent the model fires and expects exactly two: one for adding a property
 * and one for clearing the list. A missing event, or an extra one from either call, changes the
 * count and fails the test.
 */
package at.draverel.toolkit.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.Assert;
import org.junit.Test;

/**
 * The table that shows the properties is told of each change to them.
 */
public class PropertiesPanelTableModelTest {

    @Test
    public void addingAndClearingPropertiesTellTheTable() {
        PropertiesPanelTableModel model = new PropertiesPanelTableModel();
        final List<TableModelEvent> events = new ArrayList<TableModelEvent>();
        model.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                events.add(e);
            }
        });
        model.addElement("firmware", "1.2.0");
        model.clearElements();
        Assert.assertEquals(2, events.size());
    }
}
