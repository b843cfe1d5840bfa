/*
 * Maps each numeric label configuration id from 0 to 254 to a constant with a display name and a
 * value Type, so raw ids can be turned into typed settings and back. Entries 0 to 24 state their
 * Type explicitly. Every later entry goes through the two-argument constructor and is typed
 * UNSIGNED_WORD_32. At class initialization the constants are created first, and then the static
 * map is built and filled in declaration order. After that, fromId looks up a constant by id and
 * getConfigId goes the other way. Nothing changes after initialization, so the constants and the
 * map are read-only from then on.
 */
package at.draverel.esl.updatetask;

import java.util.HashMap;
import java.util.Map;

/**
 * Each constant's configId must be unique, because the static block keys the map by it and a
 * repeated id would leave only the later constant reachable through fromId. Ids here run without
 * gaps from 0 to 254, which gives 255 constants.
 */
public enum LabelConfig {

  /**
   * Ids 0 to 24 carry named settings with explicit types (27 and 28 below are named too). The type
   * sets the accepted range; for example, TEMPERATURE_OFFSET as SIGNED_BYTE holds -128 to 127.
   */
  TEMPERATURE_OFFSET(0, "Temperature Offset", Type.SIGNED_BYTE),
  POWER_SENSE_INTERVAL(1, "Power Sense Interval", Type.UNSIGNED_BYTE),
  BATTERY_LOW_THRESHOLD(2, "Battery Low Threshold", Type.UNSIGNED_BYTE),
  BATTERY_BAD_THRESHOLD(3, "Battery Bad Threshold", Type.UNSIGNED_BYTE),
  LOW_POWERSTATUS_ACCEPTED_THRESHOLD(4, "Battery Accepted Threshold", Type.UNSIGNED_BYTE),
  /**
   * UNSIGNED_WORD_32 entries such as this one hold 0 to 4294967295, which is above int's maximum
   * of 2147483647, so the top of that range does not fit in a Java int as a positive value.
   */
  EXTENDED_FIRMWARE_INFO(5, "Extended Firmware Info", Type.UNSIGNED_WORD_32),
  FIRMWARE_BUILD_TIMESTAMP(6, "Firmware Build Timestamp", Type.UNSIGNED_WORD_32),
  ADC_OFFSET(7, "ADC Offset", Type.SIGNED_BYTE),
  FW_CHECKSUM(8, "Firmware Checksum", Type.UNSIGNED_WORD_32),
  /**
   * FREQ_OFFSET is the only SIGNED_WORD_16 entry, so it accepts -32768 to 32767; the other signed
   * settings here (TEMPERATURE_OFFSET and ADC_OFFSET) are single bytes.
   */
  FREQ_OFFSET(9, "FREQ Offset", Type.SIGNED_WORD_16),
  FIXED_CHANNEL(10, "Fixed Channel", Type.UNSIGNED_BYTE),
  HARDWARE_INFO(11, "Hardware Info", Type.UNSIGNED_WORD_32),
  WAVEFORM_LUT(12, "Waveform LUT", Type.UNSIGNED_WORD_32),
  FORCE_TEMPERATURE(13, "Force Temperature", Type.UNSIGNED_BYTE),
  SIGNAL_QUALITY_INFO(14, "Signal Quality Info", Type.UNSIGNED_WORD_32),
  DISPLAY_DRIVER_VERSION_AND_STATUS(15, "Display Driver Version and Status", Type.UNSIGNED_WORD_32),
  DISPLAY_DRIVER_CONTRAST_AND_FREQUENCY(16, "Display Driver Contrast and Frequency", Type.UNSIGNED_BYTE),
  DISPLAY_DRIVER_SPECIAL_SETTINGS(17, "Display Driver Special Settings", Type.UNSIGNED_BYTE),
  LCD_SHOW_SPECIAL_INFOS(18, "LCD show special infos", Type.UNSIGNED_BYTE),
  ERASE_PAGES(19, "Erase Pages", Type.UNSIGNED_BYTE),
  DISPLAY_INFO(20, "Display Info", Type.UNSIGNED_WORD_32),
  DISPLAY_FLAGS(21, "Display Flags", Type.UNSIGNED_BYTE),
  BTST_OVERRIDE_0(22, "BTST Override 0", Type.UNSIGNED_WORD_32),
  BTST_OVERRIDE_1(23, "BTST Override 1", Type.UNSIGNED_WORD_32),
  BTST_OVERRIDE_2(24, "BTST Override 2", Type.UNSIGNED_WORD_32),
  /**
   * From here on the entries use the two-argument constructor, so each one is typed
   * UNSIGNED_WORD_32. All but 27 and 28 are generic.
   */
  LABEL_CONFIG_25(25, "Label Config 25"),
  LABEL_CONFIG_26(26, "Label Config 26"),
  /**
   * The battery's type and cell count (DEFAULT battery classification), then its measured sample.
   */
  BATTERY_MEASUREMENT_INFO(27, "Battery Measurement Info"),
  BATTERY_MEASUREMENT_SAMPLE(28, "Battery Measurement Sample"),
  /**
   * From id 29 on, each generic name is "Label Config " followed by its id, so id 29 gives "Label
   * Config 29"; the lookup map is keyed by id, not by this name.
   */
  LABEL_CONFIG_29(29, "Label Config 29"),
  LABEL_CONFIG_30(30, "Label Config 30"),
  LABEL_CONFIG_31(31, "Label Config 31"),
  LABEL_CONFIG_32(32, "Label Config 32"),
  LABEL_CONFIG_33(33, "Label Config 33"),
  LABEL_CONFIG_34(34, "Label Config 34"),
  LABEL_CONFIG_35(35, "Label Config 35"),
  LABEL_CONFIG_36(36, "Label Config 36"),
  LABEL_CONFIG_37(37, "Label Config 37"),
  LABEL_CONFIG_38(38, "Label Config 38"),
  LABEL_CONFIG_39(39, "Label Config 39"),
  LABEL_CONFIG_40(40, "Label Config 40"),
  LABEL_CONFIG_41(41, "Label Config 41"),
  LABEL_CONFIG_42(42, "Label Config 42"),
  LABEL_CONFIG_43(43, "Label Config 43"),
  LABEL_CONFIG_44(44, "Label Config 44"),
  LABEL_CONFIG_45(45, "Label Config 45"),
  LABEL_CONFIG_46(46, "Label Config 46"),
  LABEL_CONFIG_47(47, "Label Config 47"),
  LABEL_CONFIG_48(48, "Label Config 48"),
  LABEL_CONFIG_49(49, "Label Config 49"),
  LABEL_CONFIG_50(50, "Label Config 50"),
  LABEL_CONFIG_51(51, "Label Config 51"),
  LABEL_CONFIG_52(52, "Label Config 52"),
  LABEL_CONFIG_53(53, "Label Config 53"),
  LABEL_CONFIG_54(54, "Label Config 54"),
  LABEL_CONFIG_55(55, "Label Config 55"),
  LABEL_CONFIG_56(56, "Label Config 56"),
  LABEL_CONFIG_57(57, "Label Config 57"),
  LABEL_CONFIG_58(58, "Label Config 58"),
  LABEL_CONFIG_59(59, "Label Config 59"),
  LABEL_CONFIG_60(60, "Label Config 60"),
  LABEL_CONFIG_61(61, "Label Config 61"),
  LABEL_CONFIG_62(62, "Label Config 62"),
  LABEL_CONFIG_63(63, "Label Config 63"),
  LABEL_CONFIG_64(64, "Label Config 64"),
  LABEL_CONFIG_65(65, "Label Config 65"),
  LABEL_CONFIG_66(66, "Label Config 66"),
  LABEL_CONFIG_67(67, "Label Config 67"),
  LABEL_CONFIG_68(68, "Label Config 68"),
  LABEL_CONFIG_69(69, "Label Config 69"),
  LABEL_CONFIG_70(70, "Label Config 70"),
  LABEL_CONFIG_71(71, "Label Config 71"),
  LABEL_CONFIG_72(72, "Label Config 72"),
  LABEL_CONFIG_73(73, "Label Config 73"),
  LABEL_CONFIG_74(74, "Label Config 74"),
  LABEL_CONFIG_75(75, "Label Config 75"),
  LABEL_CONFIG_76(76, "Label Config 76"),
  LABEL_CONFIG_77(77, "Label Config 77"),
  LABEL_CONFIG_78(78, "Label Config 78"),
  LABEL_CONFIG_79(79, "Label Config 79"),
  LABEL_CONFIG_80(80, "Label Config 80"),
  LABEL_CONFIG_81(81, "Label Config 81"),
  LABEL_CONFIG_82(82, "Label Config 82"),
  LABEL_CONFIG_83(83, "Label Config 83"),
  LABEL_CONFIG_84(84, "Label Config 84"),
  LABEL_CONFIG_85(85, "Label Config 85"),
  LABEL_CONFIG_86(86, "Label Config 86"),
  LABEL_CONFIG_87(87, "Label Config 87"),
  LABEL_CONFIG_88(88, "Label Config 88"),
  LABEL_CONFIG_89(89, "Label Config 89"),
  LABEL_CONFIG_90(90, "Label Config 90"),
  LABEL_CONFIG_91(91, "Label Config 91"),
  LABEL_CONFIG_92(92, "Label Config 92"),
  LABEL_CONFIG_93(93, "Label Config 93"),
  LABEL_CONFIG_94(94, "Label Config 94"),
  LABEL_CONFIG_95(95, "Label Config 95"),
  LABEL_CONFIG_96(96, "Label Config 96"),
  LABEL_CONFIG_97(97, "Label Config 97"),
  LABEL_CONFIG_98(98, "Label Config 98"),
  LABEL_CONFIG_99(99, "Label Config 99"),
  LABEL_CONFIG_100(100, "Label Config 100"),
  LABEL_CONFIG_101(101, "Label Config 101"),
  LABEL_CONFIG_102(102, "Label Config 102"),
  LABEL_CONFIG_103(103, "Label Config 103"),
  LABEL_CONFIG_104(104, "Label Config 104"),
  LABEL_CONFIG_105(105, "Label Config 105"),
  LABEL_CONFIG_106(106, "Label Config 106"),
  LABEL_CONFIG_107(107, "Label Config 107"),
  LABEL_CONFIG_108(108, "Label Config 108"),
  LABEL_CONFIG_109(109, "Label Config 109"),
  LABEL_CONFIG_110(110, "Label Config 110"),
  LABEL_CONFIG_111(111, "Label Config 111"),
  LABEL_CONFIG_112(112, "Label Config 112"),
  LABEL_CONFIG_113(113, "Label Config 113"),
  LABEL_CONFIG_114(114, "Label Config 114"),
  LABEL_CONFIG_115(115, "Label Config 115"),
  LABEL_CONFIG_116(116, "Label Config 116"),
  LABEL_CONFIG_117(117, "Label Config 117"),
  LABEL_CONFIG_118(118, "Label Config 118"),
  LABEL_CONFIG_119(119, "Label Config 119"),
  LABEL_CONFIG_120(120, "Label Config 120"),
  LABEL_CONFIG_121(121, "Label Config 121"),
  LABEL_CONFIG_122(122, "Label Config 122"),
  LABEL_CONFIG_123(123, "Label Config 123"),
  LABEL_CONFIG_124(124, "Label Config 124"),
  LABEL_CONFIG_125(125, "Label Config 125"),
  LABEL_CONFIG_126(126, "Label Config 126"),
  LABEL_CONFIG_127(127, "Label Config 127"),
  LABEL_CONFIG_128(128, "Label Config 128"),
  LABEL_CONFIG_129(129, "Label Config 129"),
  LABEL_CONFIG_130(130, "Label Config 130"),
  LABEL_CONFIG_131(131, "Label Config 131"),
  LABEL_CONFIG_132(132, "Label Config 132"),
  LABEL_CONFIG_133(133, "Label Config 133"),
  LABEL_CONFIG_134(134, "Label Config 134"),
  LABEL_CONFIG_135(135, "Label Config 135"),
  LABEL_CONFIG_136(136, "Label Config 136"),
  LABEL_CONFIG_137(137, "Label Config 137"),
  LABEL_CONFIG_138(138, "Label Config 138"),
  LABEL_CONFIG_139(139, "Label Config 139"),
  LABEL_CONFIG_140(140, "Label Config 140"),
  LABEL_CONFIG_141(141, "Label Config 141"),
  LABEL_CONFIG_142(142, "Label Config 142"),
  LABEL_CONFIG_143(143, "Label Config 143"),
  LABEL_CONFIG_144(144, "Label Config 144"),
  LABEL_CONFIG_145(145, "Label Config 145"),
  LABEL_CONFIG_146(146, "Label Config 146"),
  LABEL_CONFIG_147(147, "Label Config 147"),
  LABEL_CONFIG_148(148, "Label Config 148"),
  LABEL_CONFIG_149(149, "Label Config 149"),
  LABEL_CONFIG_150(150, "Label Config 150"),
  LABEL_CONFIG_151(151, "Label Config 151"),
  LABEL_CONFIG_152(152, "Label Config 152"),
  LABEL_CONFIG_153(153, "Label Config 153"),
  LABEL_CONFIG_154(154, "Label Config 154"),
  LABEL_CONFIG_155(155, "Label Config 155"),
  LABEL_CONFIG_156(156, "Label Config 156"),
  LABEL_CONFIG_157(157, "Label Config 157"),
  LABEL_CONFIG_158(158, "Label Config 158"),
  LABEL_CONFIG_159(159, "Label Config 159"),
  LABEL_CONFIG_160(160, "Label Config 160"),
  LABEL_CONFIG_161(161, "Label Config 161"),
  LABEL_CONFIG_162(162, "Label Config 162"),
  LABEL_CONFIG_163(163, "Label Config 163"),
  LABEL_CONFIG_164(164, "Label Config 164"),
  LABEL_CONFIG_165(165, "Label Config 165"),
  LABEL_CONFIG_166(166, "Label Config 166"),
  LABEL_CONFIG_167(167, "Label Config 167"),
  LABEL_CONFIG_168(168, "Label Config 168"),
  LABEL_CONFIG_169(169, "Label Config 169"),
  LABEL_CONFIG_170(170, "Label Config 170"),
  LABEL_CONFIG_171(171, "Label Config 171"),
  LABEL_CONFIG_172(172, "Label Config 172"),
  LABEL_CONFIG_173(173, "Label Config 173"),
  LABEL_CONFIG_174(174, "Label Config 174"),
  LABEL_CONFIG_175(175, "Label Config 175"),
  LABEL_CONFIG_176(176, "Label Config 176"),
  LABEL_CONFIG_177(177, "Label Config 177"),
  LABEL_CONFIG_178(178, "Label Config 178"),
  LABEL_CONFIG_179(179, "Label Config 179"),
  LABEL_CONFIG_180(180, "Label Config 180"),
  LABEL_CONFIG_181(181, "Label Config 181"),
  LABEL_CONFIG_182(182, "Label Config 182"),
  LABEL_CONFIG_183(183, "Label Config 183"),
  LABEL_CONFIG_184(184, "Label Config 184"),
  LABEL_CONFIG_185(185, "Label Config 185"),
  LABEL_CONFIG_186(186, "Label Config 186"),
  LABEL_CONFIG_187(187, "Label Config 187"),
  LABEL_CONFIG_188(188, "Label Config 188"),
  LABEL_CONFIG_189(189, "Label Config 189"),
  LABEL_CONFIG_190(190, "Label Config 190"),
  LABEL_CONFIG_191(191, "Label Config 191"),
  LABEL_CONFIG_192(192, "Label Config 192"),
  LABEL_CONFIG_193(193, "Label Config 193"),
  LABEL_CONFIG_194(194, "Label Config 194"),
  LABEL_CONFIG_195(195, "Label Config 195"),
  LABEL_CONFIG_196(196, "Label Config 196"),
  LABEL_CONFIG_197(197, "Label Config 197"),
  LABEL_CONFIG_198(198, "Label Config 198"),
  LABEL_CONFIG_199(199, "Label Config 199"),
  LABEL_CONFIG_200(200, "Label Config 200"),
  LABEL_CONFIG_201(201, "Label Config 201"),
  LABEL_CONFIG_202(202, "Label Config 202"),
  LABEL_CONFIG_203(203, "Label Config 203"),
  LABEL_CONFIG_204(204, "Label Config 204"),
  LABEL_CONFIG_205(205, "Label Config 205"),
  LABEL_CONFIG_206(206, "Label Config 206"),
  LABEL_CONFIG_207(207, "Label Config 207"),
  LABEL_CONFIG_208(208, "Label Config 208"),
  LABEL_CONFIG_209(209, "Label Config 209"),
  LABEL_CONFIG_210(210, "Label Config 210"),
  LABEL_CONFIG_211(211, "Label Config 211"),
  LABEL_CONFIG_212(212, "Label Config 212"),
  LABEL_CONFIG_213(213, "Label Config 213"),
  LABEL_CONFIG_214(214, "Label Config 214"),
  LABEL_CONFIG_215(215, "Label Config 215"),
  LABEL_CONFIG_216(216, "Label Config 216"),
  LABEL_CONFIG_217(217, "Label Config 217"),
  LABEL_CONFIG_218(218, "Label Config 218"),
  LABEL_CONFIG_219(219, "Label Config 219"),
  LABEL_CONFIG_220(220, "Label Config 220"),
  LABEL_CONFIG_221(221, "Label Config 221"),
  LABEL_CONFIG_222(222, "Label Config 222"),
  LABEL_CONFIG_223(223, "Label Config 223"),
  LABEL_CONFIG_224(224, "Label Config 224"),
  LABEL_CONFIG_225(225, "Label Config 225"),
  LABEL_CONFIG_226(226, "Label Config 226"),
  LABEL_CONFIG_227(227, "Label Config 227"),
  LABEL_CONFIG_228(228, "Label Config 228"),
  LABEL_CONFIG_229(229, "Label Config 229"),
  LABEL_CONFIG_230(230, "Label Config 230"),
  LABEL_CONFIG_231(231, "Label Config 231"),
  LABEL_CONFIG_232(232, "Label Config 232"),
  LABEL_CONFIG_233(233, "Label Config 233"),
  LABEL_CONFIG_234(234, "Label Config 234"),
  LABEL_CONFIG_235(235, "Label Config 235"),
  LABEL_CONFIG_236(236, "Label Config 236"),
  LABEL_CONFIG_237(237, "Label Config 237"),
  LABEL_CONFIG_238(238, "Label Config 238"),
  LABEL_CONFIG_239(239, "Label Config 239"),
  LABEL_CONFIG_240(240, "Label Config 240"),
  LABEL_CONFIG_241(241, "Label Config 241"),
  LABEL_CONFIG_242(242, "Label Config 242"),
  LABEL_CONFIG_243(243, "Label Config 243"),
  LABEL_CONFIG_244(244, "Label Config 244"),
  LABEL_CONFIG_245(245, "Label Config 245"),
  LABEL_CONFIG_246(246, "Label Config 246"),
  LABEL_CONFIG_247(247, "Label Config 247"),
  LABEL_CONFIG_248(248, "Label Config 248"),
  LABEL_CONFIG_249(249, "Label Config 249"),
  LABEL_CONFIG_250(250, "Label Config 250"),
  LABEL_CONFIG_251(251, "Label Config 251"),
  LABEL_CONFIG_252(252, "Label Config 252"),
  LABEL_CONFIG_253(253, "Label Config 253"),
  /**
   * 254 is the highest id, so fromId(255), any larger id or any negative id finds no entry and
   * returns null.
   */
  LABEL_CONFIG_254(254, "Label Config 254");


  /**
   * This field is declared after the constants but before the static block. Enum constants are
   * built first, so their constructors cannot reach this map, which is still null at that point.
   * The block below must come after this initializer, or it would put into null. The initial
   * capacity is the number of constants, 255.
   */
  private static final Map<Integer, LabelConfig> labelConfigs = new HashMap<Integer, LabelConfig>(values().length);

  static {
    // values() returns a fresh array in declaration order, and each constant is put under its own
    // id; a later duplicate id would replace an earlier one.
    for (LabelConfig c : values()) {
      labelConfigs.put(c.configId, c);
    }
  }

  /**
   * Autoboxes the id and returns the matching constant: fromId(9) gives FREQ_OFFSET and fromId(27)
   * gives BATTERY_MEASUREMENT_INFO. An unknown id returns null rather than throwing, so callers
   * must check for null. Class initialization finishes before any call can run, so every lookup
   * sees the complete map.
   */
  public static LabelConfig fromId(int id) {
    return labelConfigs.get(id);
  }

  /**
   * Width and signedness of a setting's value, which tell how many bits a raw value takes and
   * whether it is read as signed.
   */
  public enum Type {
    /**
     * Values 0 to 4294967295; this is the default for constants made with the two-argument
     * constructor.
     */
    UNSIGNED_WORD_32,

    /**
     * Values 0 to 65535.
     */
    UNSIGNED_WORD_16,

    /**
     * Values -32768 to 32767, as used by FREQ_OFFSET.
     */
    SIGNED_WORD_16,

    /**
     * values in range [0,255]
     */
    UNSIGNED_BYTE,

    /**
     * values in range [-128,127]
     */
    SIGNED_BYTE,

  }


  /**
   * Numeric id and key in the lookup map; unique across all constants.
   */
  private final int configId;
  /**
   * Human-readable label; it plays no part in lookups.
   */
  private final String configName;
  private final Type type;

  /**
   * Enum constructors are implicitly private, so the constant list above is the only place where
   * ids, names and types are assigned.
   */
  LabelConfig(int configId, String configName, Type type) {
    this.configId = configId;
    this.configName = configName;
    this.type = type;
  }

  /**
   * Defaults the type to UNSIGNED_WORD_32, so LABEL_CONFIG_25 ends up as (25, "Label Config 25",
   * UNSIGNED_WORD_32).
   */
  LabelConfig(int configId, String configName) {
    this(configId, configName, Type.UNSIGNED_WORD_32);
  }

  /**
   * Inverse of fromId: for every constant c, fromId(c.getConfigId()) returns c, because ids are
   * unique.
   */
  public int getConfigId() {
    return configId;
  }

  public String getConfigName() {
    return configName;
  }

  /**
   * Never null for the constants here, since every constructor path either passes a Type or
   * defaults one.
   */
  public Type getType() {
    return type;
  }
}
