/*
 * Renders the page that initializes a label, choosing it from the label's type: the registration
 * page when the initialization carries a registration code, otherwise the reset page.
 */
package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.LabelInitialization;
import at.draverel.esl.core.Page;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.updatetask.TaskPriority;

public class ImageInitializationTask extends ImageRenderingTask {

  private final LabelInitialization labelInitialization;

  public ImageInitializationTask(LabelId labelId, TaskPriority priority, long externalId, String correlationId, boolean replaceWaitingTasks, LabelInitialization labelInitialization) {
    // Passes a null retry validity to the full constructor.
    this(labelId, priority, externalId, correlationId, replaceWaitingTasks, null, labelInitialization);
  }

  public ImageInitializationTask(LabelId labelId, TaskPriority priority, long externalId, String correlationId, boolean replaceWaitingTasks, Integer retryValidInMinutes, LabelInitialization labelInitialization) {
    // The page is resolved by a static call inside the super arguments, so a null
    // labelInitialization throws before any field is set.
    super(labelId, priority, externalId, correlationId, replaceWaitingTasks, getPage(labelInitialization), true, false, retryValidInMinutes);
    this.labelInitialization = labelInitialization;
  }

  public LabelInitialization getLabelInitialization() {
    return labelInitialization;
  }

  private static Page getPage(LabelInitialization labelInitialization) {
    LabelType labelType = labelInitialization.getLabelId().getLabelType();
    // For example, an initialization without a registration code renders its label type's reset
    // page.
    return labelInitialization.hasRegistrationCode() ? labelType.getRegistrationPage() : labelType.getResetPage();
  }

}
