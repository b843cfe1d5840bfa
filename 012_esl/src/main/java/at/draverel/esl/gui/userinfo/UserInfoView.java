/*
 * Message log view. Each add* call wraps its text in an InfoMessage subtype and hands it to the
 * Swing event thread, which puts it at the top of a list model, trims the model and calls
 * notifyActivated(). Each row is drawn by its own message through LabelRenderer, using the view's
 * formatter. Right-clicking offers Clear, and a double-click runs execute() on the selected
 * message.
 */
package at.draverel.esl.gui.userinfo;

import at.draverel.toolkit.gui.AbstractView;
import at.draverel.toolkit.gui.MouseEventAdapter;
import at.draverel.toolkit.gui.View;
import at.draverel.toolkit.userinfo.UserInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class UserInfoView extends AbstractView implements UserInfo, View {

    /**
     * Holds only InfoMessage objects, since dispatchMessage() is the only place that adds to it;
     * the renderer and executeSelectedItem() cast on that basis.
     */
    private final DefaultListModel model = new DefaultListModel();
    private final JList list = new JList(model);
    private final JPanel panel;

    public UserInfoView() {
        // Time-only default, the same style as InfoMessage's own default.
        this(DateTimeFormat.forStyle("-M"), null);
    }

    public UserInfoView(DateTimeFormatter formatter) {
        this(formatter, null);
    }

    public UserInfoView(DateTimeFormatter formatter, Font font) {
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new LabelRenderer(formatter));
        // The font is null when one of the shorter constructors is used.
        list.setFont(font);

        panel = new JPanel();
        panel.setLayout(new BorderLayout());
        // The vertical scrollbar is always shown; the horizontal one appears only when a line is
        // too wide.
        panel.add(new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));

        final JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem clearItem = new JMenuItem("Clear");
        popupMenu.add(clearItem);
        clearItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                clear();
            }
        });
        list.addMouseListener(new MouseEventAdapter() {
            public void onDoubleClick(MouseEvent event) {
                executeSelectedItem();
            }

            public void onPopupTrigger(MouseEvent event) {
                // Shows the menu at the mouse position within the list.
                popupMenu.show(event.getComponent(), event.getX(), event.getY());
            }
        });

    }

    public Component getComponent() {
        return panel;
    }

    public String getTitle() {
        return "Messages";
    }

    @Override
    public void addInfo(String message, Object... args) {
        addMessage(new InfoMessage(message, args));
    }

    @Override
    public void addWarning(String message, Object... args) {
        addMessage(new WarningMessage(message, args));
    }

    public void addError(String message, Object... args) {
        addMessage(new ErrorMessage(message, args));
    }

    public void addException(Throwable exc) {
        addMessage(new ExceptionMessage(exc));
    }

    public void addException(String message, Throwable exc) {
        addMessage(new ExceptionMessage(message, exc));
    }

    public void clear() {
        model.clear();
    }

    private void executeSelectedItem() {
        InfoMessage infoMessage = (InfoMessage) list.getSelectedValue();
        // Nothing selected gives null, for example after Clear.
        if (infoMessage != null) {
            infoMessage.execute();
        }
    }

    private void addMessage(final InfoMessage message) {
        // Model changes run on the event dispatch thread, so add* may be called from any thread,
        // and messages arrive in call order.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                dispatchMessage(message);
            }
        });
    }

    private void dispatchMessage(InfoMessage message) {
        // Null and blank messages are dropped without a notification.
        if (message != null && !message.isEmpty()) {
            // Newest first, at index 0.
            model.add(0, message);
            if (model.getSize() > 1500) {
                // Trims in bulk: past 1500 entries, indices 1000 to the end are removed. So 1501
                // entries drop to 1000, and the list grows again before the next trim.
                model.removeRange(1000, model.getSize() - 1);
            }
            notifyActivated();
        }
    }

    private static class LabelRenderer extends DefaultListCellRenderer {

        private final DateTimeFormatter formatter;

        public LabelRenderer(DateTimeFormatter formatter) {
            this.formatter = formatter;
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The default renderer sets selection colors and font first; the message then replaces
            // the text and, when not selected, the color.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            InfoMessage message = (InfoMessage) value;
            message.formatLabel(this, isSelected, formatter);

            return this;
        }
    }
}
