package at.draverel.esl.server.provisioning.lancom;

import at.draverel.esl.server.provisioning.field.BaseExtConfigHolder;
import at.draverel.esl.server.provisioning.field.BasicFields;
import at.draverel.esl.server.provisioning.field.ConfigField;
import at.draverel.esl.server.provisioning.field.ConfigFieldValue;
import at.draverel.esl.server.provisioning.field.Difference;

import java.util.Collection;
import java.util.Collections;

/**
 * Provides access to all relevant fields from a LANCOM access point.
 */
public class LancomConfigHolder extends BaseExtConfigHolder{

    /**
     * Hostname is left out of overtake and of the difference check, so a hostname change never
     * counts as a Lancom config change.
     */
    public static final Collection<ConfigField> FIELDS_TO_IGNORE = Collections.singletonList(BasicFields.HOSTNAME);

    public LancomConfigHolder(long discoveryTimeInMillis) {
        super(LancomFields.FIELDS, discoveryTimeInMillis);
    }
    
    public boolean isUdpPortSet(){
        return basicConfig.isSet(BasicFields.PORT);
    }
    
    /**
     * Call this only when isUdpPortSet() returns true.
     */
    public int getUdpPort(){
        ConfigFieldValue cfv = basicConfig.get(BasicFields.PORT);
        return cfv.getIntValue();
    }

    public String getSerialNumber(){
        ConfigFieldValue cfv = get(LancomFields.SERIAL_NUMBER);
        return cfv.getStringValue();
    }
    
    public void setSerialNumber(String number){
        set(LancomFields.SERIAL_NUMBER, number);
    }
    
    public String getControllerAddress(){
        ConfigFieldValue cfv = get(LancomFields.CONTROLLER_IP);
        return cfv.getStringValue();
    }
    
    public void setControllerAddress(String address){
        set(LancomFields.CONTROLLER_IP, address);
    }
    
    /**
     * Does NOT imply no operation has been done on the config.
     * This is due to the fact that the field LancomFields.AUTHENTICATION_SUCCESSFUL is usually
     * set and reported.
     */
    public boolean isIncomplete(){
        // Incomplete means the module state was never reported. An authentication result can still
        // be present.
        return ! isSet(LancomFields.WE_PAPER_MODULE_OPERATING);
    }
    
    public boolean isOperating(){
        // An unset state counts as not operating.
        return isSet(LancomFields.WE_PAPER_MODULE_OPERATING) && get(LancomFields.WE_PAPER_MODULE_OPERATING).getBoolValue();
    }
    
    public boolean wasAuthenticationSuccessful(){
        // An unset authentication field counts as not successful.
        return isSet(LancomFields.AUTHENTICATION_SUCCESSFUL) && get(LancomFields.AUTHENTICATION_SUCCESSFUL).getBoolValue();
    }
   
    @Override
    public BaseExtConfigHolder copy() {
        // The copy keeps the discovery time and takes over the field values through transferFrom.
        LancomConfigHolder config = new LancomConfigHolder(discoveryTimeInMillis);
        // do a simple transfer from-to first
        config.transferFrom(this);
        
        return config;
    }
    
    @Override
    public void customOvertake(BaseExtConfigHolder from) {
        // do a simple overtake
        overtake(from, FIELDS_TO_IGNORE);
    }

    /**
     * Compares everything, but hostname
     * @param other
     */
    @Override
    public Difference isDifferentFrom(BaseExtConfigHolder other) {
        return super.isDifferentFrom(other, FIELDS_TO_IGNORE);
    }
    
}
