/*
 * Maps each numeric update error code to a constant that carries a readable description and a flag
 * telling whether retries are cleared. A lookup map, filled once from values() when the class
 * loads, lets valueOf(int) turn a received code back into its constant. Codes are grouped in tens
 * by area (licensing, images, templates, power, transport, and so on). Any code not in the list
 * resolves to ERROR_CODE_UNKNOWN.
 */
package at.draverel.esl.type;

import java.util.HashMap;
import java.util.Map;

public enum UpdateError {
  ERROR_CODE_UNLICENCED(1, "Label not licensed"), ERROR_CODE_INVALID_LABEL_ID(2, "Label ID not valid"), ERROR_CODE_UNREGISTERED(3, "Label not registered"), ERROR_CODE_PIN_MISSING(4, "Pin/registration code is missing or wrong"),

  ERROR_CODE_WRONG_DISPLAY_SIZE(10, "Image does not match display size"), ERROR_CODE_IMAGE_RENDERING(11, "Error during image rendering"), ERROR_CODE_IMAGE_CONVERSION(12, "Error during image conversion"), ERROR_CODE_INVALID_PAGE(13, "Invalid page"), ERROR_CODE_UNFINISHED_TASK_WAITING(14, "Could not process task because there are unfinished tasks waiting for this label"), ERROR_CODE_FIRMWARE_NOT_FOUND(15, "Firmware was not found for this label type"),

  ERROR_CODE_TEMPLATE_NOT_FOUND(20, "Template not found"), ERROR_CODE_TEMPLATE_PARSING(21, "Error during template parsing"), ERROR_CODE_TEMPLATE_CONTENT_CREATION(22, "Error during content document creation"), ERROR_CODE_CONTENT_NOT_AVAILABLE(23, "Content for image rendering not available"),

  ERROR_CODE_POWER_BAD(30, "Could not send update because label has insufficient power to perform the update"), ERROR_CODE_NO_ACKNOWLEDGE(31, "Update was not acknowledged by the label"),

  ERROR_CODE_TASK_IMPORT(40, "Failed to read the task"),

  /**
   * Only the three transport errors 60, 61 and 62 pass false for clearRetries. Every other
   * constant, including 63 on the same line, uses the two-argument constructor, which sets it to
   * true.
   */
  ERROR_CODE_TRANSMITTER_COMMUNICATION(60, false, "Transmitter communication failure"), ERROR_CODE_UPDATE_LOST(61, false, "Update lost during processing on the access point"), ERROR_CODE_HTTP_COMMUNICATION(62, false, "HTTP communication error with the access point"), ERROR_CODE_AUTHENTICATION_FAILED(63, "Label authentication failed (wrong encryption key)"),

  ERROR_CODE_BARCODE_CREATION(70, "Error during barcode rendering"),

  ERROR_CODE_DATABASE(80, "Error while writing task to database"),

  ERROR_CODE_IO(90, "Input/output error"), ERROR_CODE_INTERNAL(91, "Other internal error"), ERROR_CODE_UNSUPPORTED_TASK(92, "Task type not supported"), ERROR_CODE_INVALID_STATE(93, "Task was in an invalid state"), ERROR_CODE_RESOURCE_NOT_AVAILABLE(94, "A required resource is not available"), ERROR_CODE_UNSUPPORTED_OPERATION(98, "Operation not supported"), ERROR_CODE_UNKNOWN(99, "Unknown error"),;

  /**
   * Keyed by getCode(). Each code appears once in the list, so each key holds exactly one
   * constant.
   */
  private static final Map<Integer, UpdateError> errorsByCode = new HashMap<Integer, UpdateError>();
  static {
    for (UpdateError error : UpdateError.values()) {
      errorsByCode.put(error.getCode(), error);
    }
  }

  private final int code;
  private final boolean clearRetries;
  private final String description;

  /**
   * The default case: clearRetries becomes true.
   */
  private UpdateError(final int code, final String description) {
    this(code, true, description);
  }

  private UpdateError(final int code, final boolean clearRetries, final String description) {
    this.code = code;
    this.clearRetries = clearRetries;
    this.description = description;
  }

  public int getCode() {
    return this.code;
  }

  public boolean isClearRetries() {
    return this.clearRetries;
  }

  public String getDescription() {
    return this.description;
  }

  /**
   * This overload takes an int and is separate from the enum's built-in valueOf(String). For
   * example, valueOf(31) gives ERROR_CODE_NO_ACKNOWLEDGE, while valueOf(5) gives
   * ERROR_CODE_UNKNOWN because no constant uses 5.
   */
  public static UpdateError valueOf(int errorCode) {
    final UpdateError error = errorsByCode.get(errorCode);
    return (error != null) ? error : ERROR_CODE_UNKNOWN;
  }
}
