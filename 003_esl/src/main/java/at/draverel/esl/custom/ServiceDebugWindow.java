/*
 * Implements the level-1 connector as a Swing window that lists label notifications for an
 * operator and lets the operator stop the service. The constructor checks for a headless
 * environment and, if it finds one, keeps both the window and the info view null, so each notify
 * method first checks the view for null. Otherwise the window is built and shown at once. Both the
 * window's close button and the Service > Shutdown menu item go through close(), which asks for
 * confirmation before shutting the service down. The run, cleanup and shutdown callbacks do
 * nothing.
 */
package at.draverel.esl.custom;

import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.custom.level1.Level1Connector;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.gui.ESLFrame;
import at.draverel.esl.gui.userinfo.UserInfoView;
import at.draverel.esl.type.UpdateResult;
import at.draverel.toolkit.gui.GUIUtils;
import at.draverel.toolkit.log.ESLLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * This object is used as a quick implementation of a visible application window.
 */
public class ServiceDebugWindow implements Level1Connector {

    static ESLLogger logger = ESLLogger.getLogger(ServiceDebugWindow.class);

    private final JFrame frame;
    private final UserInfoView userInfo;
    private final Level1Interface level1;

    public ServiceDebugWindow(Level1Interface level1) {
        this.level1 = level1;
        // Swing frames cannot be created without a display, so no component is built here at all.
        if (GraphicsEnvironment.isHeadless()) {
            userInfo = null;
            frame = null;
        } else {
            GUIUtils.setSystemLookAndFeel();
            userInfo = new UserInfoView();
            frame = new ESLFrame(ESLFrame.ESL_ICONS_BLACK);
            showFrame();
        }
    }

    private void showFrame() {
        frame.setLayout(new BorderLayout());
        frame.setTitle("ESL Server");

        // The frame must not hide or dispose itself on the close button, because answering No in
        // close() has to leave the window open and the service running.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                close();
            }
        });

        JMenuBar menuBar = new JMenuBar();
        JMenu menuAccessPoint = new JMenu("Service");
        JMenuItem shutdownItem = new JMenuItem("Shutdown");
        shutdownItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        menuAccessPoint.add(shutdownItem);
        menuBar.add(menuAccessPoint);
        frame.setJMenuBar(menuBar);

        frame.add(userInfo.getComponent());

        // The preferred size is set before pack(), so pack() sizes the window to 640x480 and not
        // to the size of its content.
        frame.setPreferredSize(new Dimension(640, 480));
        frame.pack();

        // A null reference component centers the window on the screen.
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    /**
     * Only a Yes answer acts: the frame is disposed first, and then the level-1 service is asked
     * to shut down. Any other answer, including closing the dialog, leaves both running. It reads
     * the frame, so it is only reached from the listeners that showFrame() attaches.
     */
    protected void close() {
        if (JOptionPane.showConfirmDialog(frame, "Really close ESL Server?", "ESL Server", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            frame.dispose();
            level1.shutdownService();
        }
    }

    @Override
    public void run() {
        // do nothing
    }

    @Override
    public void cleanup(int daysToKeep) {
        // do nothing
    }

    @Override
    public void shutdown() {
        // do nothing
    }

    @Override
    public void notifyUpdateFinished(UpdateResult updateResult) {
        // The view is null in headless mode, so the notification is dropped there.
        if (userInfo != null) {
            userInfo.addInfo(
                    "Task to label %s finished with status %s",
                    updateResult.getLabelId(), updateResult.getStatus());
        }
    }

    @Override
    public void notifyLabelStatusChanged() {
        if (userInfo != null) {
            userInfo.addInfo("Label status changed");
        }
    }

    @Override
    public void notifyLabelEvent(LabelEvent labelEvent) {
        if (userInfo != null) {
            userInfo.addInfo("Received label event from %s", labelEvent.getLabelAddress());
        }
    }

    @Override
    public void notifyEslProblem() {
        if (userInfo != null) {
            userInfo.addWarning("ESL problem detected");
        }
    }



}
