/*
 * Shows a wizard page where the user picks labels from a live table fed by a server connection,
 * then passes the selection and that connection on to later pages. wizardWillBeShown reads the
 * "Server" address and "labelConfiguration" from the shared data map. It opens a
 * SimpleESLServerProcessing and registers the table model and this panel with it as listeners.
 * Selection changes refresh the count text and report canProceed to the validation listener.
 * proceed puts the selected labels, the connection, the model and the collected access point
 * statuses into the data map, while onCancel and onPrevious shut the connection down and clear
 * what was collected.
 */
package at.draverel.esl.tools.config.wizard;

import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.SecurityStatus;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.core.ServiceStatus;
import at.draverel.esl.core.Status;
import at.draverel.esl.core.SyncQuality;
import at.draverel.esl.core.UpdateTaskStatus;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.gui.BooleanTableCellRenderer;
import at.draverel.esl.gui.ConnectionStatusTableCellRenderer;
import at.draverel.esl.gui.DateTimeTableCellRenderer;
import at.draverel.esl.gui.DefaultEnumTableCellRenderer;
import at.draverel.esl.gui.LabelErrorsTableCellRenderer;
import at.draverel.esl.gui.LabelIdTableCellRenderer;
import at.draverel.esl.gui.LabelTypeTableCellRenderer;
import at.draverel.esl.gui.PowerStatusTableCellRenderer;
import at.draverel.esl.gui.SecurityStatusTableCellRenderer;
import at.draverel.esl.gui.StatusTableCellRenderer;
import at.draverel.esl.gui.SyncQualityTableCellRenderer;
import at.draverel.esl.gui.UUIDTableCellRenderer;
import at.draverel.esl.gui.UpdateErrorTableCellRenderer;
import at.draverel.esl.gui.UpdateTaskStatusTableCellRenderer;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.processing.LabelInfoListener;
import at.draverel.esl.processing.ServiceStatusListener;
import at.draverel.esl.processing.SimpleESLServerProcessing;
import at.draverel.esl.tasks.TaskType;
import at.draverel.esl.tools.config.AbstractUpdateConfiguration;
import at.draverel.esl.type.LabelErrors;
import at.draverel.esl.type.UpdateError;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.gui.wizard.ValidationListener;
import at.draverel.toolkit.gui.wizard.WizardDialog;
import at.draverel.toolkit.gui.wizard.WizardPanel;
import at.draverel.toolkit.log.ESLLogger;

import com.google.common.base.Strings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;

public class LabelWizard implements WizardPanel, LabelInfoListener, ServiceStatusListener {

 static ESLLogger logger = ESLLogger.getLogger(LabelWizard.class);
 private final JPanel panel;
 private final FirmwareLabelInfoTableModel model;
 private final JTable table;
 private SimpleESLServerProcessing processing;
 private ValidationListener listener;
 private final JLabel labelsLabel;
 /**
  * Access point statuses keyed by their "id" property; a later status with the same id replaces
  * the earlier one.
  */
 private final Map<String, ServiceStatus> accessPointServiceStatusMap = new ConcurrentHashMap<>();

 public LabelWizard() {
  panel = new JPanel(new BorderLayout());
  panel.setBorder(BorderFactory.createTitledBorder("Labels"));
  panel.add(new JLabel("Select labels for update"), BorderLayout.NORTH);
  JPanel centerPanel = new JPanel(new BorderLayout());
  model = new FirmwareLabelInfoTableModel();
  table = new JTable(model);

  table.setDefaultRenderer(Boolean.class, new BooleanTableCellRenderer());
  table.setDefaultRenderer(LabelId.class, new LabelIdTableCellRenderer());
  table.setDefaultRenderer(LabelType.class, new LabelTypeTableCellRenderer());
  table.setDefaultRenderer(UUID.class, new UUIDTableCellRenderer());
  table.setDefaultRenderer(Status.class, new StatusTableCellRenderer());
  table.setDefaultRenderer(TaskType.class, new DefaultEnumTableCellRenderer());
  table.setDefaultRenderer(TaskPriority.class, new DefaultEnumTableCellRenderer());
  table.setDefaultRenderer(ConnectionStatus.class, new ConnectionStatusTableCellRenderer());
  table.setDefaultRenderer(SecurityStatus.class, new SecurityStatusTableCellRenderer());
  table.setDefaultRenderer(PowerStatus.class, new PowerStatusTableCellRenderer());
  table.setDefaultRenderer(DateTime.class, new DateTimeTableCellRenderer());
  table.setDefaultRenderer(SyncQuality.class, new SyncQualityTableCellRenderer());
  table.setDefaultRenderer(LabelErrors.class, new LabelErrorsTableCellRenderer());
  table.setDefaultRenderer(UpdateError.class, new UpdateErrorTableCellRenderer());
  // Set-typed columns use the inner renderer, which shows the elements joined with ", ".
  table.setDefaultRenderer(Set.class, new CollectionTableCellRenderer());
  table.setDefaultRenderer(UpdateTaskStatus.class, new UpdateTaskStatusTableCellRenderer());

  table.setFillsViewportHeight(true);
  // With the row sorter, view row indexes can differ from model indexes, so any lookup by selected
  // row must convert them first.
  table.setAutoCreateRowSorter(true);
  // Every selection change updates the "Selected/total" text and re-reports whether at least one
  // row is selected, which enables or disables the next step.
  table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
   @Override
   public void valueChanged(ListSelectionEvent e) {
    updateLabelInformation();
    if (listener != null) {
     listener.validated(canProceed());
    }
   }
  });
  FirmwareLabelInfoFilter labelFilter = new FirmwareLabelInfoFilter(model, table);
  centerPanel.add(labelFilter.getFilterPanel(), BorderLayout.NORTH);
  centerPanel.add(new JScrollPane(table), BorderLayout.CENTER);
  JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
  labelsLabel = new JLabel("");
  bottomPanel.add(labelsLabel);
  panel.add(centerPanel, BorderLayout.CENTER);
  panel.add(bottomPanel, BorderLayout.SOUTH);
 }

 @Override
 public String getIdentifier() {
  return "Choose labels..";
 }

 @Override
 public JPanel getPanel() {
  return panel;
 }

 @Override
 public boolean canProceed() {
  // At least one selected row is required; with zero selected the wizard cannot move forward.
  return (table.getSelectedRowCount() > 0);
 }

 @Override
 public boolean canPrevious() {
  return (true);
 }

 @Override
 public void wizardWillBeShown(Map<String, Object> data, ValidationListener listener, WizardDialog wizard) {
  this.listener = listener;
  // "Server" is expected to hold a ServiceAddress; when it is absent no connection is opened and
  // the table is left as it is.
  Object object = data.get("Server");
  AbstractUpdateConfiguration configuration = (AbstractUpdateConfiguration) data.get("labelConfiguration");
  // The data map must contain "labelConfiguration"; its label filter is applied to the model
  // before any connection starts.
  model.setLabelFilter(configuration.getLabelFilter());

  if (object != null) {
   // createProcessing first closes any earlier connection, so showing this page again replaces the
   // connection rather than adding a second one.
   createProcessing((ServiceAddress) object);
   updateLabelInformation();

  }
  // processing is still null if connecting failed, so the wait cursor is only set when a
  // connection exists; receivedLabelInfos turns it back to the default cursor.
  if (processing != null) {
   panel.getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }
 }

 @Override
 public boolean onCancel() {
  stopProcessing();
  return true;
 }

 @Override
 public Map<String, Object> onPrevious(Map<String, Object> data) {
  stopProcessing();
  return data;
 }

 /**
  * Shuts the connection down, removes the same six listener registrations that createProcessing
  * added, then drops the reference and empties the table and status map so a new connection starts
  * from nothing. Does nothing when there is no connection.
  */
 private void stopProcessing() {
  if (processing != null) {
   processing.shutdown();
   processing.unregisterLabelInfoListener(model);
   processing.unregisterUpdateTaskListener(model);
   processing.unregisterTaskErrorListener(model);
   processing.unregisterTaskAbortedListener(model);
   processing.unregisterLabelInfoListener(this);
   processing.unregisterAccessPointServiceStatusListener(this);
   processing = null;
   model.clearEntries();
   accessPointServiceStatusMap.clear();
  }
 }

 private void createProcessing(ServiceAddress serviceAddress) {
  stopProcessing();
  try {
   processing = new SimpleESLServerProcessing(serviceAddress.getHost(),
           serviceAddress.getPort(),
           false,
           serviceAddress.getUsername(),
           serviceAddress.getPassword(),
           0,
           true,
           false);
   // The table is emptied before the listeners are registered, so rows from an earlier connection
   // are not mixed with the new ones.
   model.clearEntries();
   processing.registerLabelInfoListener(model);
   processing.registerUpdateTaskListener(model);
   processing.registerTaskErrorListener(model);
   processing.registerTaskAbortedListener(model);
   processing.registerLabelInfoListener(this);
   processing.registerAccessPointServiceStatusListener(this);
   // start is called only after all listeners are registered.
   processing.start();

  } catch (InitializationException exc) {
   // On failure processing stays null (stopProcessing already cleared it), so the page stays
   // usable but empty after the error dialog and the log entry.
   JOptionPane.showMessageDialog(null, exc.getMessage(),
           "Could not connect to server",
           JOptionPane.ERROR_MESSAGE);
   logger.warn("Could not connect to server: %s", exc.getMessage());
   logger.logExceptionIfDebugEnabled(exc);
  }
 }

 private List<LabelInfo> getSelectedLabelInfos() {
  List<LabelInfo> labels = new ArrayList<>();
  // getSelectedRows gives view indexes; each is converted to a model index before the LabelInfo
  // lookup, since after sorting view row 0 may be, say, model row 5.
  for (int index : table.getSelectedRows()) {
   LabelInfo labelInfo = model.getLabelInfo(table.convertRowIndexToModel(index));
   labels.add(labelInfo);
  }
  return labels;
 }

 @Override
 public Map<String, Object> proceed(Map<String, Object> data) {
  List<LabelInfo> labels = getSelectedLabelInfos();
  // SendUpdateWizard reads "labels" and "processing"; the connection is handed over open, not shut
  // down, so the next page reuses it.
  data.put("labels", labels);
  data.put("processing", processing);
  data.put("model", model);
  // values() of a ConcurrentHashMap is a live view, so later notifications and a clear in
  // stopProcessing show through the collection handed on.
  data.put("accesspoints", accessPointServiceStatusMap.values());
  return data;
 }

 /**
  * Renders a collection cell as its elements joined by ", ", with the same text as tooltip; an
  * empty collection gives empty text and no tooltip.
  */
 private class CollectionTableCellRenderer extends DefaultTableCellRenderer {

  @Override
  public Component getTableCellRendererComponent(JTable table,
          Object value,
          boolean isSelected,
          boolean hasFocus,
          int row,
          int column) {
   // hasFocus is passed as false, so a focused cell is drawn like an unfocused one.
   super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
   Collection<?> collection = (Collection<?>) value;
   String text = StringUtils.join(collection, ", ");
   setText(text);
   setToolTipText(Strings.emptyToNull(text));
   return this;
  }
 }

 private void updateLabelInformation() {
  // The counts are read at call time, and only the label text is set later on the event thread;
  // getRowCount counts view rows, so 3 selected out of 120 shown rows gives "Selected: 3, total:
  // 120".
  final int selectedCount = table.getSelectedRowCount();
  final int rowCount = table.getRowCount();
  SwingUtilities.invokeLater(new Runnable() {
   @Override
   public void run() {
    labelsLabel.setText(String.format("Selected: %d, total: %d", selectedCount, rowCount));
   }
  });

 }

 @Override
 public void receivedLabelInfos(Collection<LabelInfo> labelInfos) {
  // The cursor is only reset while it is still the wait cursor set in wizardWillBeShown, so the
  // first batch of label infos ends the waiting state.
  if (panel.getTopLevelAncestor().getCursor().equals(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR))) {
   panel.getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

  }
  updateLabelInformation();
 }

 /**
  * We collect this information so that we know which access points are currently managed by the server
  */
 @Override
 public void notifyServiceStatus(ServiceStatus serviceStatus) {
  if (serviceStatus != null) {
   // Null statuses are ignored.
   accessPointServiceStatusMap.put(serviceStatus.getPropertyValue("id"), serviceStatus);

  }
 }
}
