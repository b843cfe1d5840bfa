/*
 * Builds a wizard page where the user enters host, port, user name and password of a server, and
 * checks on proceeding that the server answers before passing the address on. Every edit in any of
 * the four text fields runs validate(), which asks each editor for errors, reports the combined
 * result to the wizard's ValidationListener and, when all four pass, rebuilds serviceAddress.
 * canProceed() depends only on serviceAddress being set. proceed() queries the service status and
 * writes both the status and the address into the shared data map, returning null when the server
 * cannot be reached.
 */
package at.draverel.esl.tools.config.wizard;

import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.gui.editor.HostEditor;
import at.draverel.esl.gui.editor.PortEditor;
import at.draverel.esl.gui.editor.StringEditor;
import at.draverel.esl.service.ServiceClient;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.gui.SpringUtilities;
import at.draverel.toolkit.gui.wizard.ValidationListener;
import at.draverel.toolkit.gui.wizard.WizardDialog;
import at.draverel.toolkit.gui.wizard.WizardPanel;
import at.draverel.toolkit.http.WebserviceException;
import at.draverel.toolkit.log.ESLLogger;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ServerWizard implements WizardPanel {

	static ESLLogger logger = ESLLogger.getLogger(ServerWizard.class);

	/**
	 * Root component returned by getPanel(); it is built once in the constructor and reused on
	 * each visit.
	 */
	private JPanel panel;
	/**
	 * Null until wizardWillBeShown runs, and validate() returns without effect until then, so the
	 * setValue calls in the constructor trigger no validation.
	 */
	private ValidationListener listener;

	private HostEditor hostEditor;
	private PortEditor portEditor;
	private StringEditor userEditor;
	private StringEditor passwordEditor;

	/**
	 * Stays null until all four editors have validated without errors, or until a stored address
	 * is restored from the data map.
	 */
	private ServiceAddress serviceAddress;

	public ServerWizard() {
		panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder("Server"));

		// top panel
		JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		topPanel.add(new JLabel("Configure a server to connect to:"));
		panel.add(topPanel, BorderLayout.NORTH);

		// One listener is shared by all four text fields, so any edit revalidates the whole form;
		// all three document events are handled the same way.
		DocumentListener documentListener = new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				validate();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				validate();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				validate();
			}
		};

		JPanel bottomPanel = new JPanel(new SpringLayout());
		bottomPanel.add(new JLabel("Server address:"));
		hostEditor = new HostEditor();
		hostEditor.setCanBeNull(false);
		hostEditor.setValue("localhost");
		bottomPanel.add(hostEditor.getEditorComponent());
		// The document listener must sit on the field's Document to see every insert and removal;
		// the cast relies on the editor component being a JTextField.
		JTextField text = (JTextField) hostEditor.getEditorComponent();
		text.getDocument().addDocumentListener(documentListener);

		// port
		bottomPanel.add(new JLabel("Port:"));
		portEditor = new PortEditor();
		portEditor.setCanBeNull(false);
		portEditor.setValue(8000);
		((JTextField) portEditor.getEditorComponent()).getDocument().addDocumentListener(documentListener);
		bottomPanel.add(portEditor.getEditorComponent());

		// user
		userEditor = new StringEditor(false);
		((JTextField) userEditor.getEditorComponent()).getDocument().addDocumentListener(documentListener);
		// Setting the value after attaching the listener fires validate(), which still does
		// nothing here because listener is null.
		userEditor.setValue("admin");
		bottomPanel.add(new JLabel("Username:"));
		bottomPanel.add(userEditor.getEditorComponent());

		// password
		passwordEditor = new StringEditor(false);
		((JTextField) passwordEditor.getEditorComponent()).getDocument().addDocumentListener(documentListener);
		passwordEditor.setValue("admin");
		bottomPanel.add(new JLabel("Password:"));
		bottomPanel.add(passwordEditor.getEditorComponent());

		// Lays the eight components out as 4 rows by 2 columns (label, field) with 5-pixel offsets
		// and padding; the row count must match the number of label/field pairs added above.
		SpringUtilities.makeCompactGrid(bottomPanel, 4, 2, 5, 5, 5, 5);

		// Wrapping the grid at NORTH of a BorderLayout keeps it at its preferred height instead of
		// stretching it over the page.
		JPanel p = new JPanel(new BorderLayout());
		p.add(bottomPanel, BorderLayout.NORTH);
		panel.add(p, BorderLayout.CENTER);
	}

	/**
	 * Each editor is validated before hasErrors() is read, so the flags reflect the current text.
	 * The listener always hears the combined result, but serviceAddress is only replaced when
	 * every editor is error-free.
	 */
	private void validate() {
		if (listener != null) {
			hostEditor.validate();
			portEditor.validate();
			userEditor.validate();
			passwordEditor.validate();
			listener.validated(!hostEditor.hasErrors() && !portEditor.hasErrors() && !userEditor.hasErrors() && !passwordEditor.hasErrors());
			// Example: host localhost and port 8000 with no editor errors give a new address for
			// localhost:8000 built from the current editor values.
			if (!hostEditor.hasErrors() && !portEditor.hasErrors() && !userEditor.hasErrors() && !passwordEditor.hasErrors())
				serviceAddress = new ServiceAddress(false, hostEditor.getValue(), portEditor.getValue().intValue(), userEditor.getValue(), passwordEditor.getValue());
		}
	}

	@Override
	public String getIdentifier() {
		return "Server";
	}

	@Override
	public JPanel getPanel() {
		return panel;
	}

	@Override
	public boolean canProceed() {
		// True once validate() has succeeded or an address was restored in wizardWillBeShown.
		return serviceAddress != null;
	}

	@Override
	public void wizardWillBeShown(Map<String, Object> data, ValidationListener listener, WizardDialog wizard) {
		this.listener = listener;
		// A previous visit stored the address under this page's identifier, "Server". Restoring it
		// refills the editors. Each setValue revalidates and replaces serviceAddress from the
		// editors, so the values are read from the stored address.
		if (data.containsKey(getIdentifier())) {
			ServiceAddress storedAddress = (ServiceAddress) data.get(getIdentifier());
			serviceAddress = storedAddress;
			hostEditor.setValue(storedAddress.getHost());
			portEditor.setValue(storedAddress.getPort());
			userEditor.setValue(storedAddress.getUsername());
			passwordEditor.setValue(storedAddress.getPassword());
		}
		// Reports the restored state first; validate() then re-checks the editors and reports
		// their actual result.
		listener.validated(canProceed());
		validate();
	}

	@Override
	public Map<String, Object> proceed(Map<String, Object> data) {
		// Revalidates first so that serviceAddress matches the latest editor contents before
		// connecting.
		validate();
		if (serviceAddress != null) {
			try {
				// The wait cursor is set on the top-level window and reset in finally, so every
				// return path, including the early returns, restores the default cursor.
				panel.getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				ServiceClient serviceClient = new ServiceClient(serviceAddress);
				serviceClient.setCredentials(userEditor.getValue(), passwordEditor.getValue());
				serviceClient.queryServiceStatus();
				// A query that throws nothing but yields no status is treated as unreachable, and
				// the message shown has an empty detail part.
				if (serviceClient.getServiceStatus() == null) {
					showNotReachableMessage(serviceAddress, "");
					return null;
				}
				// Stored under "serviceStatus", the key SummaryWizard reads later.
				data.put("serviceStatus", serviceClient.getServiceStatus());
			} catch (WebserviceException exc) {
				logger.warn("Could not connect to server: %s (%s)", new Object[] { serviceAddress.getHost(), exc.getMessage() });
				logger.logExceptionIfDebugEnabled(exc);
				showNotReachableMessage(serviceAddress, exc.getMessage());
				return null;
			} catch (InitializationException exc) {
				logger.warn("Could not connect to server: %s (%s)", new Object[] { serviceAddress.getHost(), exc.getMessage() });
				logger.logExceptionIfDebugEnabled(exc);
				showNotReachableMessage(serviceAddress, exc.getMessage());
				return null;
			} finally {
				panel.getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}

		// Reached only after a successful connection test or when serviceAddress is null; in the
		// null case data is returned without an address. The key "Server" is the one
		// wizardWillBeShown restores from and SummaryWizard reads.
		if (serviceAddress != null) {
			data.put(getIdentifier(), serviceAddress);
		}

		return data;
	}

	private void showNotReachableMessage(ServiceAddress currentServiceAddress, String message) {
		// The dialog appears only while the wizard window is visible, e.g. "Could not connect to
		// server localhost:8000: " followed by the message; otherwise the failure is silent apart
		// from the log.
		if (getPanel().getTopLevelAncestor().isVisible())
			JOptionPane.showMessageDialog(panel, String.format("Could not connect to server %s:%d: %s", currentServiceAddress.getHost(), Integer.valueOf(currentServiceAddress.getPort()), message), "Server not reachable", JOptionPane.WARNING_MESSAGE);
	}

	@Override
	public boolean onCancel() {
		return true;
	}

	@Override
	public Map<String, Object> onPrevious(Map<String, Object> data) {
		return data;
	}

	@Override
	public boolean canPrevious() {
		return true;
	}
}
