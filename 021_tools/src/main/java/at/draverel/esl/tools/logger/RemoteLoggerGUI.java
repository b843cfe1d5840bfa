/*
 * Shows a remote logger's output in a Swing window and lets the user choose a log level, toggle
 * auto scroll, clear the shown text and save it to a file. The constructor first builds an output
 * stream and passes it, with the command-line arguments, to a RemoteLogger, and only then builds
 * the frame. Bytes written to that stream are buffered and posted to the text area at each
 * newline. All text-area changes go through the Swing event thread. Closing the window shuts the
 * remote logger down and ends the JVM.
 */
package at.draverel.esl.tools.logger;

import at.draverel.esl.gui.ESLFrame;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.gui.GUIUtils;
import at.draverel.toolkit.gui.IconUtils;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.log.RemoteLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultCaret;

import org.apache.commons.io.FileUtils;

public class RemoteLoggerGUI {
	
	static ESLLogger logger;
	static {
		ESLLogger.initLogger(false);
		logger = ESLLogger.getLogger(RemoteLoggerGUI.class);
	}
	
	private final RemoteLogger remoteLogger;
	
	private JTextArea textArea;
	private JComboBox comboBox;
	private JCheckBox autoScrollBox;
	private JFrame frame;
	
	public static void main (String[] args) throws InitializationException{
		new RemoteLoggerGUI(args);
	}

	public RemoteLoggerGUI (String[] args) throws InitializationException{
		GUIUtils.setSystemLookAndFeel();
		OutputStream outputStream = createOutputStream();
		// The stream must exist before the RemoteLogger is built, because the logger receives it
		// here and writes its output into it.
		remoteLogger = new RemoteLogger(args, outputStream);
		initAndShowFrame();
	}

	private void initAndShowFrame() {
		frame = new ESLFrame(IconUtils.loadApplicationIcons("RemoteLoggerGUI"));
		frame.setTitle("Examplecorp Remote Logger");
		frame.setLayout(new BorderLayout());
		// Closing does nothing by itself, so every close goes through onFrameClose, which stops
		// the remote logger before exiting.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.setResizable(false);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				onFrameClose();
			}
		});
		
		JPanel topPanel = new JPanel(new FlowLayout());
		// These entries are handed unchanged as strings to RemoteLogger.changeLogLevel.
		comboBox = new JComboBox(new String[]{"ALL", "DEBUG", "TRACE", "INFO", "WARN", "ERROR", "FATAL", "OFF"});
		comboBox.setEditable(false);
		comboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// A JComboBox fires an item event for the deselected entry and another for the
				// selected one, so this runs twice per change, each time reading the current
				// selection.
				comboBoxItemChanged();
			}
		});
		topPanel.add(new JLabel("Log Level: "));
		topPanel.add(comboBox);
		frame.add(topPanel, BorderLayout.NORTH);
		
		textArea = new JTextArea();
		DefaultCaret caret = (DefaultCaret)textArea.getCaret();
		// ALWAYS_UPDATE matches the auto-scroll box, which starts out checked.
		caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
		textArea.setEditable(false);
		frame.add(new JScrollPane(textArea), BorderLayout.CENTER);
		
		JPanel bottomPanel = new JPanel(new FlowLayout());
		autoScrollBox = new JCheckBox("Auto scroll", true);
		autoScrollBox.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				autoScrollBoxChanged();
			}
		});
		bottomPanel.add(autoScrollBox);
		JButton clearLogButton = new JButton("Clear");
		clearLogButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onClearLogButton();
			}
		});
		bottomPanel.add(clearLogButton);
		JButton saveLogButton = new JButton("Save log..");
		saveLogButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onSaveLogButton();
			}
		});
		bottomPanel.add(saveLogButton);
		frame.add(bottomPanel, BorderLayout.SOUTH);
		
		frame.setPreferredSize(new Dimension(800, 600));
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	/**
	 * Writes the whole text-area content through Commons IO without a charset, so the platform
	 * default encoding is used. A failed write is only logged, with the stack trace shown only at
	 * debug level, and the user is not told.
	 */
	protected void onSaveLogButton() {
		JFileChooser fileChooser = new JFileChooser();
		int returnValue = fileChooser.showSaveDialog(frame);
		if(returnValue == JFileChooser.APPROVE_OPTION){
			File selectedFile = fileChooser.getSelectedFile();
			try {
				FileUtils.writeStringToFile(selectedFile, textArea.getText());
			} catch (IOException exc) {
				logger.warn("Error storing file %s", selectedFile.getAbsolutePath());
				logger.logExceptionIfDebugEnabled(exc);
			}
		}
	}

	protected void onClearLogButton() {
		// Queued on the event thread, so appends posted earlier are applied first and are then
		// cleared as well.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				textArea.setText("");
			}
		});
	}
	
	protected void autoScrollBoxChanged() {
		// NEVER_UPDATE leaves the caret and view where they are while new text is appended, so the
		// user can read older lines.
		if(autoScrollBox.isSelected()){
			DefaultCaret caret = (DefaultCaret)textArea.getCaret();
			caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
		}else{
			DefaultCaret caret = (DefaultCaret)textArea.getCaret();
			caret.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
		}
	}

	protected void comboBoxItemChanged() {
		String logLevel = (String)comboBox.getSelectedItem();
		remoteLogger.changeLogLevel(logLevel);
	}

	/**
	 * Written bytes are collected and decoded with the platform default charset. The text is
	 * posted to the text area at each line end or when the stream is flushed.
	 */
	private OutputStream createOutputStream() {
		// For example, writing "ab\n" buffers 'a' and 'b', and the '\n' triggers a flush that
		// posts "ab\n" as one append.
		return new OutputStream(){
			private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			
			@Override
			public void write(int b) throws IOException {
				buffer.write(b);
				if(b == '\n'){
					flush();
				}
			}
			
			@Override
			public void flush() throws IOException {
				// An explicit flush with nothing pending posts no empty append.
				if(buffer.size() > 0){
					// Decoding the whole line at once keeps multi-byte characters intact, unless
					// an explicit flush arrives in the middle of one.
					updateTextPane(buffer.toString());
					buffer.reset();
				}
			}
		};
	}

	/**
	 * Called from the thread that writes the stream, so the append is deferred to the event
	 * thread; when auto scroll is on, the caret is moved to the end.
	 */
	protected void updateTextPane(final String text) {
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run() {
				textArea.append(text);
				if(autoScrollBox.isSelected()){
					textArea.setCaretPosition(textArea.getDocument().getLength());
				}
			}
		});
	}

	protected void onFrameClose() {
		remoteLogger.shutdown();
		// Exits with status 0 only after the remote logger has been shut down.
		System.exit(0);
	}
	
}
