/*
 * Shows a desktop debug window for the running service when a display is available, and doubles as
 * a Level1Connector that turns service notifications into lines in a user info view. The
 * constructor builds the window right away, and the title is read from the service status through
 * the Level1Interface. Closing the window, or choosing Shutdown in the menu, asks for confirmation
 * and then shuts the whole service down. On a headless machine no Swing objects are created, and
 * every notification is silently dropped.
 */
package at.draverel.esl.custom;

import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.core.ServiceStatus;
import at.draverel.esl.custom.level1.Level1Connector;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.gui.ESLFrame;
import at.draverel.esl.gui.userinfo.UserInfoView;
import at.draverel.esl.type.UpdateResult;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.authentication.UserId;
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
import javax.swing.SwingUtilities;

import org.joda.time.format.DateTimeFormat;

public class ServiceDebugWindow implements Level1Connector {

	static ESLLogger logger = ESLLogger.getLogger(ServiceDebugWindow.class);
	
	/**
	 * Not final because close() and shutdown() set it to null after disposing the window; null
	 * also means headless or already closed.
	 */
	private JFrame frame;

	private final UserInfoView userInfo;
	
	private final Level1Interface level1;
	
	public ServiceDebugWindow(Level1Interface level1) {
		this.level1=level1;
		// Both branches must assign userInfo because it is final; the headless branch leaves it
		// null, and each notify method checks for that.
		if (!GraphicsEnvironment.isHeadless()) {
			GUIUtils.setSystemLookAndFeel();
			userInfo = new UserInfoView(DateTimeFormat.forStyle("MM"));
			frame = new ESLFrame(ESLFrame.ESL_ICONS_BLACK);
			// A failure while building the window is only logged, so the service still starts
			// without a usable debug window.
			try {
				showFrame();
			} catch (Exception exc) {
				logger.logException(exc);
			}
		}
		else {
			userInfo=null;
			frame=null;
		}
	}

	private void showFrame() {
		frame.setLayout(new BorderLayout());
		frame.setTitle(getTitleText());
		// The window's close button must not dispose the frame directly; the listener below routes
		// it through close() so the same confirmation applies.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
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
		frame.setPreferredSize(new Dimension(640, 480));
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	private String getTitleText() {
		// Gives "name (version)" when the status has a version, for example a name Core and a
		// version printing as 2.1 gives "Core (2.1)"; without a version it gives just the name.
		ServiceStatus serviceStatus = level1.getServiceStatus(UserId.SYSTEM);
		String applicationName = serviceStatus.getServiceName();
		Version version = serviceStatus.getVersion();
		if (version == null)
			return applicationName;
		return String.format("%s (%s)", applicationName, version);
	}

	protected void close() {
		// Nothing happens on No; on Yes the frame is cleared before shutdownService, so a later
		// shutdown() call finds it null and skips a second dispose.
		if (JOptionPane.showConfirmDialog(frame, "Really shutdown SES-welrilix Core service?", "SES-welrilix Core", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			frame.dispose();
			frame = null;
			level1.shutdownService();
		}
	}

	@Override
	public void run() {
	}

	@Override
	public void cleanup(int daysToKeep) {
	}

	@Override
	public void shutdown() {
		if (frame != null) {
			logger.info("Shutting down service debug window");
			// Disposal is posted to the Swing event thread because shutdown() may be called from a
			// non-GUI thread.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					frame.dispose();
					frame = null;
				}
			});
		}
	}
	
	@Override
	public void notifyUpdateFinished(UpdateResult result) {
		if (userInfo != null)
			userInfo.addInfo("Task to label %s finished with status %s", result.getLabelId(), result.getStatus());
	}

	@Override
	public void notifyLabelStatusChanged() {
		if (userInfo != null)
			userInfo.addInfo("Label status changed");
	}
	
	@Override
	public void notifyLabelEvent(LabelEvent labelEvent) {
		if (userInfo != null)
			userInfo.addInfo("Received label event from %s", labelEvent.getLabelAddress());
	}

	@Override
	public void notifyEslProblem() {
		if (userInfo != null)
			userInfo.addWarning("ESL problem detected");
	}

}
