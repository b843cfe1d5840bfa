/*
 * Writes backend task infos as an XML document; this class has no parsing method. Each task
 * becomes a task element under a backend-tasks root. The id, task name and status are always
 * written. The arguments and the three timestamps are written only when non-null, and timestamps
 * are formatted by XMLToolkit.formatTime.
 */
package at.draverel.esl.xml;

import at.draverel.esl.admin.platform.BackendTaskInfo;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BackendTaskInfoXMLSerializer implements XMLSerializer<BackendTaskInfo> {

  private final XMLToolkit xmlToolkit;

  /**
   * Initializes a new BackendTaskInfoXMLSerializer object.
   */
  public BackendTaskInfoXMLSerializer() throws InitializationException {
    xmlToolkit = new XMLToolkit();
  }

  /**
   * Creates a new XML document holding the given collection of backend task infos.
   */
  public Document toXML(Collection<BackendTaskInfo> tasks) {
    Document document = xmlToolkit.newDocument();

    Element element = document.createElement("backend-tasks");
    for (BackendTaskInfo task : tasks) {
      Element taskElement = document.createElement("task");
      taskElement.setAttribute("id", Long.toString(task.getId()));
      taskElement.setAttribute("task", task.getTaskName());
      // Optional fields are left out rather than written empty, so a reader must treat a missing
      // attribute as "not set".
      if (task.getTaskArguments() != null) {
        taskElement.setAttribute("arguments", task.getTaskArguments());
      }
      if (task.getCreateTime() != null) {
        taskElement.setAttribute("create-time", xmlToolkit.formatTime(task.getCreateTime()));
      }
      if (task.getStartTime() != null) {
        taskElement.setAttribute("start-time", xmlToolkit.formatTime(task.getStartTime()));
      }
      if (task.getEndTime() != null) {
        taskElement.setAttribute("end-time", xmlToolkit.formatTime(task.getEndTime()));
      }
      // Status has no null check: getStatus must return a non-null value, or toString throws
      // NullPointerException and no document is returned.
      taskElement.setAttribute("status", task.getStatus().toString());

      element.appendChild(taskElement);
    }
    document.appendChild(element);

    return document;
  }
}
