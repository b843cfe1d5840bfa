package at.draverel.esl.accesspoint.command;

import at.draverel.esl.accesspoint.serial.FrameInputStream;
import at.draverel.esl.accesspoint.serial.FrameOutputStream;
import at.draverel.esl.updatetask.LabelSensor;
import at.draverel.esl.updatetask.QuerySensorUpdateTask;

import java.io.IOException;
import java.util.List;

/**
 * Asks a label for up to two sensor readings and stores them in the task. The request names the
 * first two sensor ids. The reply holds two 16-bit words in the same order.
 */
public class QuerySensorCommand extends CommittedCommand<QuerySensorUpdateTask> {
    public static final int COMMAND_ID = 0x04;
    public static final int NO_SENSOR_ID = 0x0F;

    public QuerySensorCommand(QuerySensorUpdateTask updateTask) {
        super(COMMAND_ID, updateTask, null);
    }

    @Override
    protected void writeCommandData(FrameOutputStream serialStream) throws IOException {
        QuerySensorUpdateTask updateTask = getUpdateTask();
        List<LabelSensor> sensors = updateTask.getSensors();
        // Missing sensors are sent as 0x0F; sensors after the second are not requested.
        serialStream.writeByte(sensors.size() >= 1 ? sensors.get(0).getSensorId() : NO_SENSOR_ID);
        serialStream.writeByte(sensors.size() >= 2 ? sensors.get(1).getSensorId() : NO_SENSOR_ID);
    }

    @Override
    protected void readReply(FrameInputStream serialStream) throws IOException {
        QuerySensorUpdateTask updateTask = getUpdateTask();
        List<LabelSensor> sensors = updateTask.getSensors();

        // Both words are read even when fewer sensors were requested, keeping the reply consumed
        // in full.
        int sensorValue1 = serialStream.readWord();
        int sensorValue2 = serialStream.readWord();
        if (sensors.size() >= 1) {
            updateTask.setSensorValue(sensors.get(0), sensorValue1);
        }
        if (sensors.size() >= 2) {
            updateTask.setSensorValue(sensors.get(1), sensorValue2);
        }
    }
}
