/*
 * Shows one block per executed update, each with its description, an OK/FAILED badge and a
 * sortable table of per-label results, followed by totals of successful and failed label updates.
 * wizardWillBeShown pulls the results, labels, configuration, server address and statuses out of
 * the shared data map under fixed keys and rebuilds the result panel from them. The export button
 * serialises these same fields into an XML document and writes it, indented, to a user-chosen
 * file. The resend button sets canReturn, collects task groups into tasksForData and forces the
 * wizard back; onPrevious then hands these groups on under the "tasks" key.
 */
package at.draverel.esl.tools.config.wizard;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.core.ServiceStatus;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.gui.LabelIdTableCellRenderer;
import at.draverel.esl.gui.LabelTypeTableCellRenderer;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tools.config.AbstractUpdateConfiguration;
import at.draverel.esl.tools.config.UpdateConfigurationXMLSerializer;
import at.draverel.esl.tools.config.gui.LabelUpdateStatusTableCellRenderer;
import at.draverel.esl.tools.config.update.LabelUpdateResult;
import at.draverel.esl.tools.config.update.LabelUpdateStatus;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.gui.SpringUtilities;
import at.draverel.toolkit.gui.wizard.ValidationListener;
import at.draverel.toolkit.gui.wizard.WizardDialog;
import at.draverel.toolkit.gui.wizard.WizardPanel;
import at.draverel.toolkit.http.XMLContentProducer;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Document;

/**
 * After the tasks have been executed, this panel shows the detailed results of the update process. If any of the tasks
 * failed, a button will be active to return to the previous step and resend the failed updates.
 */
public class SummaryWizard implements WizardPanel {

	static ESLLogger logger = ESLLogger.getLogger(SummaryWizard.class);

	private final JPanel panel;

	private final JButton resendFailedButton;

	/**
	 * Built once in the constructor and reused for every export.
	 */
	private final Transformer transformer;
	private final UpdateConfigurationXMLSerializer serializer;

	// model
	private List<ExecutableUpdate> results;

	private Collection<Collection<Task>> notExecutedTasks;
	private Collection<Task> remainingTasks;
	private JPanel resultPanel;
	private WizardDialog wizard;
	/**
	 * Lets the wizard go back only after the resend button was pressed; it is reset each time the
	 * page is shown.
	 */
	private boolean canReturn = false;
	/**
	 * Task groups handed back to the previous page by onPrevious; null until the resend button is
	 * pressed.
	 */
	private Collection<Collection<Task>> tasksForData;
	/**
	 * Created on the first export and then kept, so later exports reuse the same chooser and its
	 * current directory.
	 */
	private JFileChooser fileChooser;

	/**
	 * Filled from the data map in wizardWillBeShown and, together with the fields below, passed
	 * unchanged to the serializer on export.
	 */
	private List<LabelInfo> labels;

	private AbstractUpdateConfiguration configuration;

	private ServiceAddress serviceAddress;

	private ServiceStatus serviceStatus;

	private Collection<ServiceStatus> accessPointServiceStatus;

	public SummaryWizard() throws InitializationException {
		// createTransformer turns configuration errors into a RuntimeException, which aborts
		// construction of the page.
		transformer = createTransformer();

		serializer = new UpdateConfigurationXMLSerializer();

		panel = new JPanel(new BorderLayout());

		// Only the container is created here; updateResultPanel fills it each time the page is
		// shown.
		resultPanel = new JPanel();
		resultPanel.setLayout(new SpringLayout());
		panel.add(resultPanel, BorderLayout.CENTER);

		panel.setBorder(BorderFactory.createTitledBorder("Summary of executed tasks"));

		JPanel bottomPanel = new JPanel(new FlowLayout());
		resendFailedButton = new JButton("Resend failed updates");
		resendFailedButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onResendFailedButton();
			}
		});
		bottomPanel.add(resendFailedButton);
		JButton exportButton = new JButton("Export results..");
		exportButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onExportButton();
			}
		});
		bottomPanel.add(exportButton);

		panel.add(bottomPanel, BorderLayout.SOUTH);
	}

	/**
	 * Save flow: the user picks a file, ".xml" is appended if missing, an existing file must be
	 * confirmed before it is overwritten, and then the document is serialised and written.
	 * Cancelling the chooser or declining the overwrite returns without writing; IO and
	 * serialisation failures are logged and shown in an error dialog.
	 */
	protected void onExportButton() {
		if (fileChooser == null) {
			fileChooser = new JFileChooser();
			fileChooser.setMultiSelectionEnabled(false);
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileChooser.setFileFilter(new FileFilter() {

				@Override
				public String getDescription() {
					return "XML files";
				}

				@Override
				public boolean accept(File f) {
					// Directories stay visible so the user can navigate into them.
					return f.isDirectory() || FilenameUtils.isExtension(f.getName(), "xml");
				}
			});
		}

		if (fileChooser.showSaveDialog(getPanel()) == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			// For example, a chosen name of "results" becomes "results.xml" in the same directory.
			if (!FilenameUtils.isExtension(file.getName(), "xml"))
				file = new File(file.getAbsolutePath() + ".xml");

			if (file.exists()) {
				if (JOptionPane.showConfirmDialog(getPanel(), "The file already exists. Do you want to overwrite it?", "File exists", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
					return;
			}

			try {
				Document document = serializer.toXML(serviceAddress, serviceStatus, accessPointServiceStatus, configuration, labels, results);
				writeDocument(file, document);
			} catch (IOException exc) {
				logger.warn("Could not save update configuration: %s", new Object[] { exc.getMessage() });
				logger.logExceptionIfDebugEnabled(exc);
				JOptionPane.showMessageDialog(getPanel(), exc.getMessage(), "Could not save result", JOptionPane.ERROR_MESSAGE);
			} catch (SerializeException exc) {
				logger.warn("Could not save result: %s", new Object[] { exc.getMessage() });
				logger.logExceptionIfDebugEnabled(exc);
				JOptionPane.showMessageDialog(getPanel(), exc.getMessage(), "Could not save result", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Creates an identity transformer that indents its output; the extra output property sets the
	 * indent width to 4 for transformers that honour it.
	 */
	private Transformer createTransformer() {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			return transformer;
		} catch (TransformerConfigurationException exc) {
			throw new RuntimeException(exc);
		}
	}

	/**
	 * Output goes through XMLContentProducer using the shared transformer; the stream is closed in
	 * finally whether or not writing succeeds.
	 */
	private void writeDocument(File destinationFile, Document document) throws IOException {
		OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(destinationFile);
			XMLContentProducer contentProducer = new XMLContentProducer(document, transformer, null);
			contentProducer.writeTo(outputStream);
		} finally {
			StreamUtils.close(outputStream);
		}
	}

	/**
	 * Does nothing before the page has been shown, since wizard is only set then. tasksForData is
	 * rebuilt on each press, with remainingTasks first and then every group of notExecutedTasks,
	 * and both are added only when remainingTasks is set. canReturn and tasksForData are prepared
	 * before forcePrevious is called.
	 */
	protected void onResendFailedButton() {
		if (wizard != null) {
			canReturn = true;
			tasksForData = new ArrayList<Collection<Task>>();
			if (remainingTasks != null) {
				tasksForData.add(remainingTasks);
				tasksForData.addAll(notExecutedTasks);
			}
			wizard.forcePrevious();
		}
	}

	@Override
	public String getIdentifier() {
		return "Summary";
	}

	@Override
	public JPanel getPanel() {
		return panel;
	}

	@Override
	public boolean canProceed() {
		return true;
	}

	@Override
	public void wizardWillBeShown(Map<String, Object> data, ValidationListener listener, WizardDialog wizard) {
		// Previous stays unavailable on each new showing until the resend button is used again.
		canReturn = false;
		wizard.updateButtons(false, true, false);
		this.wizard = wizard;

		// These unchecked casts rely on earlier pages having put these keys into the map, e.g.
		// "Server" and "serviceStatus" as written by ServerWizard; "results" must be present
		// because updateResultPanel iterates it.
		results = (List<ExecutableUpdate>) data.get("results");
		labels = (List<LabelInfo>) data.get("labels");

		configuration = (AbstractUpdateConfiguration) data.get("labelConfiguration");
		serviceAddress = (ServiceAddress) data.get("Server");
		serviceStatus = (ServiceStatus) data.get("serviceStatus");
		accessPointServiceStatus = (Collection<ServiceStatus>) data.get("accesspoints");
		updateResultPanel();

		// The page is valid at once because there is nothing to enter.
		if (listener != null)
			listener.validated(true);
	}

	/**
	 * Sums the heights of the first rows rows and fixes every size of the table to that height at
	 * its preferred viewport width, e.g. 3 rows of 16 pixels give a height of 48.
	 */
	public static void setVisibleRowCount(JTable table, int rows) {
		int height = 0;
		for (int row = 0; row < rows; row++) {
			height += table.getRowHeight(row);
		}

		table.setSize(new Dimension(table.getPreferredScrollableViewportSize().width, height));
		table.setPreferredSize(new Dimension(table.getPreferredScrollableViewportSize().width, height));
		table.setMinimumSize(new Dimension(table.getPreferredScrollableViewportSize().width, height));
		table.setMaximumSize(new Dimension(table.getPreferredScrollableViewportSize().width, height));
	}

	/**
	 * Clears and refills resultPanel with one block per update, stacked in innerPanel inside a
	 * scroll pane, and the totals panel below it. The totals count individual LabelUpdateResults,
	 * not updates, so a single update with three failed labels adds 3 to the failed count.
	 */
	private void updateResultPanel() {
		resultPanel.removeAll();

		int successfulTaskCount = 0;
		int failedTaskCount = 0;

		JPanel innerPanel = new JPanel(new SpringLayout());

		for (ExecutableUpdate result : results) {
			JPanel p = new JPanel(new SpringLayout());

			JPanel overallPanel = new JPanel();
			overallPanel.add(createDescriptionlabel(result.getDescription()));
			overallPanel.add(createStatusLabel(result.isFailed()));
			// The layout is replaced with SpringLayout after the children are added;
			// makeCompactGrid then lays out description and badge as one row of two cells.
			overallPanel.setLayout(new SpringLayout());
			SpringUtilities.makeCompactGrid(overallPanel, 1, 2, 0, 30, 5, 25);
			p.add(overallPanel);

			LabelConfigurationUpdateResultTableModel model = new LabelConfigurationUpdateResultTableModel(result);
			JTable table = new JTable(model);
			table.setDefaultRenderer(LabelId.class, new LabelIdTableCellRenderer());
			table.setDefaultRenderer(LabelType.class, new LabelTypeTableCellRenderer());
			table.setDefaultRenderer(LabelUpdateStatus.class, new LabelUpdateStatusTableCellRenderer());
			// Row sorting lets the user reorder each table by any column.
			table.setAutoCreateRowSorter(true);
			table.setFillsViewportHeight(false);
			// With both scrollbars disabled, the height set below must fit all rows, or the extra
			// rows are cut off.
			JScrollPane s = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			p.add(s);
			Dimension d = table.getPreferredSize();
			// The height allows for the task count plus two rows, e.g. 5 tasks at a row height of
			// 16 give (5 + 2) * 16 = 112 pixels.
			s.setPreferredSize(new Dimension(d.width, table.getRowHeight() * (result.getUpdateTasks().size() + 2)));

			SpringUtilities.makeCompactGrid(p, 2, 1, 0, 0, 0, 0);

			innerPanel.add(p);
			// The counts come from getResults, while the table height above is based on
			// getUpdateTasks.
			for (LabelUpdateResult updateResult : result.getResults()) {
				if (updateResult.getStatus().isSuccessful())
					successfulTaskCount++;
				else
					failedTaskCount++;
			}
		}
		// A single column with one row for each update block.
		SpringUtilities.makeCompactGrid(innerPanel, results.size(), 1, 0, 0, 0, 0);
		JScrollPane s = new JScrollPane(innerPanel);

		resultPanel.add(s);

		JPanel summaryPanel = new JPanel(new SpringLayout());
		summaryPanel.add(createLabel("Total successful updates:"));
		summaryPanel.add(createLabel(String.valueOf(successfulTaskCount)));
		summaryPanel.add(createLabel("Total failed updates:"));
		summaryPanel.add(createLabel(String.valueOf(failedTaskCount)));
		SpringUtilities.makeCompactGrid(summaryPanel, 2, 2, 0, 10, 20, 10);
		resultPanel.add(summaryPanel);

		// resultPanel holds exactly two children, the scroll pane and the totals, which matches
		// this 2x1 grid; the removeAll at the top keeps that count right when the page is shown
		// again.
		SpringUtilities.makeCompactGrid(resultPanel, 2, 1, 0, 0, 0, 0);

		final int failedCount = failedTaskCount;
		// The button state is applied later on the event queue; the button is enabled only if at
		// least one label update failed.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				resendFailedButton.setEnabled(failedCount > 0);
			}
		});
		// Repaints so the replaced children are drawn.
		resultPanel.repaint();
	}

	private JLabel createLabel(String text) {
		JLabel label = new JLabel(text);
		label.setFont(label.getFont().deriveFont(Font.BOLD, 12.0F));
		return label;
	}

	/**
	 * Same styling as createLabel: bold at 12 points.
	 */
	private JLabel createDescriptionlabel(String description) {
		JLabel label = new JLabel(description);
		label.setFont(label.getFont().deriveFont(Font.BOLD, 12.0F));
		return label;
	}

	/**
	 * Text and colours depend only on failed: white on red for FAILED, black on green for OK.
	 * setOpaque is needed for a JLabel to paint its background colour.
	 */
	private JLabel createStatusLabel(boolean failed) {
		JLabel label = new JLabel(failed ? "FAILED" : "OK");
		label.setFont(label.getFont().deriveFont(Font.BOLD, 11.0F));
		label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK), BorderFactory.createEmptyBorder(1, 3, 1, 3)));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setOpaque(true);
		if (failed) {
			label.setForeground(Color.WHITE);
			label.setBackground(Color.RED);
		} else {
			label.setForeground(Color.BLACK);
			label.setBackground(Color.GREEN);
		}
		return label;
	}

	@Override
	public Map<String, Object> proceed(Map<String, Object> data) {
		return data;
	}

	@Override
	public boolean onCancel() {
		return true;
	}

	@Override
	public Map<String, Object> onPrevious(Map<String, Object> data) {
		// "tasks" is only overwritten when the resend button produced a non-empty list; if
		// remainingTasks was null the list stays empty and the map keeps whatever "tasks" held
		// before.
		if (tasksForData != null && tasksForData.size() > 0)
			data.put("tasks", tasksForData);
		return data;
	}

	@Override
	public boolean canPrevious() {
		return canReturn;
	}
}
