/*
 * Shows a message in an orange-red colour while its row is unselected; a selected row keeps the
 * renderer's selection colours.
 */
package at.draverel.esl.gui.userinfo;

import java.awt.Color;

import javax.swing.JLabel;

public class WarningMessage extends InfoMessage {

    private static final Color COLOR = new Color(255, 63, 0);

	public WarningMessage(String message, Object... args) {
		
		super(message, args);
	}

	
	@Override
	public void formatLabel(JLabel label, boolean isSelected) {

		super.formatLabel(label, isSelected);

		if(!isSelected)
			label.setForeground(COLOR);
	}
}
