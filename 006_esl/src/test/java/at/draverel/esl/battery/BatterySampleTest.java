/*
 * Checks that BatterySample decodes and re-encodes a known raw sample, and that a packed
 * classification value survives a decode/encode round trip.
 */
package at.draverel.esl.battery;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.NullAppender;
import org.junit.Assert;
import org.junit.Test;

public class BatterySampleTest {

    static {
        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        NullAppender nullAppender = NullAppender.createAppender("nullAppender");
        nullAppender.start();
        ctx.getConfiguration().addAppender(nullAppender);
        ctx.updateLoggers();
    }

    private static final Double DELTA = 0.0001;
    private static final Integer SAMPLE = -928474544;
    private static final Double LOW_LOAD_VOLTAGE = 2.93701171875;
    private static final Double HIGH_LOAD_VOLTAGE = 2.376708984375;
    private static final Double ADC_TEMPERATURE = 22.907021604938272;

    @Test
    public void testFromBatterySample() {
        BatterySample batterySample = BatterySample.fromBatterySample(SAMPLE);
        Assert.assertEquals(LOW_LOAD_VOLTAGE, batterySample.getLowLoadVoltage(), DELTA);
        Assert.assertEquals(HIGH_LOAD_VOLTAGE, batterySample.getHighLoadVoltage(), DELTA);
        Assert.assertEquals(ADC_TEMPERATURE , batterySample.getAdcTemperature(), DELTA);
    }

    @Test
    public void testToBatterySample() {
        BatterySample batterySample = new BatterySample(LOW_LOAD_VOLTAGE, HIGH_LOAD_VOLTAGE, ADC_TEMPERATURE);
        // the two lowest bits are ignored in the comparison
        Assert.assertEquals(SAMPLE & ~0x3, (batterySample.toEncodedBatterySample() & ~0x3));
    }

    @Test
    public void testStoredClassificationKeepsItsVoltageSum() {
        // A voltage sum of 1.001 with 3 samples, reference id 7 and power status 1
        int rawValue = 1001 << 15 | 3 << 11 | 7 << 3 | 1;
        // Equality shows that no field, notably the voltage sum, is lost or rounded by
        // fromRawValue and toRawValue.
        Assert.assertEquals(rawValue, CalculatedBatteryClassification.toRawValue(CalculatedBatteryClassification.fromRawValue(rawValue)));
    }
}
