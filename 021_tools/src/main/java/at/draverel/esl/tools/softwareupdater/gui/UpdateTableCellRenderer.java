package at.draverel.esl.tools.softwareupdater.gui;

import at.draverel.esl.tools.softwareupdater.SoftwareUpdate;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Paints the Update column by SoftwareUpdate state. Selected rows keep the table's selection
 * colours, and any state not listed below is painted red.
 */
public class UpdateTableCellRenderer extends DefaultTableCellRenderer
{
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// setForeground and setBackground store the unselected colours, so they are reset first, or
		// a reused renderer would keep the previous cell's colours. hasFocus is passed as false, so
		// the focused cell never gets a focus border.
		setForeground(null);
		setBackground(null);
		super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
		
		if(value != null)
		{
			SoftwareUpdate update = (SoftwareUpdate) value;
			
			setText(((SoftwareUpdate) value).getUpdateString());
			
			if(!isSelected)
			{
				if(update.equals(SoftwareUpdate.UP_TO_DATE))
				{
					setForeground(Color.BLACK);;
					setBackground(Color.GREEN);
				}
				else if(update.equals(SoftwareUpdate.UPDATE_SENT))
				{
					setForeground(Color.BLACK);;
					setBackground(Color.CYAN);
				}
				else if(update.equals(SoftwareUpdate.UNKOWN_VERSION))
				{
					setForeground(Color.BLACK);;
					setBackground(Color.GRAY);
				}
				else if(update.equals(SoftwareUpdate.TO_BE_UPDATED))
				{
					setForeground(Color.BLACK);
					setBackground(Color.ORANGE);
				}
				else
				{
					setForeground(Color.BLACK);
					setBackground(Color.RED);
				}
			}
		}
		
		return this;
	}
}
