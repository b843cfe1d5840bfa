/*
 * Edits a color option in a table cell as a panel with a color swatch, the option's text and a
 * "..." button that opens a modal color chooser. The constructor and onShowColorDialog both parse
 * the option's current string into a Color and fall back to black when the conversion fails. After
 * the dialog closes, a confirmed choice updates the swatch and text and dispatches an
 * OptionChangeEvent for the option path in column 1 of the remembered row.
 * getTableCellEditorComponent or getPanel must record the table and row before the button is used.
 */
package at.draverel.toolkit.gui.options;

import at.draverel.toolkit.gui.DisplayableOption;
import at.draverel.toolkit.gui.ViewState;
import at.draverel.toolkit.gui.event.EventDispatcher;
import at.draverel.toolkit.gui.event.OptionChangeEvent;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.options.converter.ColorStringConverter;
import at.draverel.toolkit.options.converter.ConversionException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.Serializable;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class ColorTableCell extends AbstractCellEditor implements TableCellEditor {

	static ESLLogger logger = ESLLogger.getLogger(ColorTableCell.class);


    private final ColorStringConverter colorStringConverter;
	private DisplayableOption option;
	private JPanel panel;
	private int row;
	private JTable table;
	private JLabel label;
	private JLabel colorLabel;
	private EventDispatcher eventDispatcher;
	private ViewState viewState;
	/**
	 * Set to true by the dialog's cancel listener and reset before each dialog is shown, so a
	 * cancel in an earlier dialog does not block a later one.
	 */
	private boolean aborted = false;


	public ColorTableCell(DisplayableOption option, EventDispatcher eventDispatcher, ViewState viewState) {
		this.option = option;
		this.eventDispatcher = eventDispatcher;
		this.viewState = viewState;
        colorStringConverter = new ColorStringConverter();

        Color color;
        try {
            color = colorStringConverter.reconvert(option.getValue());
        } catch (ConversionException exc) {
            logger.logExceptionIfDebugEnabled(exc);
            color = Color.black;
        }

		panel = new JPanel(new BorderLayout());
		label = new JLabel(option.getValue());
		label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		colorLabel = new JLabel();
		colorLabel.setOpaque(true);
		colorLabel.setBackground(Color.WHITE);
		colorLabel.setIcon(createImageIcon(12, 12, color));
		JButton button = new JButton("...");
		button.setMargin(new Insets(1, 1, 1, 1));
		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent paramActionEvent) {
				onShowColorDialog();
			}
		});
		panel.add(colorLabel, BorderLayout.WEST);
		panel.add(label, BorderLayout.CENTER);
		panel.add(button, BorderLayout.EAST);
	}

	protected void onShowColorDialog() {
        Color color;
        try {
            color = colorStringConverter.reconvert(option.getValue());
        } catch (ConversionException exc) {
            logger.logExceptionIfDebugEnabled(exc);
            color = Color.black;
        }

		JColorChooser pane = new JColorChooser(color);
		// Adds an extra chooser panel alongside the chooser's standard ones.
		pane.addChooserPanel(new TransparentColorChooserPanel());

		// Passed as the dialog's OK listener, so its color stays null unless the user confirms.
		ColorTracker ok = new ColorTracker(pane);

        aborted = false;
		// The dialog is modal, so setVisible below blocks until the user closes it, and the checks
		// after it see the final outcome.
		JDialog dialog = JColorChooser.createDialog(table, "Choose color..", true, pane, ok, new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent paramActionEvent) {
				aborted = true;
			}
		});


		dialog.setVisible(true);

		// the tracker only holds a color if the dialog was confirmed
		Color selectedColor = ok.getColor();
		// Needs both no cancel and a confirmed color; closing the window without pressing either
		// button leaves the tracker's color null, so nothing is sent.
		if (!aborted && selectedColor != null) {
            label.setText(colorStringConverter.convert(selectedColor));
			colorLabel.setIcon(createImageIcon(12, 12, selectedColor));
			OptionsTableEntry optionEntry = (OptionsTableEntry) table.getModel().getValueAt(row, 1);
			// The field ID comes from the view state's focused element at the moment of the
			// change, not from the table row.
			OptionChangeEvent oce = new OptionChangeEvent(optionEntry.getPath(), viewState.getElementFocused(), label.getText());
			eventDispatcher.dispatchEvent(oce);
		}
	}

    @Override
    public Object getCellEditorValue() {
        return option.getValue();
    }

    // Returns the panel used to edit the cell and remembers its table position
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        this.table = table;
        this.row = row;

        return panel;
    }

	/**
	 * Draws a one-pixel black frame and fills its inside with the color; for 12 by 12 the frame
	 * runs along pixels 0 and 11 and the fill covers pixels 1 to 10 in each direction.
	 */
	private ImageIcon createImageIcon(int width, int height, Color color) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.black);
		graphics.drawRect(0, 0, width - 1, height - 1);
		graphics.setColor(color);
		graphics.fillRect(1, 1, width - 2, height - 2);
		graphics.dispose();
		return new ImageIcon(image);
	}

    /**
     * Does the same bookkeeping as getTableCellEditorComponent, for callers that use the panel
     * directly.
     */
    public JPanel getPanel(JTable table, int row) {
        this.table = table;
        this.row = row;
        return panel;
    }

    /**
     * Records the chooser's color only when its action fires, which happens only on OK because it
     * is registered as the dialog's OK listener.
     */
    class ColorTracker implements ActionListener, Serializable {
        JColorChooser chooser;
        Color color = null;

        public ColorTracker(JColorChooser c) {
            chooser = c;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            color = chooser.getColor();
        }

        public Color getColor() {
            return color;
        }
    }

}
