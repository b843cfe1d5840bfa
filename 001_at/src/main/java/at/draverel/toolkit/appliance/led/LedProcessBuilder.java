/*
 * Creates ProcessBuilders for LED control executables in /bin/esl, where each file name encodes
 * the states of both the top and the bottom LED. Because one executable sets both LEDs, a change
 * to one LED is combined with the other LED's current state, and blinking intervals follow as
 * arguments. isRestartable separates the four fixed on/off executables from every other command.
 */
package at.draverel.toolkit.appliance.led;

import at.draverel.toolkit.led.LedBlinkingInterval;
import at.draverel.toolkit.led.LedStatus;
import at.draverel.toolkit.led.LedStatus.LedState;
import at.draverel.toolkit.led.LedStatus.LedType;

public class LedProcessBuilder {

	private static final String TOP_PLACEHOLDER = "###top###";
	private static final String BOTTOM_PLACEHOLDER = "###bottom###";
	private static final String LED_CONTROL_EXECUTABLES_DIRECTORY = "/bin/esl/";
	/**
	 * Resolves to "/bin/esl/top_###top###_bottom_###bottom###"; each placeholder is replaced by a
	 * lower-cased LED state.
	 */
	private static final String EXECUTABLE_TEMPLATE = LED_CONTROL_EXECUTABLES_DIRECTORY+"top_"+TOP_PLACEHOLDER+"_bottom_"+BOTTOM_PLACEHOLDER;
	
	/**
	 * The four fixed on/off executables, used by the turn-all helpers and by isRestartable.
	 */
	private static final String TOP_ON_BOTTOM_ON = EXECUTABLE_TEMPLATE.replace(TOP_PLACEHOLDER, "on").replaceAll(BOTTOM_PLACEHOLDER, "on");
	private static final String TOP_ON_BOTTOM_OFF = EXECUTABLE_TEMPLATE.replace(TOP_PLACEHOLDER, "on").replaceAll(BOTTOM_PLACEHOLDER, "off");
	private static final String TOP_OFF_BOTTOM_ON = EXECUTABLE_TEMPLATE.replace(TOP_PLACEHOLDER, "off").replaceAll(BOTTOM_PLACEHOLDER, "on");
	private static final String TOP_OFF_BOTTOM_OFF = EXECUTABLE_TEMPLATE.replace(TOP_PLACEHOLDER, "off").replaceAll(BOTTOM_PLACEHOLDER, "off");
	
	
	public static ProcessBuilder getLedProcessBuilder(LedStatus topLedStatus, LedStatus bottomLedStatus, LedStatus newLedStatus){
		
		final LedType ledType = newLedStatus.getLedType();
		final LedState ledState = newLedStatus.getLedState();		
		final LedBlinkingInterval ledBlinkingInterval = newLedStatus.getLedBlinkingInterval();
		final LedCommand ledCommand = new LedCommand();
		
		if(ledType == LedType.TOP){
			// Only the bottom LED's current status is read here, so topLedStatus is ignored. A top
			// change to a state whose text is "BLINKING", with the bottom at "ON", gives
			// "/bin/esl/top_blinking_bottom_on" plus the top interval.
			ledCommand.addArgument(EXECUTABLE_TEMPLATE.replace(TOP_PLACEHOLDER, ledState.toString().toLowerCase()).replace(BOTTOM_PLACEHOLDER, bottomLedStatus.getLedState().toString().toLowerCase()));
			// Intervals always go in the same order, top first and then bottom, whichever LED
			// changed.
			if(ledState == LedState.BLINKING){
				ledCommand.addArgument(ledBlinkingInterval.getBlinkingInterval());
			}
			if(bottomLedStatus.getLedState() == LedState.BLINKING){
				ledCommand.addArgument(bottomLedStatus.getLedBlinkingInterval().getBlinkingInterval());
			}
		}
		
		if(ledType == LedType.BOTTOM){
			// Mirrors the TOP case: the top LED's current state fills the top part, and
			// bottomLedStatus is not read.
			ledCommand.addArgument(EXECUTABLE_TEMPLATE.replace(TOP_PLACEHOLDER, topLedStatus.getLedState().toString().toLowerCase()).replace(BOTTOM_PLACEHOLDER, ledState.toString().toLowerCase()));
			if(topLedStatus.getLedState() == LedState.BLINKING){
				ledCommand.addArgument(topLedStatus.getLedBlinkingInterval().getBlinkingInterval());
			}
			if(ledState == LedState.BLINKING){
				ledCommand.addArgument(ledBlinkingInterval.getBlinkingInterval());
			}
		}
		
		return new ProcessBuilder(ledCommand.getCommand());
	}

	public static ProcessBuilder getLedProcessBuilderTurnOffAll(){
		// No interval arguments are added because neither LED blinks.
		return new ProcessBuilder(TOP_OFF_BOTTOM_OFF);
	}
	
	public static ProcessBuilder getLedProcessBuilderTurnOnAll(){
		return new ProcessBuilder(TOP_ON_BOTTOM_ON);
	}
	
	public static boolean isRestartable(String command){
		// True for every command that is not, ignoring case, one of the four fixed on/off
		// executables, for example a path with "blinking" in it.
		return !command.equalsIgnoreCase(TOP_ON_BOTTOM_ON) && !command.equalsIgnoreCase(TOP_ON_BOTTOM_OFF) && !command.equalsIgnoreCase(TOP_OFF_BOTTOM_ON) && !command.equalsIgnoreCase(TOP_OFF_BOTTOM_OFF) ;
		
	}
	
}
