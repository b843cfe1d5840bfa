/*
 * Edits a colour option inside a Swing table cell by showing a 12×12 colour swatch, the option's
 * text value and a "..." button. The button opens a modal colour chooser seeded with the option's
 * current colour. When the user confirms with OK, the label and swatch are updated and an
 * OptionChangeEvent with the new colour text goes to the event dispatcher. Either
 * getTableCellEditorComponent or getPanel must run before the button is pressed, because they
 * store the table and row that the dialog and the event's path lookup read.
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
import java.awt.Paint;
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

public class ColorTableCell extends AbstractCellEditor implements TableCellEditor
{

    /**
     * Used only to log colour-parse failures, and only when debug logging is enabled.
     */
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
     * Set to true by the dialog's Cancel listener and reset before each dialog opens, so an
     * earlier cancel cannot suppress a later OK.
     */
    private boolean aborted = false;


    public ColorTableCell(DisplayableOption option, EventDispatcher eventDispatcher, ViewState viewState)
    {
        this.option = option;
        this.eventDispatcher = eventDispatcher;
        this.viewState = viewState;
        this.colorStringConverter = new ColorStringConverter();
        Paint color;
        try
        {
            // An option value that cannot be parsed falls back to a black swatch rather than
            // failing construction.
            color = colorStringConverter.reconvert(option.getValue());
        } catch (ConversionException exc)
        {
            logger.logExceptionIfDebugEnabled(exc);
            color = Color.black;
        }
        panel = new JPanel(new BorderLayout());
        label = new JLabel(option.getValue());
        // Five pixels of left padding keep the text clear of the swatch.
        label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        colorLabel = new JLabel();
        colorLabel.setOpaque(true);
        // The opaque white background shows behind transparent or partly transparent swatch
        // pixels.
        colorLabel.setBackground(Color.WHITE);
        colorLabel.setIcon(createImageIcon(12, 12, color));

        JButton button = new JButton("...");
        button.setMargin(new Insets(1, 1, 1, 1));
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onShowColorDialog();
            }
        });

        panel.add(colorLabel, BorderLayout.WEST);
        panel.add(label, BorderLayout.CENTER);
        panel.add(button, BorderLayout.EAST);
    }

    protected void onShowColorDialog()
    {
        Paint color;
        try
        {
            // Re-parses the option's stored value each time, so the chooser starts from the
            // option's value and not from the colour last picked in this cell.
            color = colorStringConverter.reconvert(option.getValue());
        } catch (ConversionException exc)
        {
            logger.logExceptionIfDebugEnabled(exc);
            color = Color.black;
        }

        // JColorChooser can only be seeded with a Color, so any other Paint leaves the dialog
        // unopened.
        if (!(color instanceof Color))
            return;

        JColorChooser pane = new JColorChooser((Color) color);
        // Adds a TransparentColorChooserPanel as an extra panel alongside the chooser's standard
        // panels.
        pane.addChooserPanel(new TransparentColorChooserPanel());
        // Serves as the OK listener, so a colour is captured only when OK is pressed.
        ColorTracker ok = new ColorTracker(pane);
        aborted = false;
        // The dialog is modal, so setVisible below blocks until the dialog closes, and the result
        // can be read right after it.
        JDialog dialog = JColorChooser.createDialog(table, "Choose color..", true, pane, ok, new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                aborted = true;
            }
        });

        dialog.setVisible(true);
        // Stays null if the window is closed without pressing OK or Cancel, and then nothing is
        // changed.
        Color selectedColor = ok.getColor();
        if (!aborted && selectedColor != null)
        {
            label.setText(colorStringConverter.convert(selectedColor));
            colorLabel.setIcon(createImageIcon(12, 12, selectedColor));
            // create OptionChangeEvent and dispatch it
            OptionsTableEntry optionEntry = (OptionsTableEntry) table.getModel().getValueAt(row, 1);
            // The event carries the option path, the currently focused element from the view
            // state, and the new colour text.
            OptionChangeEvent oce = new OptionChangeEvent(optionEntry.getPath(), viewState.getElementFocused(), label.getText());
            eventDispatcher.dispatchEvent(oce);
        }
    }

    public Object getCellEditorValue()
    {
        // Returns the value held by the option, not the label text.
        return option.getValue();
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        this.table = table;
        this.row = row;
        return panel;
    }

    private ImageIcon createImageIcon(int width, int height, Paint color)
    {
        // ARGB keeps any alpha in the colour visible in the icon.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setPaint(Color.black);
        // Draws a one-pixel black frame and fills only the inside; with 12×12 the outline covers
        // pixels 0 to 11 and the fill covers the 10×10 block from (1,1).
        graphics.drawRect(0, 0, width - 1, height - 1);
        graphics.setPaint(color);
        graphics.fillRect(1, 1, width - 2, height - 2);
        graphics.dispose();
        return new ImageIcon(image);
    }

    public JPanel getPanel(JTable table, int row)
    {
        // Has the same effect as getTableCellEditorComponent, so the panel can be obtained without
        // the editor-specific arguments.
        this.table = table;
        this.row = row;
        return panel;
    }

    // implements java.awt.event.ActionListener
    class ColorTracker implements ActionListener, Serializable
    {
        JColorChooser chooser;
        Color color = null;

        public ColorTracker(JColorChooser c)
        {
            chooser = c;
        }

        public void actionPerformed(ActionEvent e)
        {
            // Takes the chooser's colour at the moment OK fires; the later getColor call returns
            // this snapshot.
            color = chooser.getColor();
        }

        public Color getColor()
        {
            return color;
        }
    }
}
