/*
 * Holds, as string constants, the header names that text packets match against and write; only
 * MESSAGE_TYPE and DAYS are visible outside this package.
 */
package at.draverel.toolkit.tcp.thinap.text;

public class Keys {

    public static final String MESSAGE_TYPE = "Message-Type";

    static final String CHANNEL_TYPE = "Channel-Type";

    static final String RESPONSE_CODE = "Response-Code";

    /**
     * Parsed as an integer; introduction requests report values of zero or less as failed.
     */
    static final String AP_ID = "Ap-Id";

    /**
     * Parsed as a byte in introduction requests and responses, and written as 2 by their builders.
     */
    static final String PROTOCOL_VERSION = "Protocol-Version";

    static final String MAX_WINDOW_SIZE = "Max-Window-Size";

    static final String ESL_CHANNEL = "Esl-Channel";

    /**
     * Introduction responses read this value with Version.fromStringIgnoreBranch.
     */
    static final String FIRMWARE = "Firmware";

    static final String DEVICE_TYPE = "Device-Type";

    static final String SOFTWARE = "Software";

    /**
     * Its value is hexadecimal in configuration responses.
     */
    static final String INITIAL_SLOT = "Initial-Slot";

    static final String OUTPUT_POWER = "Output-Power";

    static final String APC_ADDRESS = "Apc-Address";

    static final String APC_PORT = "Apc-Port";

    static final String PARSE_ERROR_FIELDS = "Parse-Error-Fields";

    static final String UPDATE_ERROR_FIELDS = "Update-Error-Fields";

    static final String CONTROLLER = "Controller";

    static final String E_S_COMMUNICATION_RESTART = "E-S-Communication-Restart";

    static final String E_S_NOT_AVAILABLE = "E-S-Not-Available";

    static final String E_S_MISSING = "E-S-Missing";

    static final String E_S_SKIPPED_DATA_INIT = "E-S-Skipped-Data-Init";

    static final String TCP_SLOT_CONNECTION_LOSS = "TCP-Slot-Connection-Loss";

    static final String TCP_CONTROL_CONNECTION_LOSS = "TCP-Control-Connection-Loss";

    static final String SHORT_SKIPS = "Short-Skips";

    static final String LONG_SKIPS = "Long-Skips";

    static final String SKIPPED_SLOTS = "Skipped-Slots";

    static final String SKIPPED_DATA_COMMANDS = "Skipped-Data-Commands";

    static final String NEW_DAY = "New-Day";

    static final String METRICS_HISTORY = "Metrics-History";

    public static final String DAYS = "Days";

    static final String MISMATCHED_SYNCS = "Mismatched-Syncs";

    /**
     * May repeat within one configuration response, once per feature.
     */
    static final String FEATURE = "Feature";
}
