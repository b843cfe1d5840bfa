/*
 * Defines three ways to classify a label's battery, each pairing the tasks that fetch measurements
 * from the label with the calculation that turns those measurements into a PowerStatus. DEFAULT
 * reads two battery configuration values, while both legacy variants query sensors and derive a
 * battery sample from temperature, supply voltage and, for multi-cell, internal resistance.
 * BatteryStatusFactory picks the constant from firmware version and label type, first to create
 * tasks and later to calculate. Every calculation checks its inputs with Preconditions, so a
 * missing value raises IllegalArgumentException, which the factory turns into UNKNOWN.
 */
package at.draverel.esl.battery;

import at.draverel.esl.core.BatteryResistanceSensor;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.McuSupplyVoltageSensor;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.TemperatureSensor;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.tasks.GetConfigTask;
import at.draverel.esl.tasks.QuerySensorTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.type.LabelDetailType;
import at.draverel.esl.updatetask.LabelConfig;
import at.draverel.esl.updatetask.LabelSensor;
import at.draverel.esl.updatetask.TaskPriority;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum BatteryClassificationStrategy {
	
	/**
	 * Classification based on BatteryConfig information field
	 */
	DEFAULT {
		// Two separate config requests are issued, one per config entry, and the list is returned
		// read-only.
		@Override
		public List<Task> createTasks(LabelId labelId) {
			List<Task> labelTasks = new ArrayList<>();
			
			// get battery measurement information
			labelTasks.add(new GetConfigTask(labelId, TaskPriority.LOW, 0L, false, Lists.newArrayList(LabelConfig.BATTERY_MEASUREMENT_INFO)));

			// get battery measurement sample
			labelTasks.add(new GetConfigTask(labelId, TaskPriority.LOW, 0L, false, Lists.newArrayList(LabelConfig.BATTERY_MEASUREMENT_SAMPLE)));

			return Collections.unmodifiableList(labelTasks);
		}
		
		@Override
		public PowerStatus calculateBatteryStatus(BatteryCalculationData calculationData) {
			Integer batterySampleConfigValue = calculationData.getValue(LabelConfig.BATTERY_MEASUREMENT_SAMPLE);
			Integer batteryInfoConfigValue = calculationData.getValue(LabelConfig.BATTERY_MEASUREMENT_INFO);
			
			// Both values must have been fetched by the tasks above; otherwise the
			// IllegalArgumentException aborts classification for this label.
			Preconditions.checkArgument(batterySampleConfigValue != null && batteryInfoConfigValue != null);
			
			BatterySample batterySample = BatterySample.fromBatterySample(batterySampleConfigValue);
			// The limit is inclusive: an ADC temperature of exactly -5.0 already counts as low.
			boolean lowTemperature = (batterySample.getAdcTemperature() <= LOW_TEMPERATURE_LIMIT);
			ProductConfig productConfig;
			
			if (batteryInfoConfigValue == 0xFFF) {
				/* battery information not available, so the battery config has to be set based on the hardwareTag */
				Long hardwareTag = calculationData.getLabelInfo().getLabel();
				// The painter tag is the hardware tag shifted right by 24 bits, so a tag of
				// 0xFA000123 gives 0xFA and selects a freezer double configuration.
				int painterTag = (int)(hardwareTag >> 24);
				LabelType labelType = calculationData.getLabelInfo().getLabelId().getLabelType();
				
				if (lowTemperature) {
					if (painterTag == 0xFA || painterTag == 0xF9) {
						// freezer labels with double battery
						productConfig = ProductConfig.FREEZER_DOUBLE_LOW;
					} else {
						productConfig = ProductConfig.fromLegacyLabel(labelType, lowTemperature);
					}
				} else {
					if (painterTag == 0xFA || painterTag == 0xF9) {
						// freezer labels with double battery
						productConfig = ProductConfig.FREEZER_DOUBLE;
					} else {
						productConfig  = ProductConfig.fromLegacyLabel(labelType, lowTemperature);
					}
				}
			} else {
				// With battery information present, the product configuration comes directly from
				// that value combined with the temperature flag.
				productConfig = ProductConfig.valueOf(batteryInfoConfigValue, lowTemperature);
			}
			
			// The sample is identified to classify by the GET_CONFIG detail type and the sample
			// config id, with NEW_BATTERY_LIMIT as the limit.
			return calculationData.classify(batterySample, productConfig, LabelDetailType.GET_CONFIG,
					LabelConfig.BATTERY_MEASUREMENT_SAMPLE.getConfigId(), BatteryClassificationUtils.NEW_BATTERY_LIMIT);
		}
	},
	
	/**
	 * Classification based on MCU supply voltage over one cell and temperature
	 */
	LEGACY_SINGLE_CELL {
		// Temperature and supply voltage are requested together in one sensor query.
		@Override
		public List<Task> createTasks(LabelId labelId) {
			List<Task> labelTasks = new ArrayList<>();
			
			// query temperature and MCU supply voltage
			labelTasks.add(new QuerySensorTask(labelId, TaskPriority.LOW, 0L, false, Lists.newArrayList(LabelSensor.TEMPERATURE_SENSOR, LabelSensor.MCU_SUPPLY_VOLTAGE_SENSOR)));
			
			return Collections.unmodifiableList(labelTasks);
		}
		
		@Override
		public PowerStatus calculateBatteryStatus(BatteryCalculationData calculationData) {
			Integer temperatureRaw = calculationData.getRawValue(LabelSensor.TEMPERATURE_SENSOR);
			Integer mcuSupplyVoltageRaw = calculationData.getRawValue(LabelSensor.MCU_SUPPLY_VOLTAGE_SENSOR);
			
			Preconditions.checkArgument(temperatureRaw != null && mcuSupplyVoltageRaw != null);
			
			// Raw sensor readings are converted by the sensor classes before the thresholds below
			// are applied.
			Double temperature = new TemperatureSensor().getValue(temperatureRaw);
			Double mcuSupplyVoltage = new McuSupplyVoltageSensor().getValue(mcuSupplyVoltageRaw);
			
			// Above -5.0 the bounds are exclusive: 2.7 gives BAD, 2.95 gives GOOD, and 2.8, 2.75
			// and 2.9 all give LOW.
			if (temperature > LOW_TEMPERATURE_LIMIT) {
				if (mcuSupplyVoltage < 2.75) {
					return PowerStatus.BAD;
				} else if (mcuSupplyVoltage > 2.9) {
					return PowerStatus.GOOD;
				} else {
					return PowerStatus.LOW;
				}
			} else {
				// at five degrees below 0 or lower, the battery can no longer be classified with this method 
				return PowerStatus.UNKNOWN;
			}
		}
	},
	
	/**
	 * Classification based on MCU supply voltage over all cells as well as temperature and battery internal resistance
	 */
	LEGACY_MULTI_CELL {
		@Override
		public List<Task> createTasks(LabelId labelId) {
			// Resistance is queried in a second task, separate from temperature and voltage.
			List<Task> labelTasks = new ArrayList<>();
			
			// query temperature and MCU supply voltage
			labelTasks.add(new QuerySensorTask(labelId, TaskPriority.LOW, 0L, false, Lists.newArrayList(LabelSensor.TEMPERATURE_SENSOR, LabelSensor.MCU_SUPPLY_VOLTAGE_SENSOR)));
			
			// query battery internal resistance
			labelTasks.add(new QuerySensorTask(labelId, TaskPriority.LOW, 0L, false, Lists.newArrayList(LabelSensor.BATTERY_RESISTANCE_SENSOR)));
			
			return Collections.unmodifiableList(labelTasks);
		}
		
		@Override
		public PowerStatus calculateBatteryStatus(BatteryCalculationData calculationData) {
			Integer temperatureRaw = calculationData.getRawValue(LabelSensor.TEMPERATURE_SENSOR);
			Integer mcuSupplyVoltageRaw = calculationData.getRawValue(LabelSensor.MCU_SUPPLY_VOLTAGE_SENSOR);
			Integer batteryResistanceRaw = calculationData.getRawValue(LabelSensor.BATTERY_RESISTANCE_SENSOR);
			
			Preconditions.checkArgument(temperatureRaw != null && mcuSupplyVoltageRaw != null && batteryResistanceRaw != null);
			
			Double temperature = new TemperatureSensor().getValue(temperatureRaw);
			Double mcuSupplyVoltage = new McuSupplyVoltageSensor().getValue(mcuSupplyVoltageRaw);
			Double batteryResistance = new BatteryResistanceSensor().getValue(batteryResistanceRaw);
			
			// Resistance times 2.3e-3 is subtracted for light load, then resistance times 23e-3
			// more for heavy load; 3.0 and 10 give 2.977 and 2.747.
			double calculatedVoltageWithLightLoad = mcuSupplyVoltage - (batteryResistance * 2.3 * Math.pow(10, -3));
			double calculatedVoltageWithHeavyLoad = calculatedVoltageWithLightLoad - (batteryResistance * 23.0 * Math.pow(10, -3));
			
			// Unlike DEFAULT, the sample is built from these calculated voltages and the converted
			// temperature instead of a config value.
			BatterySample batterySample = new BatterySample(calculatedVoltageWithLightLoad, calculatedVoltageWithHeavyLoad, temperature);
			
			boolean lowTemperature = (batterySample.getAdcTemperature() <= LOW_TEMPERATURE_LIMIT);
			LabelType labelType = calculationData.getLabelInfo().getLabelId().getLabelType();
			// No hardware tag check is made here; the configuration depends only on label type and
			// the temperature flag.
			ProductConfig productConfig = ProductConfig.fromLegacyLabel(labelType, lowTemperature);
			return calculationData.classify(batterySample, productConfig, LabelDetailType.QUERY_SENSOR,
					LabelSensor.MCU_SUPPLY_VOLTAGE_SENSOR.getSensorId(), BatteryClassificationUtils.NEW_BATTERY_LIMIT);
		}
	};

	// if the temperature is 5 degrees below 0 or lower, the battery type will be set accordingly
	private static final double LOW_TEMPERATURE_LIMIT = -5.0;

	/**
	 * Each constant implements both methods, so tasks and calculation for one label always come
	 * from the same constant.
	 */
	public abstract List<Task> createTasks(LabelId labelId);
	public abstract PowerStatus calculateBatteryStatus(BatteryCalculationData calculationData);
	
}
