/*
 * A plain list message. Its text is formatted once at construction and stamped with the creation
 * time, and toString prints it as "[time] text" in Joda's time-only medium style. execute does
 * nothing here, and the subclasses override formatLabel.
 */
package at.draverel.esl.gui.userinfo;

import javax.swing.JLabel;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class InfoMessage {
	
	private final String message;
	private final DateTime dateTime;

	
	public InfoMessage(String message, Object... args) {
		
		// A null message becomes the literal text "null", so the field is never null.
		if(message == null) {
			
			this.message = "null";
		} 
		else {

			this.message = String.format(message, args);
		}
		
		this.dateTime = new DateTime();
	}


    /**
     * Whitespace-only text counts as empty; UserInfoView drops such messages.
     */
    public boolean isEmpty() {

        return message.trim().isEmpty();
    }

    public void formatLabel(JLabel label, boolean isSelected) {

		label.setText(toString());
	}

	
	@Override
	public String toString() {
		
		DateTimeFormatter formatter = DateTimeFormat.forStyle("-M");
		return String.format("[%s] %s", formatter.print(dateTime), message);
	}

	
	public void execute() {

	}
}
