/*
 * Checks battery classification against fixed sensor and config readings. Each test builds
 * BatteryCalculationData from hand-made LabelDetail records, runs a BatteryClassificationStrategy
 * on it and asserts the expected PowerStatus. Legacy strategies get three QUERY_SENSOR details and
 * the DEFAULT strategy gets two GET_CONFIG details. Further tests check which strategy
 * BatteryStatusFactory picks for a label and which ProductConfig a legacy label type maps to. No
 * test calls setClassificationKept, so BatteryCalculationData.classify stays on its
 * productConfig.calculatePowerStatus branch.
 */
package at.draverel.esl.battery;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.persistence.record.LabelDetail;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.type.LabelDetailType;
import at.draverel.esl.updatetask.LabelConfig;
import at.draverel.esl.updatetask.LabelSensor;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.xml.SerializeException;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.Assert;
import org.junit.Test;

public class BatteryCalculationTest {
    /**
     * Values stored as the BATTERY_MEASUREMENT_INFO config beside each sample; the same sample can
     * classify differently under different info values.
     */
    private static final int DEFAULT_BATTERY_INFO = 0x01F202;
    private static final int FREEZER_BATTERY_INFO = 0x01F212;
    private static final int DEFAULT_TEMPERATURE = 0x151D;
    /**
     * Tests that use this array run their whole sample list once per entry, so both values must
     * give the expected status.
     */
    private static final int[] DEFAULT_LIDL_BATTERY_INFOS = new int[]{ 0x01F205, 0x01F208 };

    @Test
    public void testLegacyProductConfigMapping() throws SerializeException {
        // Keys are label ids and values the ProductConfig expected for that id's label type.
        // ImmutableMap's build throws on a duplicate key, so each id may appear only once.
        ImmutableMap<Object, Object> values = ImmutableMap.builder()
                .put(LabelId.fromString("B6000000"), ProductConfig.DEFAULT_DOUBLE)
                .put(LabelId.fromString("D3000000"), ProductConfig.DEFAULT_QUADRUPLE)
                .put(LabelId.fromString("F1000000"), ProductConfig.DEFAULT_SINGLE)
                .put(LabelId.fromString("E5000000"), ProductConfig.DEFAULT_SEXTUPLE)
                .build();

        for (Map.Entry<Object, Object> entry : values.entrySet()) {
            // Only the label type taken from the id is passed, together with a false flag, so two
            // ids of the same type must expect the same config.
            ProductConfig config = ProductConfig.fromLegacyLabel(((LabelId) entry.getKey()).getLabelType(), false);
            ProductConfig expectedConfig = (ProductConfig) entry.getValue();
            Assert.assertEquals(String.format("Product config %s not expected (%s) for label %s", config.name(), expectedConfig.name(), entry.getKey()), config, expectedConfig);
        }
    }

    @Test
    public void testStrategySelectionStag() throws SerializeException {
        BatteryStatusFactory factory = new BatteryStatusFactory();
        LabelInfo stag = new LabelInfo(LabelId.fromString("F242A09A"), null, new HashSet<>());
        // Same firmware version as testStrategySelectionLegacy, so the label id alone separates
        // LEGACY_SINGLE_CELL there from LEGACY_MULTI_CELL here.
        stag.setFirmwareVersion(Version.fromString("3.0.5"));
        Assert.assertEquals(factory.getStrategyForLabel(stag), BatteryClassificationStrategy.LEGACY_SINGLE_CELL);
    }

    @Test
    public void testStrategySelectionLegacy() throws SerializeException {
        BatteryStatusFactory factory = new BatteryStatusFactory();
        LabelInfo legacy = new LabelInfo(LabelId.fromString("B3333333"), null, new HashSet<>());
        legacy.setFirmwareVersion(Version.fromString("3.0.5"));
        Assert.assertEquals(factory.getStrategyForLabel(legacy), BatteryClassificationStrategy.LEGACY_MULTI_CELL);
    }

    @Test
    public void testStrategySelectionVusion() throws SerializeException {
        BatteryStatusFactory factory = new BatteryStatusFactory();
        LabelInfo legacy = new LabelInfo(LabelId.fromString("B3333333"), null, new HashSet<>());
        // Same label id as testStrategySelectionLegacy and only the firmware differs: 3.0.5 gives
        // LEGACY_MULTI_CELL there, while 3.1.1 gives DEFAULT here.
        legacy.setFirmwareVersion(Version.fromString("3.1.1"));
        Assert.assertEquals(factory.getStrategyForLabel(legacy), BatteryClassificationStrategy.DEFAULT);
    }

    @Test
    public void testLegacyBadLabels() throws SerializeException {
        // Keys are MCU supply voltage readings and values are battery resistance readings, both
        // fed in as raw sensor values. Some voltages recur in testLegacyGoodLabels with another
        // resistance. For example, 0x0686 with 0x051E is BAD here but with 0x03A9 is GOOD there,
        // so in such pairs the resistance alone decides.
        ImmutableMap<Object, Object> values = ImmutableMap.builder()
                .put(0x069E, 0x04EF).put(0x068C, 0x04BA).put(0x067E, 0x04EF).put(0x0686, 0x051E).put(0x05F1, 0x0369)
                .put(0x066F, 0x0472)
                .build();

        // Every legacy test passes the same temperature reading 0x151D, so temperature never
        // varies across these cases.
        validateLegacyBatteryStatus(values, BatteryClassificationStrategy.LEGACY_MULTI_CELL, PowerStatus.BAD, 0x151D);
    }

    @Test
    public void testLegacyGoodLabels() throws SerializeException {
        ImmutableMap<Object, Object> values = ImmutableMap.builder()
                .put(0x0683, 0x0282).put(0x0686, 0x03A9).put(0x06BE, 0x0499).put(0x0698, 0x0416).put(0x068B, 0x03E4)
                .put(0x06A1, 0x0456).put(0x068D, 0x03DB).put(0x0677, 0x0372).put(0x069E, 0x03CD).put(0x069D, 0x043A)
                .put(0x0673, 0x03A9).put(0x0600, 0x0272).put(0x05FB, 0x02A1).put(0x05F6, 0x0256).put(0x067B, 0x0310)
                .put(0x068C, 0x035B).put(0x0681, 0x02D0).put(0x06B7, 0x03D9).put(0x0688, 0x02E9).put(0x0692, 0x034B)
                .put(0x0687, 0x0274).put(0x067A, 0x029B).put(0x067E, 0x02AC).put(0x068E, 0x02D0).put(0x06AE, 0x0361)
                .put(0x06AF, 0x0259).put(0x06A0, 0x0247).put(0x06A4, 0x0390)
                .build();

        validateLegacyBatteryStatus(values, BatteryClassificationStrategy.LEGACY_MULTI_CELL, PowerStatus.GOOD, 0x151D);
    }

    @Test
    public void testFreezerBadLabels() {
        // Each entry is one raw 32-bit BATTERY_MEASUREMENT_SAMPLE value. Hex literals above
        // 0x7FFFFFFF are legal int literals that hold negative ints, and the helper passes them on
        // unchanged.
        List<Integer> values = Lists.newArrayList(
                0xB8A29A5C, 0xB0E17A60, 0xBA217A50, 0xB51FFA44, 0xAD5FBA3C, 0xABDFBA30, 0xAFDF7A48,
                0xB59F7A5C, 0xABDF0A54, 0xAC5EEA50, 0xAEDECA48, 0xA95EBA44, 0xAF5E9A40);

        validateBatteryStatus(values, BatteryClassificationStrategy.DEFAULT, PowerStatus.BAD, FREEZER_BATTERY_INFO);
    }

    @Test
    public void testFreezerGoodLabels() {
        List<Integer> values = Lists.newArrayList(
                0xDEF61918);

        // 0xDEF61918 is GOOD under the freezer info value but UNKNOWN under the default one in
        // testDefaultUnknownLabels, so the info value takes part in the result.
        validateBatteryStatus(values, BatteryClassificationStrategy.DEFAULT, PowerStatus.GOOD, FREEZER_BATTERY_INFO);
    }

    @Test
    public void testDefaultUnknownLabels() {
        List<Integer> values = Lists.newArrayList(
                0xB763D914, 0xAA9E8918, 0xDEF61918);

        validateBatteryStatus(values, BatteryClassificationStrategy.DEFAULT, PowerStatus.UNKNOWN, DEFAULT_BATTERY_INFO);
    }

    @Test
    public void testDefaultBadLabels() {
        // 0xB763DA54 occurs twice; the list keeps duplicates, so that sample is checked twice.
        List<Integer> values = Lists.newArrayList(
                0xB763DA54, 0xB763DA54, 0xB8A29A5C, 0xB0E17A60, 0xBA217A50, 0xB51FFA44
                , 0xAD5FBA3C, 0xABDFBA30, 0xAFDF7A48, 0xB59F7A5C, 0xABDF0A54
                , 0xAC5EEA50, 0xAEDECA48, 0xA95EBA44, 0xAF5E9A40, 0xACDE9A40
                , 0xAA9E8A48, 0xB11E8A4C, 0xA89E6A44, 0xAA5D9A48);

        validateBatteryStatus(values, BatteryClassificationStrategy.DEFAULT, PowerStatus.BAD, DEFAULT_BATTERY_INFO);
    }

    @Test
    public void testDefaultLowLabels() {
        List<Integer> values = Lists.newArrayList();

        validateBatteryStatus(values, BatteryClassificationStrategy.DEFAULT, PowerStatus.LOW, DEFAULT_BATTERY_INFO);
    }

    @Test
    public void testDefaultGoodLabels() {
        // Samples such as 0xDEB65A4C repeat, and every occurrence is checked again.
        List<Integer> values = Lists.newArrayList(
                0xC8A89A50, 0xC8A7FA40, 0xBCE87A58, 0xDEF65A4C, 0xBF681A60, 0xC1289A58
                , 0xBFE8BA64, 0xDEF64A4C, 0xDF365A50, 0xDEF62A4C, 0xDEF67A4C, 0xC8E8DA48
                , 0xC3289A54, 0xDEB65A48, 0xDEF65A4C, 0xDEB66A4C, 0xDEB64A4C, 0xDEB67A4C
                , 0xDEF61A48, 0xDEB65A4C, 0xDEB65A4C, 0xDE765A50, 0xDE765A4C, 0xDE764A48
                , 0xDEB65A4C, 0xDE763A48, 0xDEB63A4C);

        validateBatteryStatus(values, BatteryClassificationStrategy.DEFAULT, PowerStatus.GOOD, DEFAULT_BATTERY_INFO);
    }

    @Test
    public void testSTagsBad() throws SerializeException {
        ImmutableMap<Object, Object> values = ImmutableMap.builder()
                .put(0x0591, 0x03A6)
                .put(0x0571, 0x0313)
                .put(0x05C2, 0x02D6)
                .put(0x05A2, 0x031B)
                .put(0x0560, 0x0499)
                .build();

        validateLegacyBatteryStatus(values, BatteryClassificationStrategy.LEGACY_SINGLE_CELL, PowerStatus.BAD, 0x151D);
    }

    @Test
    public void testSTagsLow() throws SerializeException {
        // 0x060F and 0x0614 share the resistance 0x0208 and are both expected LOW.
        ImmutableMap<Object, Object> values = ImmutableMap.builder()
                .put(0x060F, 0x0208)
                .put(0x05E9, 0x03BA)
                .put(0x05E3, 0x0580)
                .put(0x0614, 0x0208)
                .put(0x0604, 0x0261)
                .build();

        validateLegacyBatteryStatus(values, BatteryClassificationStrategy.LEGACY_SINGLE_CELL, PowerStatus.LOW, 0x151D);
    }

    @Test
    public void testSTagsGood() throws SerializeException {
        ImmutableMap<Object, Object> values = ImmutableMap.builder()
                .put(0x0640, 0x0402)
                .put(0x0682, 0x00E9)
                .put(0x0687, 0x00F2)
                .put(0x0651, 0x015E)
                .put(0x0671, 0x0299)
                .build();

        validateLegacyBatteryStatus(values, BatteryClassificationStrategy.LEGACY_SINGLE_CELL, PowerStatus.GOOD, 0x151D);
    }

    @Test
    public void testLidlGood() {
        // A subset of the samples in testDefaultGoodLabels, each expected GOOD under both entries
        // of the two-value info array.
        List<Integer> values = Lists.newArrayList(
                0xDEF65A4C, 0xDF365A50, 0xDEF62A4C, 0xDEF67A4C, 0xDEB66A4C
                , 0xDEB64A4C, 0xDEB67A4C, 0xDEF61A48, 0xDEB65A4C, 0xDEB65A4C
                , 0xDE765A50, 0xDE765A4C, 0xDE764A48);
        for (int batteryInfo : DEFAULT_LIDL_BATTERY_INFOS) {
            validateBatteryStatus(values, BatteryClassificationStrategy.DEFAULT, PowerStatus.GOOD, batteryInfo);
        }
    }

    @Test
    public void testLidlBad() {
        // The same samples as testDefaultBadLabels, checked under both entries of the info array
        // instead of the default info.
        List<Integer> values = Lists.newArrayList(
                0xB763DA54, 0xB763DA54, 0xB8A29A5C, 0xB0E17A60, 0xBA217A50, 0xB51FFA44
                , 0xAD5FBA3C, 0xABDFBA30, 0xAFDF7A48, 0xB59F7A5C, 0xABDF0A54
                , 0xAC5EEA50, 0xAEDECA48, 0xA95EBA44, 0xAF5E9A40, 0xACDE9A40
                , 0xAA9E8A48, 0xB11E8A4C, 0xA89E6A44, 0xAA5D9A48);
        for (int batteryInfo : DEFAULT_LIDL_BATTERY_INFOS) {
            validateBatteryStatus(values, BatteryClassificationStrategy.DEFAULT, PowerStatus.BAD, batteryInfo);
        }
    }

    private void validateBatteryStatus(List<Integer> values, BatteryClassificationStrategy strategy, PowerStatus expectedPowerStatus
            , int batteryInfo) {
        // A fresh data object is built for each sample, so details from one sample never carry
        // into the next.
        for (Integer batterySample : values) {
            BatteryCalculationData data = createDefaultData(batterySample, batteryInfo);
            PowerStatus powerStatus = strategy.calculateBatteryStatus(data);
            // The mismatch is printed with the sample as eight hex digits just before the
            // assertion fails. The loop stops at the first failing sample, so later samples go
            // unchecked.
            if (powerStatus != expectedPowerStatus) {
                System.out.format("%s (%s), %08X%n", powerStatus.name(), expectedPowerStatus.name(), batterySample);
            }
            Assert.assertEquals(String.format("Expected calculated power status to be %s but was actually: %s (%02X)", expectedPowerStatus.name(), powerStatus.name(), batterySample), expectedPowerStatus, powerStatus);
        }
    }

    private void validateLegacyBatteryStatus(ImmutableMap<Object, Object> values, BatteryClassificationStrategy strategy, PowerStatus expectedPowerStatus, int temperature) throws SerializeException {
        for (Map.Entry<Object, Object> entry : values.entrySet()) {
            // Keys and values come back as Object and are unboxed as Integer; any other type in
            // the map fails here with a ClassCastException.
            BatteryCalculationData data = createLegacyData((int) entry.getKey(), (int) entry.getValue(), temperature);
            PowerStatus powerStatus = strategy.calculateBatteryStatus(data);
            if (powerStatus != expectedPowerStatus) {
                System.out.format("%s (%s), %s, %s%n", powerStatus.name(), expectedPowerStatus.name(), entry.getKey(), entry.getValue());
            }
            Assert.assertEquals(String.format("Expected calculated power status to be %s but was actually: %s", expectedPowerStatus.name(), powerStatus.name()), expectedPowerStatus, powerStatus);
        }
    }

    /**
     * Builds the three QUERY_SENSOR details that getRawValue finds by type and sensor id. A detail
     * whose id differs from the LabelSensor a strategy asks for would be looked up as null.
     */
    private BatteryCalculationData createLegacyData(final int mcuVoltage, final int resistance, final int temperature) throws SerializeException {
        LabelDetail mcu = new LabelDetail();
        mcu.setType(LabelDetailType.QUERY_SENSOR);
        mcu.setDataId(LabelSensor.MCU_SUPPLY_VOLTAGE_SENSOR.getSensorId());
        mcu.setValue(mcuVoltage);

        LabelDetail res = new LabelDetail();
        res.setType(LabelDetailType.QUERY_SENSOR);
        res.setDataId(LabelSensor.BATTERY_RESISTANCE_SENSOR.getSensorId());
        res.setValue(resistance);

        LabelDetail temp = new LabelDetail();
        temp.setType(LabelDetailType.QUERY_SENSOR);
        temp.setDataId(LabelSensor.TEMPERATURE_SENSOR.getSensorId());
        temp.setValue(temperature);

        LabelInfo labelInfo = new LabelInfo(LabelId.fromString("B3000000"), null, new HashSet<>());

        // The timestamp is passed explicitly because the two-argument constructor would take
        // getUpdatedAt of the last detail, and these records are not given one.
        return new BatteryCalculationData(labelInfo, DateTime.now(), Lists.newArrayList(mcu, res, temp));
    }

    /**
     * Builds the two GET_CONFIG details that getValue(LabelConfig) finds by config id: the
     * measurement sample and the measurement info.
     */
    private BatteryCalculationData createDefaultData(final int batterySample, final int batteryInfo) {
        LabelDetail data = new LabelDetail();
        data.setType(LabelDetailType.GET_CONFIG);
        data.setDataId(LabelConfig.BATTERY_MEASUREMENT_SAMPLE.getConfigId());
        data.setValue(batterySample);

        LabelDetail info = new LabelDetail();
        info.setType(LabelDetailType.GET_CONFIG);
        info.setDataId(LabelConfig.BATTERY_MEASUREMENT_INFO.getConfigId());
        info.setValue(batteryInfo);

        // The label info is null, so this data suits reads only: setValue dereferences labelInfo
        // and would throw NullPointerException.
        return new BatteryCalculationData(null, DateTime.now(), Lists.newArrayList(data, info));
    }
}
