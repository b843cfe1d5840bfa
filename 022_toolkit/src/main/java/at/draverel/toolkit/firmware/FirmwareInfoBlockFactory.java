/*
 * Builds a FirmwareInfoBlock of a caller-chosen class by reflection through that class's public
 * single byte-array constructor. A class without one gives NoSuchMethodException, and an exception
 * thrown inside the constructor arrives wrapped in InvocationTargetException.
 */
package at.draverel.toolkit.firmware;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class FirmwareInfoBlockFactory {

  public static FirmwareInfoBlock createFirmwareInfoBlock(byte[] firmwareInfoBlockSegment,
      Class<? extends FirmwareInfoBlock> firmwareInfoBlockClass)
      throws NoSuchMethodException, SecurityException, InstantiationException,
      IllegalAccessException, IllegalArgumentException, InvocationTargetException {
    Constructor<? extends FirmwareInfoBlock> constructor = firmwareInfoBlockClass
        .getConstructor(byte[].class);
    FirmwareInfoBlock firmwareInfoBlock = constructor.newInstance(new Object[]{firmwareInfoBlockSegment});
    return firmwareInfoBlock;
  }

}
