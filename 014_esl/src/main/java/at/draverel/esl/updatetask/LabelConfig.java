/*
 * Defines a fixed catalogue of numbered configuration entries, each carrying a one-byte-range
 * identifier, a readable name and a value type. The constants sit in identifier order from 0x00 to
 * 0xFE, giving 255 entries. A static map built once when the enum class initialises turns a raw
 * integer identifier back into its constant, so code holding a numeric id can find the matching
 * entry and read its name and type. Most entries take the two-argument constructor and so default
 * to SIGNED_BYTE; only a few pass an explicit type.
 */
package at.draverel.esl.updatetask;

import java.util.HashMap;
import java.util.Map;

public enum LabelConfig {
    /**
     * Each constant passes its identifier, display name and optionally a Type. The identifier is
     * the key fromId looks up, so two constants must not share one. The display name is free text
     * and is not derived from the constant name; LOW_POWERSTATUS_ACCEPTED_THRESHOLD, for example,
     * reports "Battery Accepted Threshold".
     */
    TEMPERATURE_OFFSET(0x00, "Temperature Offset"),
    POWER_SENSE_INTERVAL(0x01, "Power Sense Interval"),
    BATTERY_LOW_THRESHOLD(0x02, "Battery Low Threshold"),
    BATTERY_BAD_THRESHOLD(0x03, "Battery Bad Threshold"),
    LOW_POWERSTATUS_ACCEPTED_THRESHOLD(0x04, "Battery Accepted Threshold"),
    /**
     * The entries at 0x05, 0x06 and 0x08 are marked UNSIGNED_WORD_32, 0x09 is SIGNED_WORD_16 and
     * 0x0A is UNSIGNED_BYTE. Every other constant uses the two-argument constructor and so gets
     * SIGNED_BYTE.
     */
    EXTENDED_FIRMWARE_INFO(0x05, "Extended Firmware Info", Type.UNSIGNED_WORD_32),
    FIRMWARE_BUILD_TIMESTAMP(0x06, "Firmware Build Timestamp", Type.UNSIGNED_WORD_32),
    ADC_OFFSET(0x07, "ADC Offset"),
    FW_CHECKSUM(0x08, "Firmware Checksum", Type.UNSIGNED_WORD_32),
    FREQ_OFFSET(0x09, "FREQ Offset", Type.SIGNED_WORD_16),
    FIXED_CHANNEL(0x0A, "Fixed Channel", Type.UNSIGNED_BYTE),
    /**
     * From here on, the number in each generic constant name and its display name equals its
     * identifier in decimal. For example, LABEL_CONFIG_11 has id 0x0B (11) and LABEL_CONFIG_100
     * has id 0x64 (100). Keep that match when adding or moving entries.
     */
    LABEL_CONFIG_11(0x0B, "Label Config 11"),
    LABEL_CONFIG_12(0x0C, "Label Config 12"),
    LABEL_CONFIG_13(0x0D, "Label Config 13"),
    LABEL_CONFIG_14(0x0E, "Label Config 14"),
    LABEL_CONFIG_15(0x0F, "Label Config 15"),
    LABEL_CONFIG_16(0x10, "Label Config 16"),
    LABEL_CONFIG_17(0x11, "Label Config 17"),
    LABEL_CONFIG_18(0x12, "Label Config 18"),
    LABEL_CONFIG_19(0x13, "Label Config 19"),
    LABEL_CONFIG_20(0x14, "Label Config 20"),
    LABEL_CONFIG_21(0x15, "Label Config 21"),
    LABEL_CONFIG_22(0x16, "Label Config 22"),
    LABEL_CONFIG_23(0x17, "Label Config 23"),
    LABEL_CONFIG_24(0x18, "Label Config 24"),
    LABEL_CONFIG_25(0x19, "Label Config 25"),
    LABEL_CONFIG_26(0x1A, "Label Config 26"),
    LABEL_CONFIG_27(0x1B, "Label Config 27"),
    LABEL_CONFIG_28(0x1C, "Label Config 28"),
    LABEL_CONFIG_29(0x1D, "Label Config 29"),
    LABEL_CONFIG_30(0x1E, "Label Config 30"),
    LABEL_CONFIG_31(0x1F, "Label Config 31"),
    LABEL_CONFIG_32(0x20, "Label Config 32"),
    LABEL_CONFIG_33(0x21, "Label Config 33"),
    LABEL_CONFIG_34(0x22, "Label Config 34"),
    LABEL_CONFIG_35(0x23, "Label Config 35"),
    LABEL_CONFIG_36(0x24, "Label Config 36"),
    LABEL_CONFIG_37(0x25, "Label Config 37"),
    LABEL_CONFIG_38(0x26, "Label Config 38"),
    LABEL_CONFIG_39(0x27, "Label Config 39"),
    LABEL_CONFIG_40(0x28, "Label Config 40"),
    LABEL_CONFIG_41(0x29, "Label Config 41"),
    LABEL_CONFIG_42(0x2A, "Label Config 42"),
    LABEL_CONFIG_43(0x2B, "Label Config 43"),
    LABEL_CONFIG_44(0x2C, "Label Config 44"),
    LABEL_CONFIG_45(0x2D, "Label Config 45"),
    LABEL_CONFIG_46(0x2E, "Label Config 46"),
    LABEL_CONFIG_47(0x2F, "Label Config 47"),
    LABEL_CONFIG_48(0x30, "Label Config 48"),
    LABEL_CONFIG_49(0x31, "Label Config 49"),
    LABEL_CONFIG_50(0x32, "Label Config 50"),
    LABEL_CONFIG_51(0x33, "Label Config 51"),
    LABEL_CONFIG_52(0x34, "Label Config 52"),
    LABEL_CONFIG_53(0x35, "Label Config 53"),
    LABEL_CONFIG_54(0x36, "Label Config 54"),
    LABEL_CONFIG_55(0x37, "Label Config 55"),
    LABEL_CONFIG_56(0x38, "Label Config 56"),
    LABEL_CONFIG_57(0x39, "Label Config 57"),
    LABEL_CONFIG_58(0x3A, "Label Config 58"),
    LABEL_CONFIG_59(0x3B, "Label Config 59"),
    LABEL_CONFIG_60(0x3C, "Label Config 60"),
    LABEL_CONFIG_61(0x3D, "Label Config 61"),
    LABEL_CONFIG_62(0x3E, "Label Config 62"),
    LABEL_CONFIG_63(0x3F, "Label Config 63"),
    LABEL_CONFIG_64(0x40, "Label Config 64"),
    LABEL_CONFIG_65(0x41, "Label Config 65"),
    LABEL_CONFIG_66(0x42, "Label Config 66"),
    LABEL_CONFIG_67(0x43, "Label Config 67"),
    LABEL_CONFIG_68(0x44, "Label Config 68"),
    LABEL_CONFIG_69(0x45, "Label Config 69"),
    LABEL_CONFIG_70(0x46, "Label Config 70"),
    LABEL_CONFIG_71(0x47, "Label Config 71"),
    LABEL_CONFIG_72(0x48, "Label Config 72"),
    LABEL_CONFIG_73(0x49, "Label Config 73"),
    LABEL_CONFIG_74(0x4A, "Label Config 74"),
    LABEL_CONFIG_75(0x4B, "Label Config 75"),
    LABEL_CONFIG_76(0x4C, "Label Config 76"),
    LABEL_CONFIG_77(0x4D, "Label Config 77"),
    LABEL_CONFIG_78(0x4E, "Label Config 78"),
    LABEL_CONFIG_79(0x4F, "Label Config 79"),
    LABEL_CONFIG_80(0x50, "Label Config 80"),
    LABEL_CONFIG_81(0x51, "Label Config 81"),
    LABEL_CONFIG_82(0x52, "Label Config 82"),
    LABEL_CONFIG_83(0x53, "Label Config 83"),
    LABEL_CONFIG_84(0x54, "Label Config 84"),
    LABEL_CONFIG_85(0x55, "Label Config 85"),
    LABEL_CONFIG_86(0x56, "Label Config 86"),
    LABEL_CONFIG_87(0x57, "Label Config 87"),
    LABEL_CONFIG_88(0x58, "Label Config 88"),
    LABEL_CONFIG_89(0x59, "Label Config 89"),
    LABEL_CONFIG_90(0x5A, "Label Config 90"),
    LABEL_CONFIG_91(0x5B, "Label Config 91"),
    LABEL_CONFIG_92(0x5C, "Label Config 92"),
    LABEL_CONFIG_93(0x5D, "Label Config 93"),
    LABEL_CONFIG_94(0x5E, "Label Config 94"),
    LABEL_CONFIG_95(0x5F, "Label Config 95"),
    LABEL_CONFIG_96(0x60, "Label Config 96"),
    LABEL_CONFIG_97(0x61, "Label Config 97"),
    LABEL_CONFIG_98(0x62, "Label Config 98"),
    LABEL_CONFIG_99(0x63, "Label Config 99"),
    LABEL_CONFIG_100(0x64, "Label Config 100"),
    LABEL_CONFIG_101(0x65, "Label Config 101"),
    LABEL_CONFIG_102(0x66, "Label Config 102"),
    LABEL_CONFIG_103(0x67, "Label Config 103"),
    LABEL_CONFIG_104(0x68, "Label Config 104"),
    LABEL_CONFIG_105(0x69, "Label Config 105"),
    LABEL_CONFIG_106(0x6A, "Label Config 106"),
    LABEL_CONFIG_107(0x6B, "Label Config 107"),
    LABEL_CONFIG_108(0x6C, "Label Config 108"),
    LABEL_CONFIG_109(0x6D, "Label Config 109"),
    LABEL_CONFIG_110(0x6E, "Label Config 110"),
    LABEL_CONFIG_111(0x6F, "Label Config 111"),
    LABEL_CONFIG_112(0x70, "Label Config 112"),
    LABEL_CONFIG_113(0x71, "Label Config 113"),
    LABEL_CONFIG_114(0x72, "Label Config 114"),
    LABEL_CONFIG_115(0x73, "Label Config 115"),
    LABEL_CONFIG_116(0x74, "Label Config 116"),
    LABEL_CONFIG_117(0x75, "Label Config 117"),
    LABEL_CONFIG_118(0x76, "Label Config 118"),
    LABEL_CONFIG_119(0x77, "Label Config 119"),
    LABEL_CONFIG_120(0x78, "Label Config 120"),
    LABEL_CONFIG_121(0x79, "Label Config 121"),
    LABEL_CONFIG_122(0x7A, "Label Config 122"),
    LABEL_CONFIG_123(0x7B, "Label Config 123"),
    LABEL_CONFIG_124(0x7C, "Label Config 124"),
    LABEL_CONFIG_125(0x7D, "Label Config 125"),
    LABEL_CONFIG_126(0x7E, "Label Config 126"),
    LABEL_CONFIG_127(0x7F, "Label Config 127"),
    LABEL_CONFIG_128(0x80, "Label Config 128"),
    LABEL_CONFIG_129(0x81, "Label Config 129"),
    LABEL_CONFIG_130(0x82, "Label Config 130"),
    LABEL_CONFIG_131(0x83, "Label Config 131"),
    LABEL_CONFIG_132(0x84, "Label Config 132"),
    LABEL_CONFIG_133(0x85, "Label Config 133"),
    LABEL_CONFIG_134(0x86, "Label Config 134"),
    LABEL_CONFIG_135(0x87, "Label Config 135"),
    LABEL_CONFIG_136(0x88, "Label Config 136"),
    LABEL_CONFIG_137(0x89, "Label Config 137"),
    LABEL_CONFIG_138(0x8A, "Label Config 138"),
    LABEL_CONFIG_139(0x8B, "Label Config 139"),
    LABEL_CONFIG_140(0x8C, "Label Config 140"),
    LABEL_CONFIG_141(0x8D, "Label Config 141"),
    LABEL_CONFIG_142(0x8E, "Label Config 142"),
    LABEL_CONFIG_143(0x8F, "Label Config 143"),
    LABEL_CONFIG_144(0x90, "Label Config 144"),
    LABEL_CONFIG_145(0x91, "Label Config 145"),
    LABEL_CONFIG_146(0x92, "Label Config 146"),
    LABEL_CONFIG_147(0x93, "Label Config 147"),
    LABEL_CONFIG_148(0x94, "Label Config 148"),
    LABEL_CONFIG_149(0x95, "Label Config 149"),
    LABEL_CONFIG_150(0x96, "Label Config 150"),
    LABEL_CONFIG_151(0x97, "Label Config 151"),
    LABEL_CONFIG_152(0x98, "Label Config 152"),
    LABEL_CONFIG_153(0x99, "Label Config 153"),
    LABEL_CONFIG_154(0x9A, "Label Config 154"),
    LABEL_CONFIG_155(0x9B, "Label Config 155"),
    LABEL_CONFIG_156(0x9C, "Label Config 156"),
    LABEL_CONFIG_157(0x9D, "Label Config 157"),
    LABEL_CONFIG_158(0x9E, "Label Config 158"),
    LABEL_CONFIG_159(0x9F, "Label Config 159"),
    LABEL_CONFIG_160(0xA0, "Label Config 160"),
    LABEL_CONFIG_161(0xA1, "Label Config 161"),
    LABEL_CONFIG_162(0xA2, "Label Config 162"),
    LABEL_CONFIG_163(0xA3, "Label Config 163"),
    LABEL_CONFIG_164(0xA4, "Label Config 164"),
    LABEL_CONFIG_165(0xA5, "Label Config 165"),
    LABEL_CONFIG_166(0xA6, "Label Config 166"),
    LABEL_CONFIG_167(0xA7, "Label Config 167"),
    LABEL_CONFIG_168(0xA8, "Label Config 168"),
    LABEL_CONFIG_169(0xA9, "Label Config 169"),
    LABEL_CONFIG_170(0xAA, "Label Config 170"),
    LABEL_CONFIG_171(0xAB, "Label Config 171"),
    LABEL_CONFIG_172(0xAC, "Label Config 172"),
    LABEL_CONFIG_173(0xAD, "Label Config 173"),
    LABEL_CONFIG_174(0xAE, "Label Config 174"),
    LABEL_CONFIG_175(0xAF, "Label Config 175"),
    LABEL_CONFIG_176(0xB0, "Label Config 176"),
    LABEL_CONFIG_177(0xB1, "Label Config 177"),
    LABEL_CONFIG_178(0xB2, "Label Config 178"),
    LABEL_CONFIG_179(0xB3, "Label Config 179"),
    LABEL_CONFIG_180(0xB4, "Label Config 180"),
    LABEL_CONFIG_181(0xB5, "Label Config 181"),
    LABEL_CONFIG_182(0xB6, "Label Config 182"),
    LABEL_CONFIG_183(0xB7, "Label Config 183"),
    LABEL_CONFIG_184(0xB8, "Label Config 184"),
    LABEL_CONFIG_185(0xB9, "Label Config 185"),
    LABEL_CONFIG_186(0xBA, "Label Config 186"),
    LABEL_CONFIG_187(0xBB, "Label Config 187"),
    LABEL_CONFIG_188(0xBC, "Label Config 188"),
    LABEL_CONFIG_189(0xBD, "Label Config 189"),
    LABEL_CONFIG_190(0xBE, "Label Config 190"),
    LABEL_CONFIG_191(0xBF, "Label Config 191"),
    LABEL_CONFIG_192(0xC0, "Label Config 192"),
    LABEL_CONFIG_193(0xC1, "Label Config 193"),
    LABEL_CONFIG_194(0xC2, "Label Config 194"),
    LABEL_CONFIG_195(0xC3, "Label Config 195"),
    LABEL_CONFIG_196(0xC4, "Label Config 196"),
    LABEL_CONFIG_197(0xC5, "Label Config 197"),
    LABEL_CONFIG_198(0xC6, "Label Config 198"),
    LABEL_CONFIG_199(0xC7, "Label Config 199"),
    LABEL_CONFIG_200(0xC8, "Label Config 200"),
    LABEL_CONFIG_201(0xC9, "Label Config 201"),
    LABEL_CONFIG_202(0xCA, "Label Config 202"),
    LABEL_CONFIG_203(0xCB, "Label Config 203"),
    LABEL_CONFIG_204(0xCC, "Label Config 204"),
    LABEL_CONFIG_205(0xCD, "Label Config 205"),
    LABEL_CONFIG_206(0xCE, "Label Config 206"),
    LABEL_CONFIG_207(0xCF, "Label Config 207"),
    LABEL_CONFIG_208(0xD0, "Label Config 208"),
    LABEL_CONFIG_209(0xD1, "Label Config 209"),
    LABEL_CONFIG_210(0xD2, "Label Config 210"),
    LABEL_CONFIG_211(0xD3, "Label Config 211"),
    LABEL_CONFIG_212(0xD4, "Label Config 212"),
    LABEL_CONFIG_213(0xD5, "Label Config 213"),
    LABEL_CONFIG_214(0xD6, "Label Config 214"),
    LABEL_CONFIG_215(0xD7, "Label Config 215"),
    LABEL_CONFIG_216(0xD8, "Label Config 216"),
    LABEL_CONFIG_217(0xD9, "Label Config 217"),
    LABEL_CONFIG_218(0xDA, "Label Config 218"),
    LABEL_CONFIG_219(0xDB, "Label Config 219"),
    LABEL_CONFIG_220(0xDC, "Label Config 220"),
    LABEL_CONFIG_221(0xDD, "Label Config 221"),
    LABEL_CONFIG_222(0xDE, "Label Config 222"),
    LABEL_CONFIG_223(0xDF, "Label Config 223"),
    LABEL_CONFIG_224(0xE0, "Label Config 224"),
    LABEL_CONFIG_225(0xE1, "Label Config 225"),
    LABEL_CONFIG_226(0xE2, "Label Config 226"),
    LABEL_CONFIG_227(0xE3, "Label Config 227"),
    LABEL_CONFIG_228(0xE4, "Label Config 228"),
    LABEL_CONFIG_229(0xE5, "Label Config 229"),
    LABEL_CONFIG_230(0xE6, "Label Config 230"),
    LABEL_CONFIG_231(0xE7, "Label Config 231"),
    LABEL_CONFIG_232(0xE8, "Label Config 232"),
    LABEL_CONFIG_233(0xE9, "Label Config 233"),
    LABEL_CONFIG_234(0xEA, "Label Config 234"),
    LABEL_CONFIG_235(0xEB, "Label Config 235"),
    LABEL_CONFIG_236(0xEC, "Label Config 236"),
    LABEL_CONFIG_237(0xED, "Label Config 237"),
    LABEL_CONFIG_238(0xEE, "Label Config 238"),
    LABEL_CONFIG_239(0xEF, "Label Config 239"),
    LABEL_CONFIG_240(0xF0, "Label Config 240"),
    LABEL_CONFIG_241(0xF1, "Label Config 241"),
    LABEL_CONFIG_242(0xF2, "Label Config 242"),
    LABEL_CONFIG_243(0xF3, "Label Config 243"),
    LABEL_CONFIG_244(0xF4, "Label Config 244"),
    LABEL_CONFIG_245(0xF5, "Label Config 245"),
    LABEL_CONFIG_246(0xF6, "Label Config 246"),
    LABEL_CONFIG_247(0xF7, "Label Config 247"),
    LABEL_CONFIG_248(0xF8, "Label Config 248"),
    LABEL_CONFIG_249(0xF9, "Label Config 249"),
    LABEL_CONFIG_250(0xFA, "Label Config 250"),
    LABEL_CONFIG_251(0xFB, "Label Config 251"),
    LABEL_CONFIG_252(0xFC, "Label Config 252"),
    LABEL_CONFIG_253(0xFD, "Label Config 253"),
    /**
     * This is the highest identifier defined, so fromId(0xFF) or any larger value finds nothing
     * and returns null. The semicolon ends the constant list and must stay after the last constant
     * if more are added.
     */
    LABEL_CONFIG_254(0xFE, "Label Config 254");

    /**
     * Reverse index from identifier to constant. It is filled once in the static block below and
     * only read after that, through fromId.
     */
    private static final Map<Integer, LabelConfig> labelConfigs;

    static {
        // Enum constants are built before the enum's static fields and blocks run, so a
        // constructor cannot register itself in this map; at that point the map is still null. The
        // index is therefore built here, after every constant exists, by walking values(). The
        // size passed in is only an initial capacity.
        labelConfigs = new HashMap<>(LabelConfig.values().length);
        for (LabelConfig config : LabelConfig.values()) {
            // Later put calls replace earlier ones with the same key. If two constants ever shared
            // an identifier, only the one declared later would be reachable through fromId.
            labelConfigs.put(config.configId, config);
        }
    }

    /**
     * Looks up a constant by its numeric identifier. The int is boxed to an Integer key, and the
     * map returns null for any identifier with no constant, such as -1 or 0xFF, so callers must
     * handle a null result. For example, fromId(0x0A) returns FIXED_CHANNEL, and fromId(10)
     * returns the same constant because 0x0A is 10.
     */
    public static LabelConfig fromId(int id) {
        return labelConfigs.get(id);
    }

    /**
     * Names the width and signedness of an entry's value: 32-bit, 16-bit or 8-bit, signed or
     * unsigned. Nothing in this enum reads or converts values by type; the tag is only stored per
     * constant and exposed through getType.
     */
    public enum Type {
        UNSIGNED_WORD_32,
        UNSIGNED_WORD_16,
        SIGNED_WORD_16,
        UNSIGNED_BYTE,
        SIGNED_BYTE
    }

    /**
     * Full constructor, used directly only by entries whose value type differs from the default.
     * Java calls it once per constant during class initialisation, so the three fields never
     * change afterwards.
     */
    LabelConfig(int configId, String configName, Type type) {
        this.configId = configId;
        this.configName = configName;
        this.type = type;
    }

    /**
     * Shorthand for the common case: it delegates to the full constructor with SIGNED_BYTE, so any
     * constant declared with just an id and a name is treated as a signed byte.
     */
    LabelConfig(int configId, String configName) {
        this(configId, configName, Type.SIGNED_BYTE);
    }

    /**
     * The numeric identifier that fromId keys on. Across the declared constants it runs from 0x00
     * to 0xFE.
     */
    private final int configId;
    private final String configName;
    private final Type type;

    /**
     * Returns the numeric identifier, the inverse of fromId. For any constant c,
     * fromId(c.getConfigId()) returns c, as long as identifiers stay unique.
     */
    public int getConfigId() {
        return configId;
    }

    /**
     * Returns the free-text display name given at declaration, not the Java constant name that
     * name() would return.
     */
    public String getConfigName() {
        return configName;
    }

    /**
     * Returns the value type fixed at declaration, which is SIGNED_BYTE unless the constant passed
     * another Type.
     */
    public Type getType() {
        return type;
    }

}
