/*
 * Exposes an LED setting as string key and value pairs, such as those BasicLED builds.
 */
package at.draverel.esl.flashing;

import java.util.Map;

public interface LabelLED {

    Map<String, String> getLEDData();

}
