/*
 * Hands out transmission IDs that count up from a minimum to a maximum and then wrap back to the
 * minimum, keeping the last issued ID as its only changing state.
 */
package at.draverel.esl.accesspoint.command;

public class TransmissionIdProvider {

    public static final int DEFAULT_MIN_TRANSMISSION_ID = 1;
    public static final int DEFAULT_MAX_TRANSMISSION_ID = 255;

    private final int minTransmissionId;
    private final int maxTransmissionId;
    private int currentTransmissionId;

    public TransmissionIdProvider(){
        this( DEFAULT_MIN_TRANSMISSION_ID, DEFAULT_MAX_TRANSMISSION_ID );
    }

    public TransmissionIdProvider( int minTransmissionId, int maxTransmissionId ){
        if( minTransmissionId >= maxTransmissionId){
            throw new IllegalArgumentException("Min transmission ID must be smaller than max");
        }
        this.minTransmissionId = minTransmissionId;
        this.maxTransmissionId = maxTransmissionId;
        // Starts one below the minimum so the first getNextTransmissionId call returns the minimum
        // itself; until then getCurrentTransmissionId reports min - 1, which is 0 with the
        // defaults.
        this.currentTransmissionId = minTransmissionId - 1;
    }

    public int getCurrentTransmissionId(){
        return currentTransmissionId;
    }

    public int getNextTransmissionId(){
        // With the defaults, the call after 255 returns 1 again, never 256 or 0.
        if( currentTransmissionId == maxTransmissionId ){
            currentTransmissionId = minTransmissionId;
        } else {
            currentTransmissionId++;
        }
        return currentTransmissionId;
    }
}
