/*
 * Command-line replay tool: reads a semicolon-separated file of battery readings, turns each row
 * into two label details, and runs them through BatteryStatusFactory one row at a time, printing
 * label, power status and moving average. A second argument of --g1 switches from raw Vusion
 * integers to G1 text values, which are mapped back to raw sensor values. Rows of the same label
 * share state because each run is seeded with the calculated values produced for that label by its
 * previous row.
 */
package at.draverel.esl.battery;

import at.draverel.esl.core.BatteryResistanceSensor;
import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.McuSupplyVoltageSensor;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.SensorConversion;
import at.draverel.esl.persistence.record.LabelDetail;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.type.LabelDetailType;
import at.draverel.esl.updatetask.LabelConfig;
import at.draverel.esl.updatetask.LabelSensor;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.xml.SerializeException;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public class BatteryStatusCalculator {

    public static void main(String[] args) throws SerializeException, IOException {
        if(args == null || args.length == 0) {
            System.out.println("No file specified");
            System.out.println("G1 format: labelId;MCU;Resistance");
            System.out.println("Vusion format: labelId;Battery Info (RAW);Battery Sample (RAW)");
            System.exit(1);
        }
        boolean useG1 = false;
        // Any second argument starting with --g1, in any letter case, selects the G1 format;
        // otherwise, including when more than two arguments are given, Vusion is used.
        if(args.length == 2 && args[1].toLowerCase().startsWith("--g1")) {
            useG1 = true;
        }
        File file = new File(args[0]);
        List<String> lines = FileUtils.readLines(file);
        List<BatteryEntry> entries = Lists.newArrayList();
        // first line is the header line
        lines.remove(0);
        int hours = 0;
        for(String line : lines) {
            BatteryEntry entry;
            if (useG1) {
                entry = parseG1Entry(line);
            } else {
                entry = parseVusionEntry(line);
            }
            // Row n, counting from 0, is moved n days later (86,400,000 ms each) and gets revision
            // n, so consecutive rows of a label fall on different days; the third row is shifted
            // by 172,800,000 ms.
            entry.detail.setUpdatedAt(entry.detail.getUpdatedAt().plus(86400000L*hours));
            entry.secondDetail.setUpdatedAt(entry.secondDetail.getUpdatedAt().plus(86400000L*hours));
            entry.detail.setRevision(hours);
            entry.secondDetail.setRevision(hours);
            entries.add(entry);
            hours++;
        }

        Map<LabelId, BatteryCalculationData> data = Maps.newHashMap();
        BatteryStatusFactory batteryStatusFactory = new BatteryStatusFactory();
        for(BatteryEntry entry : entries) {
            LabelInfo legacy = new LabelInfo(entry.labelId, null, new HashSet<>());
            // Firmware 3.0.0 for G1 rows and 3.1.3 otherwise; each label is set online.
            legacy.setFirmwareVersion(useG1 ? Version.fromString("3.0.0") : Version.fromString("3.1.3"));
            legacy.setConnectionStatus(ConnectionStatus.ONLINE);
            BatteryCalculationData batteryCalculationData = null;
            LabelDetail tempDetail = new LabelDetail(entry.labelId, LabelDetailType.QUERY_SENSOR, LabelSensor.TEMPERATURE_SENSOR.getSensorId(), 2222, UUID.randomUUID());
            // For a label seen before, the calculated values from its last run are appended so the
            // stored classification carries over.
            if(data.containsKey(entry.labelId)) {
                BatteryCalculationData existingData = data.get(entry.labelId);
                List<LabelDetail> list = Lists.newArrayList(entry.detail, entry.secondDetail, tempDetail);
                list.addAll(existingData.getModifiedCalculatedLabelData());
                batteryCalculationData = new BatteryCalculationData(legacy, list);
            } else {
                batteryCalculationData = new BatteryCalculationData(legacy, Lists.newArrayList(entry.detail, entry.secondDetail, tempDetail));
            }
            CalculatedPowerStatus batteryStatus = batteryStatusFactory.calculateBatteryStatusForLabel(batteryCalculationData);
            data.put(entry.labelId, batteryCalculationData);
            PowerStatus powerStatus = batteryStatus.getPowerStatus();
            // Reads the first modified calculated value as the classification and prints its
            // average to three decimals; this needs at least one modified value.
            CalculatedBatteryClassification fromRawValue = CalculatedBatteryClassification.fromRawValue(batteryCalculationData.getModifiedCalculatedLabelData().get(0).getValue());
            double average = new AverageSample(fromRawValue.getNumberOfSamples(), fromRawValue.getHighLoadVoltageSum()).getAverage();
            System.out.println(String.format("%s;%s;%.3f", entry.labelId.getLabelIdString(), powerStatus.name(), average));
        }
    }

    /**
     * Column 1 is an MCU supply voltage and column 2 a battery resistance, both as displayed text
     * converted back to raw values.
     */
    private static BatteryEntry parseG1Entry(String line) throws SerializeException {
        String[] split = line.split(";");
        LabelId label = LabelId.fromString(split[0]);
        LabelDetail detail = new LabelDetail(label, LabelDetailType.QUERY_SENSOR, LabelSensor.MCU_SUPPLY_VOLTAGE_SENSOR.getSensorId(), reverseSensorLookup(split[1], true), UUID.randomUUID());
        LabelDetail detail1 = new LabelDetail(label, LabelDetailType.QUERY_SENSOR, LabelSensor.BATTERY_RESISTANCE_SENSOR.getSensorId(), reverseSensorLookup(split[2], false), UUID.randomUUID());
        BatteryEntry entry = new BatteryEntry();
        entry.labelId = label;
        entry.detail = detail;
        entry.secondDetail = detail1;
        return entry;
    }

    /**
     * Columns 1 and 2 are the raw battery measurement info and sample integers; anything
     * non-numeric makes Integer.valueOf throw NumberFormatException.
     */
    private static BatteryEntry parseVusionEntry(String line) throws SerializeException {
        String[] split = line.split(";");
        LabelId label = LabelId.fromString(split[0]);
        LabelDetail detail = new LabelDetail(label, LabelDetailType.GET_CONFIG, LabelConfig.BATTERY_MEASUREMENT_INFO.getConfigId(), Integer.valueOf(split[1]), UUID.randomUUID());
        LabelDetail detail1 = new LabelDetail(label, LabelDetailType.GET_CONFIG, LabelConfig.BATTERY_MEASUREMENT_SAMPLE.getConfigId(), Integer.valueOf(split[2]), UUID.randomUUID());
        BatteryEntry entry = new BatteryEntry();
        entry.labelId = label;
        entry.detail = detail;
        entry.secondDetail = detail1;
        return entry;
    }

    /**
     * Scans raw values 0 to 9999 and returns the first whose formatted text starts with the given
     * value, so a shortened reading matches its lowest raw value; no match throws
     * IllegalArgumentException.
     */
    private static int reverseSensorLookup(String value, boolean mcu) {
        SensorConversion sensor;
        if(mcu) {
            sensor = new McuSupplyVoltageSensor();
        } else {
            sensor = new BatteryResistanceSensor();
        }
        for(int i = 0; i < 10000; i++) {
            String valueString = sensor.getValueString(i);
            if(valueString.startsWith(value)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No matching raw sensor value found for " + value);
    }

    /**
     * One parsed row: the label and its two measurement details, whose times and revisions main
     * then shifts.
     */
    static class BatteryEntry {
        LabelId labelId;
        LabelDetail detail;
        LabelDetail secondDetail;
    }
}
