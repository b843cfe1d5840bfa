/*
 * Shows a message in red in the list while its row is unselected; a selected row keeps the
 * renderer's selection colours.
 */
package at.draverel.esl.gui.userinfo;

import java.awt.Color;

import javax.swing.JLabel;

public class ErrorMessage extends InfoMessage {
	
	
	public ErrorMessage(String message, Object... args) {
		
		super(message, args);
	}

	@Override
	public void formatLabel(JLabel label, boolean isSelected) {

		super.formatLabel(label, isSelected);
		
		if(!isSelected)
			label.setForeground(Color.RED);
	}
}
