/*
 * Runs the label updates chosen on the previous page and shows their progress in an UpdatePanel.
 * On show, it reads the configuration, the connection and the labels from the shared data map. It
 * resends earlier "results" if the map holds them; otherwise the configuration generates updates
 * from the labels' ids. sendTasks hands the updates to a LabelConfigurationUpdateProcessing, which
 * reports back through the LabelUpdateFinishedListener callbacks here. When all updates are done,
 * the page validates and forces the wizard forward, storing the updates under "results".
 */
package at.draverel.esl.tools.config.wizard;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.processing.SimpleESLServerProcessing;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tools.config.AbstractUpdateConfiguration;
import at.draverel.esl.tools.config.gui.UpdatePanel;
import at.draverel.esl.tools.config.processing.LabelConfigurationUpdateProcessing;
import at.draverel.esl.type.UpdateError;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.toolkit.gui.wizard.ValidationListener;
import at.draverel.toolkit.gui.wizard.WizardDialog;
import at.draverel.toolkit.gui.wizard.WizardPanel;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This wizard sends update tasks to the selected labels and proceeds once all updates are finished.
 */
public class SendUpdateWizard implements WizardPanel, LabelUpdateFinishedListener {

 private final JPanel panel;
 private ValidationListener listener;
 private AbstractUpdateConfiguration configuration;
 private SimpleESLServerProcessing processing;
 private List<LabelInfo> labels;
 private UpdatePanel updatePanel;
 private LabelConfigurationUpdateProcessing updateProcessing;
 private WizardDialog wizard;
 /**
  * Passed unchanged to each LabelConfigurationUpdateProcessing this page creates.
  */
 private final int retryCount;
 /**
  * Shared by sendTasks, proceed (stored as "results") and taskFinished (progress refresh).
  */
 private Collection<ExecutableUpdate> updates;

 /**
  * Initializes this wizard.
  *
  * @param retryCount the number of retries for failed tasks
  */
 public SendUpdateWizard(int retryCount) {
  this.retryCount = retryCount;
  this.panel = new JPanel(new BorderLayout());

 }

 @Override
 public String getIdentifier() {
  return "Send update";
 }

 @Override
 public JPanel getPanel() {
  return panel;
 }

 @Override
 public boolean canProceed() {
  // Forward is only possible once a processing object exists and reports finished; without a
  // connection it never becomes true.
  return (updateProcessing != null && updateProcessing.isFinished());
 }

 @Override
 public boolean canPrevious() {
  return (false);
 }

 @Override
 public void wizardWillBeShown(Map<String, Object> data, ValidationListener listener, WizardDialog wizard) {
  this.listener = listener;
  this.configuration = (AbstractUpdateConfiguration) data.get("labelConfiguration");
  this.processing = (SimpleESLServerProcessing) data.get("processing");
  this.labels = (List<LabelInfo>) data.get("labels");
  this.wizard = wizard;
  // A "results" entry means updates already exist from an earlier run; they are resent instead of
  // generated again from the labels.
  if (data.containsKey("results")) {
   this.updates = (Collection<ExecutableUpdate>) data.get("results");
   sendTasks(updates);
  } else {
   updateFromLabels();
  }
  // Next is disabled at once; updateFinished reports the state again when the run completes.
  listener.validated(false);
 }

 private void updateFromLabels() {
  // Collections2.transform gives a lazy view, mapping each LabelInfo to its id as the collection
  // is iterated.
  Collection<LabelId> labelIds = Collections2.transform(labels, new Function<LabelInfo, LabelId>() {
   @Override
   public LabelId apply(LabelInfo labelInfo) {
    return (labelInfo.getLabelId());
   }
  });
  sendTasksToLabels(labelIds);
 }

 private void sendTasks(Collection<ExecutableUpdate> updates) {
  // Without a connection nothing is sent and no progress panel is created, so canProceed stays
  // false.
  if (processing != null) {
   int totalTaskCount = 0, sentTaskCount = 0;
   for (ExecutableUpdate update : updates) {
    totalTaskCount += update.getAllTasks().size();
    // Only finished updates count as already sent. Example: 10 tasks with 3 remaining counts 10 -
    // 3 = 7.
    sentTaskCount += update.isFinished() ? update.getAllTasks().size() - update.getRemainingTasks().size() : 0;
   }
   // An earlier progress panel is removed and closed first, so the page only ever holds one.
   if (updatePanel != null) {
    panel.remove(updatePanel.getPanel());
    updatePanel.close();
   }
   updatePanel = new UpdatePanel(this, totalTaskCount, sentTaskCount, labels, null);
   panel.add(updatePanel.getPanel(), BorderLayout.CENTER);
   updateProcessing = new LabelConfigurationUpdateProcessing(configuration, updates, processing, this, retryCount);
  }
 }

 private void sendTasksToLabels(Collection<LabelId> labelIds) {
  updates = configuration.generateTasks(labelIds, processing);
  sendTasks(updates);
 }

 @Override
 public Map<String, Object> proceed(Map<String, Object> data) {
  // Restores the default cursor, which abortAllTasks may have set to the wait cursor.
  panel.getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  data.put("results", updates);
  return data;
 }

 public void abortAllTasks() {
  panel.getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  updateProcessing.abortAllTasks();

 }

 @Override
 public boolean onCancel() {

  // confirmation dialog
  if (JOptionPane.showConfirmDialog(null, "Some tasks are not finished yet, really close (tasks will be cancelled)?",
                                    "Label Configurator", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
   abortAllTasks();
  }
  // Returns false on both answers, so cancel never closes the wizard here; answering yes only
  // aborts the running tasks.
  return false;
 }

 @Override
 public Map<String, Object> onPrevious(Map<String, Object> data) {
  return data;
 }

 // methods for LabelUpdateFinishedListener
 @Override
 public void updateFinished(List<ExecutableUpdate> results) {
  if (listener != null) {
   listener.validated(canProceed());

  }
  // asks the wizard to proceed after all updates have been processed
  wizard.forceProceed();
 }

 @Override
 public void updateIterationFinished(ExecutableUpdate update, Collection<Task> tasks) {

  String message = String.format("Update finished: %s ", update.getDescription());

  // write info to update panel
  if (updatePanel != null) {
   updatePanel.updateOutput(message);
  }
 }

 @Override
 public void updateIterationStarted(ExecutableUpdate update, Collection<Task> tasks) {

  String message = String.format("%s for %d label(s)", update.getDescription(),
                                 getLabelCount(update.isFinished() ? update.getRemainingTasks() : update.getAllTasks()));

  // write info to update panel
  if (updatePanel != null) {
   updatePanel.updateOutput(message);
  }
 }

 private int getLabelCount(Collection<Task> tasks) {
  // A set, so several tasks for the same label count as one label.
  Collection<LabelId> labels = new HashSet<>();
  for (Task task : tasks) {
   labels.add(task.getLabelId());
  }
  return (labels.size());
 }

 @Override
 public void taskFinished(ExternalUpdateTask updateTask, Task task, UpdateError error) {
  // Each finished task refreshes the panel from the whole updates collection, not just from this
  // task.
  updatePanel.taskFinished(updates);
 }
}
