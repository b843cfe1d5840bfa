/*
 * Translates a LancomConfiguration read from an access point into a LancomConfigHolder.
 * fromLancomToCommon creates the holder with the discovery time and then fills the Lancom-specific
 * fields and the nested basic fields through checkForAndSet. For each field, the static map picks
 * the Lancom option, transform normalizes the raw string, and getValue parses it by the field's
 * type; only non-null results are set. Unmapped fields and blank raw values leave the target
 * untouched.
 */
package at.draverel.esl.server.provisioning.lancom;

import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.server.provisioning.field.BaseConfigHolder;
import at.draverel.esl.server.provisioning.field.BasicFields;
import at.draverel.esl.server.provisioning.field.ConfigField;
import at.draverel.esl.server.provisioning.field.ConfigFieldType;
import at.draverel.toolkit.lancom.ConnectResult;
import at.draverel.toolkit.lancom.LancomConfigOption;
import at.draverel.toolkit.lancom.LancomConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;

/**
 * This is a utility class that is responsible for translating a Lancom
 * access point configuration into the common config holders.
 */
public class ConfigTranslator {

    /**
     * Built once in the static block and only read afterwards; a field with no entry here is
     * skipped by checkForAndSet.
     */
    private static Map<ConfigField, LancomConfigOption> field2OptionMapping;
    
    static{
        field2OptionMapping = new HashMap<ConfigField, LancomConfigOption>();
        field2OptionMapping.put(BasicFields.AP_ID, LancomConfigOption.AP_ID);
        field2OptionMapping.put(BasicFields.IP_ADDRESS, LancomConfigOption.IP_ADDRESS);
        field2OptionMapping.put(BasicFields.SUBNET_MASK, LancomConfigOption.SUBNET_MASK);
        field2OptionMapping.put(BasicFields.GATEWAY_ADDRESS, LancomConfigOption.GATEWAY_ADDRESS);
        field2OptionMapping.put(BasicFields.DNS_ADDRESS, LancomConfigOption.DNS_ADDRESS);
        field2OptionMapping.put(BasicFields.WIRELESS_CHANNEL, LancomConfigOption.WIRELESS_CHANNEL);
        // The generic PORT field takes the e-paper port option; checkForAndSet additionally drops
        // negative values for it.
        field2OptionMapping.put(BasicFields.PORT, LancomConfigOption.WIRELESS_E_PAPER_PORT);
        
        field2OptionMapping.put(LancomFields.SERIAL_NUMBER, LancomConfigOption.SERIAL_NUMBER);
        field2OptionMapping.put(LancomFields.CONTROLLER_IP, LancomConfigOption.CONTROLLER_IP);
        field2OptionMapping.put(LancomFields.SSH_PORT, LancomConfigOption.SSH_PORT);
        field2OptionMapping.put(LancomFields.HTTP_PORT, LancomConfigOption.HTTP_PORT);
        field2OptionMapping.put(LancomFields.HTTPS_PORT, LancomConfigOption.HTTPS_PORT);
        field2OptionMapping.put(LancomFields.WE_PAPER_MODULE_OPERATING, LancomConfigOption.WIRELESS_E_PAPER_OPERATING);
        field2OptionMapping.put(LancomFields.AUTHENTICATION_SUCCESSFUL, LancomConfigOption.AUTHENTICATION_RESULT);
    }
    
    /**
     * Null, empty or whitespace-only input yields null. BOOL gives true only for "true" in any
     * letter case, so "yes" becomes false. INTEGER throws NumberFormatException on input such as
     * "abc".
     */
    private static Object getValue(ConfigFieldType type, String value) {
        if (StringUtils.isNotBlank(value)) {
            switch (type) {
                case BOOL:
                    return Boolean.parseBoolean(value);
                case CHANNEL:
                    return WirelessChannel.fromLancomFrequencies(value);
                case INTEGER:
                    return Integer.parseInt(value);
                default:
                    return value;
            }
        }
        return null;
    }
    
    /**
     * Turns the two status options into "true"/"false" strings so that getValue can parse them as
     * booleans; other options pass through unchanged, and blank input becomes null.
     */
    private static String transform(LancomConfigOption lco, String value){
        if(StringUtils.isNotBlank(value)){
            if(lco == LancomConfigOption.WIRELESS_E_PAPER_OPERATING){
                //Lancom reports "Manual" when the module is operating:
                return BooleanUtils.toStringTrueFalse("Manual".equals(value));
            } else if (lco ==LancomConfigOption.AUTHENTICATION_RESULT){
                // Both SUCCESS and OTHER_ERROR count as a successful authentication, so
                // "OTHER_ERROR" becomes "true" while any other name becomes "false".
                return BooleanUtils.toStringTrueFalse(ConnectResult.SUCCESS.name().equals(value) || ConnectResult.OTHER_ERROR.name().equals(value));
            } else {
                return value;
            }
        }
        return null;
    }
    
    private static void checkForAndSet(List<ConfigField> fields, LancomConfiguration sourceConfig, BaseConfigHolder targetConfig){
        for(ConfigField cf: fields){
            LancomConfigOption lco = field2OptionMapping.get(cf);
            if(lco!=null){
                Object value = getValue(cf.getType(),
                        transform(lco, sourceConfig.get(lco)));
                if(value !=null){
                    // A negative port such as -1 is not written, so the target keeps whatever it
                    // held before.
                    if(cf.equals(BasicFields.PORT)){
                        if((Integer)value >= 0){
                            targetConfig.set(cf, value);
                        }
                    } else {
                        targetConfig.set(cf, value);
                    }
                }
            }
        }
    }

    public static LancomConfigHolder fromLancomToCommon(LancomConfiguration lancomConfig){
        LancomConfigHolder commonConfig = new LancomConfigHolder(lancomConfig.getDiscoveryTime());
        // Lancom-specific fields go into the holder itself, while the next call writes the basic
        // fields into its nested basic config.
        checkForAndSet(LancomFields.FIELDS, lancomConfig, commonConfig);
        checkForAndSet(BasicFields.FIELDS, lancomConfig, commonConfig.getBasicConfig());
        return commonConfig;
    }
    
}
