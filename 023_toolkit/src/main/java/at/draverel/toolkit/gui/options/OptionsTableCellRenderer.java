/*
 * Builds the Swing component drawn in each cell of the options table and stores it in a map keyed
 * by row entry and column. getTableCellRendererComponent reads the row's OptionsTableEntry from
 * the model and sends the key column to getKeyComponent. Value cells are chosen by option type:
 * boolean options get a check box, enum options get icon toggle buttons or a label, colors get a
 * ColorTableCell panel, and most other options get a label plus a "..." button. Header rows, which
 * have no option, get a button that shows or hides their child rows by changing entry visibility
 * and then refreshing the model.
 */
package at.draverel.toolkit.gui.options;

import at.draverel.toolkit.gui.DisplayableOption;
import at.draverel.toolkit.gui.IconUtils;
import at.draverel.toolkit.gui.SpringUtilities;
import at.draverel.toolkit.gui.ViewState;
import at.draverel.toolkit.gui.event.EventDispatcher;
import at.draverel.toolkit.gui.event.ShowEditOptionDialogEvent;
import at.draverel.toolkit.image.NodeIcon;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.options.converter.BooleanStringConverter;
import at.draverel.toolkit.options.converter.ConversionException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class OptionsTableCellRenderer implements TableCellRenderer {

    /**
     * Shared by every renderer instance; it only records conversion and enum-reflection failures
     * when debugging is enabled.
     */
    static ESLLogger logger = ESLLogger.getLogger(OptionsTableCellRenderer.class);

    /**
     * Turns the stored string value of a boolean option back into a boolean for the check box.
     */
    private BooleanStringConverter booleanStringConverter = new BooleanStringConverter();
    /**
     * Header button icons: '-' marks an expanded group and '+' a collapsed one.
     */
    private final static Icon DEFAULT_CLOSED_ICON = new NodeIcon('+');

    private final static Icon DEFAULT_OPEN_ICON = new NodeIcon('-');

    private final EventDispatcher eventDispatcher;
    private final ViewState viewState;

    /**
     * Cache of rendered components. Once a component is stored for an equal CellComponentEntry,
     * later renders of that cell return the stored component.
     */
    private Map<CellComponentEntry, Component> map = new HashMap<CellComponentEntry, Component>();

    public OptionsTableCellRenderer(EventDispatcher eventDispatcher, ViewState viewState) {
        this.eventDispatcher = eventDispatcher;
        this.viewState = viewState;
    }

    /**
     * Returns the cached component if an equal entry and column is already stored, and the new
     * comp is then discarded. Otherwise it stores comp, giving value-column components a white
     * background first, and returns it.
     */
    public Component add(Component comp, OptionsTableEntry value, int col) {

        CellComponentEntry entry = new CellComponentEntry(value, col);
        if ( map.containsKey(entry) ) {
            return map.get(entry);
        }
        if ( col == OptionsTableModel.COL_VALUE ) {
            comp.setBackground(Color.WHITE);
        }
        map.put(entry, comp);
        return comp;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {

        // The row's key and entry are always read from the model, whatever column is being drawn,
        // because the value column holds the OptionsTableEntry itself.
        Object key = table.getModel().getValueAt(row, OptionsTableModel.COL_KEY);
        final OptionsTableEntry optionEntry = (OptionsTableEntry) table.getModel().getValueAt(row, OptionsTableModel.COL_VALUE);
        DisplayableOption option = optionEntry.getDisplayableOption();

        if ( column == OptionsTableModel.COL_KEY ) {
            // Tool tips come only from real options. Header rows have no option and pass null.
            return add(getKeyComponent((OptionsTableModel) table.getModel(), row, key.toString(), optionEntry,
                                                  (option != null ? option.getToolTip() : null)), optionEntry, column);
        }
        else {
            if ( option != null ) {
                if ( option.getOptionType().equals("BooleanOption") ) {
                    try {
                        return add(getCheckBox("", booleanStringConverter.reconvert(option.getValue())), optionEntry, column);
                    }
                    catch ( ConversionException exc ) {
                        // If the value can't be converted, an unchecked box is shown, and it is
                        // not cached, so the conversion is tried again on the next paint.
                        logger.logExceptionIfDebugEnabled(exc);
                        return getCheckBox("", false);
                    }
                }
                else if ( option.getOptionType().equals("EnumOption") ) {
                    return add(getEnumComponent(key.toString(), option, table, row), optionEntry, column);
                }
                else if ( option.getOptionType().equals("StringChoiceOption") ) {
                    return add(getLabel(option.getValue()), optionEntry, column);
                }
                else if ( option.getOptionType().equals("ColorOption") ) {
                    return add(new ColorTableCell(option, eventDispatcher,viewState).getPanel(table, row), optionEntry, column);
                }
                else if ( key.toString().equals("font-family") || key.toString().equals("fontName") ) {
                    return add(getLabel(option.getValue()), optionEntry, column);
                }
                else if ( optionEntry.getPath().getFirstElement().equals("rotation") && viewState.getElementFocused() < 0 ) {
                    return add(getLabel(option.getValue()), optionEntry, column);
                }
                // Default case: the value as text, with a small "..." button that dispatches an
                // event asking for an edit dialog for the focused element, this entry's path and
                // its option.
                JPanel panel = new JPanel(new BorderLayout());
                panel.add(getLabel(option.getValue()), BorderLayout.CENTER);
                JButton button = new JButton("...");
                button.setMargin(new Insets(1, 1, 1, 1));
                button.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        ShowEditOptionDialogEvent event =  new ShowEditOptionDialogEvent(viewState.getElementFocused(),
                                optionEntry.getPath(),optionEntry.getDisplayableOption());
                        eventDispatcher.dispatchEvent(event);
                    }
                });
                panel.add(button, BorderLayout.EAST);
                return add(panel, optionEntry, column);
            }
        }

        // Reached only for a value cell whose entry has no option, so header rows show nothing in
        // the value column.
        return null;
    }

    /**
     * Reads the enum's constant names by reflection from the class of the option's current enum
     * value, keeping only fields that are enum constants.
     */
    private Component getEnumComponent(String key, DisplayableOption option, JTable table, int row) {
        if ( option.isEnum() ) {
            try {
                Class<? extends java.lang.Enum> enumConstants = (Class<? extends java.lang.Enum>) option.getEnum().getClass();
                Field[] fields = enumConstants.getDeclaredFields();
                List<String> enumNames = new ArrayList<String>();
                for ( Field field : fields ) {
                    if ( field.isEnumConstant() ) {
                        enumNames.add(field.getName());
                    }
                }
                // With exactly two constants and an icon named after the key, one toggle button
                // switches between them. With two constants and no such icon, the code falls
                // through to the plain label at the end.
                if ( enumNames.size() == 2 ) {
                    if ( IconUtils.isIconAvailable(key) ) {
                        String enabledValue;
                        String disabledvalue;
                        // Picks the "on" and "off" values. If the first constant is neither
                        // "normal" nor "none", the second one is enabled: [OFF, ON] gives enabled
                        // "on" and disabled "off". Otherwise the first is enabled: [normal, bold]
                        // gives enabled "normal" and disabled "bold".
                        enabledValue = (!enumNames.get(0).equals("normal") &&
                                !enumNames.get(0).equals("none") ? enumNames.get(1).toLowerCase() :
                                enumNames.get(0).toLowerCase());
                        disabledvalue = (!enumNames.get(0).equals("normal") &&
                                !enumNames.get(0).equals("none") ? enumNames.get(0).toLowerCase() :
                                enumNames.get(1).toLowerCase());
                        SingleButtonEditor singleButtonEditor = new SingleButtonEditor(eventDispatcher,viewState.getElementFocused(),option,IconUtils.loadImageIcon(key), enabledValue, disabledvalue);
                        return singleButtonEditor.getPanel(table, row);
                    }
                }
                else {
                    // With any other count, every constant needs an icon named key_constant, for
                    // example "align_left". The first missing icon makes the cell a plain label.
                    // The TreeMap orders the icons by constant name.
                    Map<String, ImageIcon> icons = new TreeMap<String, ImageIcon>();
                    for ( String enumName : enumNames ) {
                        String iconName = String.format("%s_%s", key, enumName.toLowerCase());
                        if ( !IconUtils.isIconAvailable(iconName) ) {
                            return getLabel(option.getValue());
                        }
                        icons.put(enumName, IconUtils.loadImageIcon(iconName));
                    }
                    ButtonEditor buttonEditor = new ButtonEditor(eventDispatcher,viewState.getElementFocused(),option,icons);
                    return buttonEditor.getPanel(table, row);
                }
            }
            catch ( Exception exc ) {
                // Any reflection or loading failure is only logged, and the cell falls back to the
                // plain label below.
                logger.logExceptionIfDebugEnabled(exc);
            }
        }
        return getLabel(option.getValue());
    }

    /**
     * Builds the key cell, indented by path depth. Option rows get a label. Header rows get a
     * panel holding a collapse button and a label.
     */
    public Component getKeyComponent(final OptionsTableModel optionsTableModel,
                                     final int row,
                                     String key,
                                     final OptionsTableEntry optionEntry,
                                     String toolTip) {
        if ( optionEntry.getDisplayableOption() != null ) {
            JLabel label = getLabel(key, optionEntry.getPath().getSize());
            if ( toolTip != null ) {
                // Only the text before the first "Example" is kept in the tool tip. "Size in px.
                // Example: 12" becomes "Size in px. ".
                int indexOf = toolTip.indexOf("Example");
                if ( indexOf >= 0 ) {
                    toolTip = toolTip.substring(0, indexOf);
                }
                label.setToolTipText(toolTip);
            }
            return label;
        }
        else {

            final JPanel panel = new JPanel(new SpringLayout());
            final JButton button = new JButton(DEFAULT_OPEN_ICON);
            button.setMargin(new Insets(0, 0, 0, 0));
            button.addActionListener(new ActionListener() {

                // Each header button keeps its own open state, starting open to match the '-'
                // icon. Because cached components are reused, the state lasts across repaints.
                private boolean isOpen = true;

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The toggle runs later on the event thread. fireTableDataChanged is needed so
                    // the model recounts visible rows and the table rebuilds.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            if ( isOpen ) {
                                isOpen = false;
                                button.setIcon(DEFAULT_CLOSED_ICON);
                                setChildsVisible(false);
                            }
                            else {
                                button.setIcon(DEFAULT_OPEN_ICON);
                                setChildsVisible(true);
                                isOpen = true;
                            }
                            optionsTableModel.fireTableDataChanged();
                        }

                        // Sets visibility on the following rows whose path is deeper than this
                        // header's, up to the next row that is not deeper. indexOf finds the
                        // header in the model's live list.
                        private void setChildsVisible(boolean visibility) {
                            int currentDepth = optionEntry.getPath().getSize();
                            List<OptionsTableEntry> rows = optionsTableModel.getAllRows();
                            int index = rows.indexOf(optionEntry);
                            index++;
                            for ( int i = index; i < rows.size(); i++ ) {
                                OptionsTableEntry row = rows.get(i);
                                int depth = row.getPath().getSize();
                                if ( depth > currentDepth ) {
                                    row.setVisible(visibility);
                                }
                                else {
                                    break;
                                }
                            }
                        }
                    });
                }
            });

            panel.add(button);
            JLabel label = getLabel(key, optionEntry.getPath().getSize());
            // The panel takes over the label's depth indent, and the label's own border is
            // removed, so the button is indented rather than shifted twice.
            panel.setBorder(label.getBorder());
            label.setBorder(null);
            panel.add(label);
            // One row of two cells, button and label, with 3 px between them.
            SpringUtilities.makeCompactGrid(panel, 1, 2,
                                            0, 0, //initX, initY
                                            3, 0); //xPad, yPad

            panel.setToolTipText(toolTip);
            return panel;
        }
    }

    private JLabel getLabel(String text, int depth) {
        JLabel label = getLabel(text);
        // Left padding of 10 px per path level, so depth 3 is indented 30 px.
        label.setBorder(new EmptyBorder(0, depth * 10, 0, 0));
        return label;
    }

    private JLabel getLabel(String text) {
        return new JLabel(text);
    }

    private JCheckBox getCheckBox(String text, boolean selected) {
        JCheckBox checkBox = new JCheckBox(text, selected);
        return checkBox;
    }

}
