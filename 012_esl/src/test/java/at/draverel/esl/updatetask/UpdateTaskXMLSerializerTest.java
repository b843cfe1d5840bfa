/*
 * Serializes two command tasks to a DOM document and transforms it into bytes. The bytes are
 * parsed back with the SAX reader. The parsed tasks are then checked for the fields beyond the
 * task type: page, duration and the extended flag. The test relies on the parser keeping the tasks
 * in document order.
 */
package at.draverel.esl.updatetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.draverel.esl.core.Page;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;

/**
 * The server writes update tasks with the DOM serializer, the access point reads them with the SAX
 * one: what a command carries beyond its type must arrive.
 */
public class UpdateTaskXMLSerializerTest {

    @Test
    public void commandSettingsReachTheAccessPoint() throws Exception {
        Address address = Address.fromId(0xB1000123L);
        // Each task gets a random id, so only the settings below are compared, never the ids.
        List<ExternalUpdateTask> tasks = Arrays.<ExternalUpdateTask>asList(
                new SwitchPageUpdateTask(UUID.randomUUID(), address, TaskPriority.HIGH, Page.PAGE_3, 45),
                new RefreshDisplayUpdateTask(UUID.randomUUID(), address, TaskPriority.NORMAL, true));

        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        // The DOM tree is written out to bytes so the SAX reader parses real XML text, just as the
        // access point receives it.
        new XMLToolkit().transform(new DOMSource(new UpdateTaskXMLSerializer().toXML(tasks, true)), new StreamResult(xml));
        List<ExternalUpdateTask> parsed = new UpdateTaskSAXXMLSerializer().parseXML(new ByteArrayInputStream(xml.toByteArray()));

        // The casts also check that each task came back as its own subclass. A wrong type fails
        // here with a ClassCastException.
        SwitchPageUpdateTask switchPage = (SwitchPageUpdateTask) parsed.get(0);
        assertEquals(Page.PAGE_3, switchPage.getPage());
        assertEquals(45, switchPage.getDurationInMinutes());
        assertTrue(((RefreshDisplayUpdateTask) parsed.get(1)).isExtended());
    }
}
