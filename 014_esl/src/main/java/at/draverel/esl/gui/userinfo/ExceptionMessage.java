/*
 * Turns a Throwable into a list message whose text is the exception's message, prefixed with
 * caller text when given. Its execute opens a dialog with a full report. The report gives the root
 * cause's message, the current time, and the outer exception's class and stack. It then gives each
 * cause's class and stack in chain order.
 */
package at.draverel.esl.gui.userinfo;

import at.draverel.esl.gui.ESLDialog;
import at.draverel.toolkit.ExceptionUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.joda.time.DateTime;

public class ExceptionMessage extends ErrorMessage {
	
	private final Throwable exception;

	
	public ExceptionMessage(Throwable exception) {

		// "%s" makes percent signs in the exception text print as they are rather than act as
		// format codes; the simple class name is used when the message is null.
		super("%s", exception.getMessage() != null ? exception.getMessage()
                : exception.getClass().getSimpleName());
		this.exception = exception;
	}

	
	public ExceptionMessage(String message, Throwable exception) {
		
		// With caller text "Save failed" this gives "Save failed: disk full" when a message
		// exists, else "Save failed(IOException)", with no space before the parenthesis.
		super("%s", exception.getMessage() != null ? message + ": "
                + exception.getMessage() : message + "("
                + exception.getClass().getSimpleName() + ")");
		this.exception = exception;
	}

	
	@Override
	public void execute() {

        String title = exception.getClass().getSimpleName() + ": "
                + exception.getMessage();

		JDialog frame = new ESLDialog(null, title, true);
		frame.setLayout(new BorderLayout());
		frame.setMinimumSize(new Dimension(200, 200));

		JTextArea textArea = new JTextArea(20, 100);
		textArea.setText(getMessage());
		// A monospaced font keeps the tab-indented stack lines lined up.
		textArea.setFont(new Font("Courier New", Font.PLAIN, 12));
		textArea.setEditable(false);
		// Moving the caret to 0 shows the top of the report instead of its end.
		textArea.setCaretPosition(0);

		JScrollPane scrollPane = new JScrollPane(textArea,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		frame.add(scrollPane, BorderLayout.CENTER);

		frame.pack();
		// A null argument centres the dialog on the screen.
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	
	private String getMessage() {

		StringBuilder message = new StringBuilder();

		// The message comes from the root cause, while the "Exception" line and first trace belong
		// to the outermost exception.
		message.append(String.format("Message: %s\n", ExceptionUtils.getRootCause(exception).getMessage()));
		message.append(String.format("Time: %s\n", new DateTime().toString()));
		message.append(String.format("Exception: %s\n", exception.getClass().getName()));

		for (StackTraceElement element : exception
                .getStackTrace()) {

			message.append("\t");
			message.append(element.toString());
			message.append("\n");
		}

		// if there are nested exceptions, add these too
		Throwable cause = exception.getCause();

        // Each level of the chain adds its own "Caused by" line and full stack, from outermost to
        // innermost.
        while (cause != null) {

			message.append(String.format("Caused by: %s\n", cause.getClass().getName()));

			for (StackTraceElement element : cause.getStackTrace()) {

				message.append("\t");
				message.append(element.toString());
				message.append("\n");
			}

			cause = cause.getCause();
		}

        return message.toString();
	}
}
