/*
 * A Swing panel that lists user messages with the newest first. Double-clicking runs the selected
 * message's execute, and a context menu clears the list. Each add method wraps its text in one of
 * the message classes and queues it on the event dispatch thread. Queued messages are inserted in
 * the order the calls were made. Each message then draws itself through LabelRenderer, which lets
 * it set its own colour.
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

public class UserInfoView extends AbstractView implements UserInfo, View {
	
	/**
	 * Raw model and list; only InfoMessage objects are ever added, which the casts in
	 * executeSelectedItem and LabelRenderer rely on.
	 */
	private final DefaultListModel model = new DefaultListModel();
	private final JList list = new JList(model);
	private final JPanel panel;
	
	
	public UserInfoView() {

		// Single selection, because double-click acts on one message.
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new LabelRenderer());
		
		panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));

		// add contextmenu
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
				
				popupMenu.show(event.getComponent(), event.getX(), event.getY());
			}
		});
	}

	
	public UserInfoView(Font font) {

		this();
		setFont(font);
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


	public void setFont(Font font) {
		
		list.setFont(font);
	}

	
	private void executeSelectedItem() {
		
		final InfoMessage infoMessage = (InfoMessage) list.getSelectedValue();
		
		if(infoMessage != null) {
			infoMessage.execute();
		}
	}

	
	/**
	 * The model is changed only on the event dispatch thread, so these methods may be called from
	 * other threads; queued runs keep call order.
	 */
	private void addMessage(final InfoMessage message) {

		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				
				dispatchMessage(message);
			}
		});
	}

	
	private void dispatchMessage(InfoMessage message) {

		// Null or blank messages are dropped without notifying anyone.
		if (message == null || message.isEmpty())
		    return;

        // Inserting at index 0 keeps the newest message on top.
        model.add(0, message);

        // Trimming waits until the list passes 1500 entries and then cuts back to 1000, so removal
        // happens in batches. For example, with 1501 entries removeRange(1000, 1500) drops the 501
        // oldest, both ends included.
        if (model.getSize() > 1500) {

            model.removeRange(1000, model.getSize() - 1);
        }

        // Called once for each message that is kept.
        notifyActivated();
	}
	
	
	private static class LabelRenderer extends DefaultListCellRenderer {

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			
			// The super call sets selection colours and font; formatLabel then replaces the text
			// and, when unselected, the foreground colour.
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			
			InfoMessage message = (InfoMessage)value;
			message.formatLabel(this, isSelected);
			return this;

		}
	}
}
