/*
 * Maps response-code header text to SUCCESS or ERROR.
 */
package at.draverel.toolkit.tcp.thinap.text;

public enum ConfigResponseCode {
	 SUCCESS("SUCCESS"),
	 ERROR("ERROR");
	 
	 private final String text;
	 
	 ConfigResponseCode(String text) {
		  this.text = text;
	 }
	 
	 private boolean matches(String other) {
	        return this.text.equals(other);
	 }
	 
	 /**
	  * Case-sensitive exact match; unmatched text, including null, yields null.
	  */
	 public static ConfigResponseCode from(String text) {
		  ConfigResponseCode code = null;
		  
		  for (ConfigResponseCode temp : values()) {
			  if (temp.matches(text)) {
				  code = temp;
				  break;
			  }
		  }
		  return code;
	 }
	 
}
