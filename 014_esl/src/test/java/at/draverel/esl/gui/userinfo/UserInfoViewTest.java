/*
 * Adds an exception whose message holds a percent sign to a UserInfoView and checks that the
 * list's first entry ends with that message unchanged.
 */
package at.draverel.esl.gui.userinfo;

import java.io.IOException;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.Assert;
import org.junit.Test;

/**
 * The messages view of the desktop tools lists an exception under its own text.
 */
public class UserInfoViewTest {

    @Test
    public void anExceptionWhoseTextHoldsAPercentSignIsListedWithItsText() throws Exception {
        UserInfoView view = new UserInfoView();
        view.addException(new IOException("disk 100% full"));
        // An empty task run with invokeAndWait returns only after the events queued before it on
        // the event thread, such as the list update, have run.
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
            }
        });
        // Walks the view: a panel whose first child is a scroll pane, whose viewport shows the
        // list.
        JList<?> list = (JList<?>) ((JScrollPane) ((JPanel) view.getComponent()).getComponent(0)).getViewport().getView();
        Assert.assertTrue(list.getModel().getElementAt(0).toString().endsWith("] disk 100% full"));
    }
}
