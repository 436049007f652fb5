/*
 * Pairs each layer-type constant with an int code and maps codes back to constants through a
 * static map filled at class load. The codes run from 0 to 60 with no gaps or repeats, so every
 * constant is reachable by its code.
 */
package dsp.common.enums;

import java.util.HashMap;
import java.util.Map;

public enum FlnType {

    NULL(0) ,
    ConvQBnQrQ(1) ,
    Copy(2) ,
    ConvDwQBnQrQ(3) ,
    ConvQReluQ(4) ,
    ConvGrQReluQ(5) ,
    FullyConnected(6) ,
    SoftMax(7) ,
    ConvOptQReluQ(8) ,
    ConvQReluQAvg(9) ,
    ZpTrp(10) ,
    ConvQReluQRes(11) ,
    UncompressDwCoef(12) ,
    BoxDecoding(13) ,
    AvgPool(14) ,
    NMS(15) ,
    NonLinActFunc(16) ,
    Reshape(17) ,
    Add(18) ,
    Concat(19) ,
    Output(20) ,
    PrepOut(21) ,
    Resize(22) ,
    Gather(23) ,
    TopK (24) ,
    FirstConvSlice(25) ,
    Pad(26) ,
    MaxPooling(27) ,
    Transform(28) ,
    UncompressGroupCoef(29) ,
    Relu(30) ,
    FreePlace1(31),
    BNR(32) ,
    BinaryOp(33) ,
    TransformPad(34) ,
    Placeholder(35) ,
    Mul(36) ,
    Cast(37) ,
    Slice(38) ,
    ConvTranspose(39) ,
    Transpose(40) ,
    ReluX(41) ,
    Prelu(42) ,
    Reduce(43) ,
    ConvQnlQ(44) ,
    TransformRemoveSimd(45) ,
    ArgMax(46) ,
    BinaryFused(47) ,
    BatchNorm(48) ,
    Broadcast(49) ,
    LayerNormalization(50) ,
    MatrixMul(51) ,
    Stack(52) ,
    Unstack(53) ,
    ConvDynQReluQ(54) ,
    ConvGrOptQReluQ(55) ,
    IspFormat(56) ,
    Exp(57) ,
    GroupNorm(58) ,
    Clip(59) ,
    NMSOBB(60);

    /**
     * Filled in the static block below, after all constants exist, and never changed afterwards.
     */
    private static final Map<Integer, FlnType> map = new HashMap<>();

    static {
        for (FlnType layerType : FlnType.values()) {
            map.put(layerType.value, layerType);
        }
    }

    private final int value;

    FlnType(int i) {
        value = i;
    }

    /**
     * The parameter reuses the enum's own name and hides the type inside the method body, which
     * works because it is used only as a map key. For example, valueOf(60) returns NMSOBB, and
     * valueOf(61) or any negative code returns null.
     */
    public static FlnType valueOf(int FlnType) {
        return map.get(FlnType);
    }

    public int getValue() {
        return value;
    }
}
