/*
 * A standalone Swing tool that opens one scrollable window showing the text from
 * SystemSerial.debugAllInterfaces, followed by a heading and the SystemInfo dump. All text is
 * gathered before any component is built, and a failure while reading the serial is shown as text
 * rather than stopping the window from opening. The OK button, the Enter key and the window's
 * close control all dispose the frame.
 */
package at.draverel.esl.tools.systemserial;

import at.draverel.esl.gui.ESLFrame;
import at.draverel.toolkit.SystemInfo;
import at.draverel.toolkit.gui.GUIUtils;
import at.draverel.toolkit.gui.IconUtils;
import at.draverel.toolkit.licensing.SystemSerial;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

public class SystemSerialDebug {
	
	public static void main(String[] args) {
		GUIUtils.setSystemLookAndFeel();
		new SystemSerialDebug();
	}
	
	public SystemSerialDebug() {
		// Text
		String text = getDebugText();
		// UI
		final JFrame dialog = new ESLFrame(IconUtils.loadApplicationIcons("SystemSerialDebug"));
		JTextArea textArea = new JTextArea();
		textArea.setText(text);
		// Moves the caret back to the start so the scroll pane opens at the top of the text
		// instead of its end.
		textArea.setCaretPosition(0);
		ActionListener closeListener = new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				dialog.dispose();
			}
		};
		// Buttons
		JPanel buttonPanel = new JPanel(new FlowLayout());
		JButton okButton = new JButton("OK");
		okButton.addActionListener(closeListener);
		buttonPanel.add(okButton);
		// Frame
		dialog.setLayout(new BorderLayout());
		dialog.add(new JScrollPane(textArea), BorderLayout.CENTER);
		dialog.add(buttonPanel, BorderLayout.PAGE_END);
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Making OK the default button lets Enter close the window.
		dialog.getRootPane().setDefaultButton(okButton);
		dialog.setTitle("SystemSerialDebug");
		dialog.setPreferredSize(new Dimension(600, 500));
		dialog.pack();
		// Passing null centres the window on the screen.
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
	}
	
	private String getDebugText() {
		StringBuilder builder = new StringBuilder();
		builder.append(debugSystemSerial());
		builder.append("\nSystem info:\n");
		builder.append("======================================\n\n");
		builder.append(new SystemInfo().toString());
		return builder.toString();
	}
	
	/**
	 * Any exception is caught and its message returned in place of the serial output; if that
	 * message is null, StringBuilder.append writes the word "null".
	 */
	private String debugSystemSerial() {
		try {
			return SystemSerial.debugAllInterfaces();
		} catch (Exception exc) {
			return exc.getMessage();
		}
	}

}
