/*
 * Ordered argument list for an LED control process: the first entry is the executable and later
 * entries are its arguments, with Long values written as decimal text; getCommand returns the live
 * list.
 */
package at.draverel.toolkit.appliance.led;

import java.util.ArrayList;
import java.util.List;

public class LedCommand {

	private final List<String> command = new ArrayList<String>();
	
	public void addArgument(String argument){
		command.add(argument);
	}
	
	public void addArgument(Long argument){
		command.add(Long.toString(argument));
	}
	
	public List<String> getCommand(){
		return command;
	}
	
}
