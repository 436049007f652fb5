/*
 * Pairs each kernel-type constant with a fixed int code and lets callers convert in both
 * directions: getValue gives the code, and the static valueOf(int) looks the constant up in a map
 * that is filled once when the class loads. Codes 0 through 100 are consecutive, then the list
 * continues at 105 through 110. The last entries use codes outside that range.
 */
package dsp.common.enums;

import java.util.HashMap;
import java.util.Map;

public enum EtdType {
    ConstTdb(0),
    EndTdb(1),
    SliceTdb(2),
    CopyTdb(3),
    AppendTdb(4),
    ConcatTdb(5),
    ConvTdb(6),
    PrepBnrTdb(7),
    BnrTdb(8),
    StartTdb(9),
    BootATdb(10),
    BootCTdb(11),
    ConvPsumTdb(12),
    ConvDwTdb(13),
    CopyInterleaverTdb(14),
    CropResizeTdb(15),
    QReluQTdb(16),
    PlaceHolderTdb(17),
    CopyZpTdb(18),
    ImageManipulationTdb(19),
    SoftMaxTdb(20),
    MaxElementTdb(21),
    FullyConnectedTdb(22),
    PrepVquantTdb(23),
    PromoteShiftTdb(24),
    FreePlace1(25),
    Vquant2to1Tdb(26),
    Add2VecsTdb(27),
    CopyEngTdb(28),
    SplitDimTdb(29),
    ShiftTdb(30),
    MixerTdb(31),
    DataHolderTdb(32),
    QReluQResTdb(33),
    CopyMaskTdb(34),
    BoxDecode1AxisTdb(35),
    FreePlace2(36),
    FindMaxVectorTdb(37),
    BestElementTdb(38),
    MaxVecPrepTdb(39),
    NonLinActFuncTdb(40),
    FindMaxVector2ndTdb(41),
    CalcSqrTdb(42),
    ThrIOUValueTdb(43),
    InterSTwoLinesTdb(44),
    ReshapeTdb(45),
    UniteDimTdb(46),
    AttachTdb(47),
    CopyPermuteTdb(48),
    MaxPoolingTdb(49),
    CopyPrepOutTdb(50),
    NumOfScoresAboveThrTdb(51),
    Sub2VecsTdb(52),
    ExpTdb(53),
    FreePlace3(54),
    FreePlace4(55),
    MaxVectorTdb(56),
    DeAttachTdb(57),
    SimdRemoveZpTdb(58),
    SimdAddZpTdb(59),
    UniteTdb(60),
    GlobalAvgPoolTdb(61),
    CpPermutIntTdb(62),
    ScheduleTdb(63),
    ReluTdb(64),
    AvgPoolingTdb(65),
    Mul2VecsTdb(66),
    CastTdb(67),
    DuplicateElementTdb(68),
    BinaryOpTdb(69),
    ReduceSumTdb(70),
    ArgMaxTdb(71),
    ConstGeneratorL1Tdb(72),
    ConstGeneratorL2Tdb(73),
    StrideSlice1dTdb(74),
    BatchNormTdb(75),
    CalcVarTdb(76),
    NearestNeighbourTdb(77),
    Gather1DTdb(78),
    TopKTdb(79),
    ConcatFirstSimdElementTdb(80),
    MuTdb(81),
    VarTdb(82),
    NonLinOutFloatTdb(83),
    SubAndMulFloatTdb(84),
    SoftMaxPrepTdb(85),
    OneDivXOutFloatTdb(86),
    YMultXTdb(87),
    ConvFsumOutTdb(88),
    ConvPsumInFsumOutTdb(89),
    ReluQTdb(90),
    ReluQResTdb(91),
    IdentityTdb(92),
    ConvPsumOutTdb(93),
    BatchNormOptTdb(94),
    MantExpUniteTdb(95),
    MantUniteTdb(96),
    ConvDwFsumOutTdb(97),
    CopyCoeffDecompTdb(98),
    ReduceTdb(99),
    IspFormatTdb(100),
    SumAbsSquaredTdb(105),
    TightAndSqrtTdb(106),
    FloatToFixTdb(107),
    CalcCMatrixTdb(108),
    MaxVecPrepObbTdb(109),
    ThrIOUValueObbTdb(110),

    /**
     * ExplorationTdb uses -2, and the five placeholder entries use 0xFB to 0xFF (251 to 255), so
     * no code from 0 to 110 clashes with them.
     */
    ExplorationTdb(-2),
    PlaceHolderInitHwId(0xFB),
    PlaceHolderGiveHwId(0xFC),
    PlaceHolderWaitHwId(0xFD),
    PlaceHolderInterruptEnableHwId(0xFE),
    PlaceHolderNoneHwId(0xFF);


    /**
     * Keyed by code rather than by name; if two constants ever shared a code, the one declared
     * later would overwrite the earlier one here. All codes listed are distinct, so every constant
     * is reachable.
     */
    private static final Map<Integer, EtdType> map = new HashMap<Integer, EtdType>();

    static {
        // The map can be filled here because enum constants are created before this static block
        // runs.
        for (EtdType layerType : EtdType.values()) {
            map.put(layerType.value, layerType);
        }
    }

    private final int value;

    private EtdType(int i) {
        value = i;
    }

    /**
     * Overloads the compiler-generated valueOf(String). It returns null for any unlisted code, for
     * example 101 or -1, while valueOf(0xFB) returns PlaceHolderInitHwId.
     */
    public static EtdType valueOf(int TPCType) {
        return map.get(TPCType);
    }

    public int getValue() {
        return value;
    }
}
