/*
 * Shows a list of label IDs in a sortable two-column table and lets the user add one ID from an
 * editor field, import IDs from one or more CSV files, remove the selected rows or clear
 * everything. Every change goes through LabelConfigTableModel, which applies it later on the Swing
 * event thread, so the button states are set right away from counts taken before the change.
 * Callers place the panel from getPanel and read the final list from getLabels.
 */
package at.draverel.esl.processing.gui;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.LabelRegistration;
import at.draverel.esl.csvimport.LabelRegistrationCsvImport;
import at.draverel.esl.gui.LabelIdTableCellRenderer;
import at.draverel.esl.gui.editor.LabelIdEditor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;

public class LabelConfigTab {

	private JPanel mainPanel;
	private JTable table;
	private LabelIdEditor labelEditor;
	private LabelConfigTableModel model;
	private JButton removeButton;
	private JButton clearButton;
	/**
	 * One importer is reused for every import, one call per chosen file.
	 */
	private LabelRegistrationCsvImport labelImport = new LabelRegistrationCsvImport();

	public LabelConfigTab(List<LabelId> labels) {
		mainPanel = new JPanel(new BorderLayout());
		// The model keeps its own copy, so later edits here do not touch the caller's list.
		model = new LabelConfigTableModel(labels);
		table = new JTable(model);
		table.setDefaultRenderer(LabelId.class, new LabelIdTableCellRenderer());
		// With the row sorter on, view row numbers can differ from model row numbers, which is why
		// onRemoveButton converts each selected index before reading the model.
		table.setAutoCreateRowSorter(true);
		table.setFillsViewportHeight(true);
		// Every selection change re-evaluates whether Remove is enabled.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				selectionChanged();
			}
		});

		mainPanel.add(new JScrollPane(table), BorderLayout.CENTER);

		JPanel topPanel = new JPanel(new FlowLayout());
		topPanel.add(new JLabel("Label ID:"));
		labelEditor = new LabelIdEditor(false);
		topPanel.add(labelEditor.getEditorComponent());
		JButton addButton = new JButton("Add");
		addButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onAddButton();
			}
		});
		JComponent editorComponent = labelEditor.getEditorComponent();
		// Pressing Enter in the ID field acts exactly like clicking Add.
		editorComponent.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.VK_ENTER) {
					onAddButton();
				}
			}
		});
		topPanel.add(addButton);
		mainPanel.add(topPanel, BorderLayout.NORTH);

		JPanel buttonPanel = new JPanel(new FlowLayout());
		JButton importButton = new JButton("Import");
		importButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onImportButton();
			}
		});
		buttonPanel.add(importButton);

		removeButton = new JButton("Remove");
		removeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onRemoveButton();
			}
		});
		// Remove starts disabled because nothing is selected yet.
		removeButton.setEnabled(false);
		buttonPanel.add(removeButton);
		clearButton = new JButton("Clear");
		clearButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onClearButton();
			}
		});
		// Clear is enabled at start only if the initial list has at least one label.
		clearButton.setEnabled(labels.size() > 0);
		buttonPanel.add(clearButton);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
	}

	protected void selectionChanged() {
		if (table.getSelectedRowCount() > 0) {
			removeButton.setEnabled(true);
		} else {
			removeButton.setEnabled(false);
		}
	}

	/**
	 * The model clears the rows later on the event thread, so both buttons are disabled here
	 * without waiting.
	 */
	protected void onClearButton() {
		model.clearLabels();
		removeButton.setEnabled(false);
		clearButton.setEnabled(false);
	}

	protected void onRemoveButton() {
		int[] selectedRows = table.getSelectedRows();
		// This is decided from counts before any removal, for example 2 of 5 rows selected gives
		// true and all 5 gives false.
		boolean labelsRemain = selectedRows.length < table.getRowCount();
		// The IDs are collected before removing anything, because each removal shifts the model
		// indices of later rows.
		List<LabelId> labels = new ArrayList<>();
		for (int index : selectedRows) {
			labels.add(model.getLabelId(table.convertRowIndexToModel(index)));
		}
		for (LabelId labelId : labels) {
			model.removeLabel(labelId);
		}
		removeButton.setEnabled(false);
		clearButton.setEnabled(labelsRemain);
	}

	protected void onImportButton() {
		// The chooser opens in the "data" directory, resolved against the working directory.
		JFileChooser fileChooser = new JFileChooser("data");
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setMultiSelectionEnabled(true);
		fileChooser.setFileFilter(new FileNameExtensionFilter("Label files (*.csv)", "csv"));
		int result = fileChooser.showOpenDialog(mainPanel);
		if (result == JFileChooser.APPROVE_OPTION) {
			try {
				File[] labelFiles = fileChooser.getSelectedFiles();
				// Every file is parsed before the model is touched, so an exception in any file
				// leaves the table unchanged.
				Collection<LabelId> allLabels = new ArrayList<>();
				for (File labelFile : labelFiles) {
					List<LabelRegistration> registrations = labelImport.importFromFile(labelFile);
					Collection<LabelId> labels = new ArrayList<>(registrations.size());
					for (LabelRegistration registration : registrations) {
						labels.add(registration.getLabelId());
					}
					allLabels.addAll(labels);
				}
				model.addLabels(allLabels);
				// An empty import leaves Clear as it was.
				if (!allLabels.isEmpty()) {
					clearButton.setEnabled(true);
				}
			} catch (Exception exc) {
				// The exception's simple class name serves as the dialog title, and its message as
				// the text.
				JOptionPane.showMessageDialog(mainPanel, exc.getMessage(), exc.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	protected void onAddButton() {
		// If validation fails, the input is not cleared, so the user can correct it.
		labelEditor.validate();
		if (!labelEditor.hasErrors()) {
			LabelId labelId = labelEditor.getLabelId();
			model.addLabel(labelId);
			clearButton.setEnabled(true);
			// The field is emptied only after a successful add, ready for the next ID.
			labelEditor.clear();
		}
	}

	public JPanel getPanel() {
		return mainPanel;
	}

	/**
	 * This is a copy and reflects only the changes the event thread has already applied.
	 */
	public List<LabelId> getLabels() {
		return model.getLabels();
	}
}
