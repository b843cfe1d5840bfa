/*
 * Switches every given label to a page chosen per label by the held LabelPage. One SwitchPageTask
 * per label goes into a single update. A label filter is produced only for a page index of 10 or
 * above. That filter excludes labels whose label type has no page at that index.
 */
package at.draverel.esl.tools.config.update;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.processing.SimpleESLServerProcessing;
import at.draverel.esl.tasks.SwitchPageTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tools.config.LabelFilter;
import at.draverel.esl.tools.config.wizard.ExecutableUpdate;
import at.draverel.esl.tools.config.wizard.LabelConfigurationUpdate;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.toolkit.Version;

import java.util.ArrayList;
import java.util.Collection;

public class SwitchPageLabelUpdate extends AbstractLabelUpdate
{
    private final LabelPage labelPage;

    public SwitchPageLabelUpdate(LabelPage labelPage, boolean proceedIfFailed)
    {
        super(proceedIfFailed);
        this.labelPage = labelPage;
    }

    public LabelPage getLabelPage()
    {
        return labelPage;
    }

    @Override
    public Collection<ExecutableUpdate> generateTasks(Collection<LabelId> labels, SimpleESLServerProcessing processing)
    {
        final Collection<Task> tasks = new ArrayList<>();
        for (final LabelId label : labels)
        {
            // The target page is resolved separately for each label, so one update can send
            // different labels to different pages.
            tasks.add(new SwitchPageTask(label, TaskPriority.DEFAULT, 0, true, labelPage.getPageForLabel(label)));
        }
        final Collection<ExecutableUpdate> updates = new ArrayList<>();
        updates.add(new LabelConfigurationUpdate(toString(), tasks, IsProceedIfFailed()));
        return updates;
    }

    @Override
    public LabelFilter getLabelFilter()
    {
        // only higher page indices need a check against the label's page count
        if (labelPage.getPage() == Page.NO_PAGE || labelPage.getPage().getPageIndex() < 10)
        {
            return null;
        }
        // Example: page index 12 passes a label type with 16 pages but excludes one with 8.
        // Version and power status never exclude a label.
        return new LabelFilter()
        {
            @Override
            public boolean isApplicable(final Version version)
            {
                return true;
            }

            @Override
            public boolean isApplicable(final LabelId labelId)
            {
                // getPage is read again each time the filter runs; a NO_PAGE result lets every
                // label pass.
                if (labelPage.getPage() != Page.NO_PAGE)
                {
                    return labelPage.getPage().getPageIndex() < labelId.getLabelType().getPageCount();
                }
                return true;
            }

            @Override
            public boolean isApplicable(final PowerStatus powerStatus)
            {
                return true;
            }
        };
    }

    @Override
    public String toString()
    {
        // The description comes entirely from LabelPage.toString, and it also names the generated
        // update.
        return String.format("Switch to %s", labelPage.toString());
    }
}
