/*
 * Holds string constants that name functions, so code can refer to a function through a shared
 * field instead of repeating the literal text. Each field is static and final, and each value is
 * spelled exactly like its field name.
 */
package dsp.common;

/**
 * A set of strings of function names string.
 *
 * The class is used as the "single point of truth" for function names.
 *
 */

public class FuncName {

    /**
     * Changing a string value changes it for every user of the field at once, while renaming a
     * field alone leaves the stored text as it was.
     */
    public final static String Sigmoid = "Sigmoid";
    public final static String Swish = "Swish";
    public final static String HardSwish = "HardSwish";
    public final static String Tanh = "Tanh";
    public final static String Gelu = "Gelu";
    public final static String Exp = "Exp";
    /**
     * Exp2Lut and Exp are distinct strings, so neither matches the other when compared.
     */
    public final static String Exp2Lut = "Exp2Lut";
    public final static String Prelu = "Prelu";
    public final static String Relu = "Relu";
    public final static String Add = "Add";
    public final static String Mul = "Mul";
    public final static String Div = "Div";
    public final static String Sub = "Sub";
    public final static String Neg = "Neg";
    public final static String Max = "Max";
    public final static String Min = "Min";
    public final static String Mean = "Mean";
    public final static String Sum = "Sum";
    public final static String Equal = "Equal";
    public final static String Sqrt = "Sqrt";
    public final static String Rsqrt = "Rsqrt";
    public final static String Abs = "Abs";
    public final static String BatchNorm = "BatchNorm";
    public final static String L2Norm = "L2Norm";
    public final static String CalcVar = "CalcVar";
    public final static String Conv = "Conv";
    public final static String ConstGenerator = "ConstGenerator";
    public final static String TopK = "TopK";
    public final static String Gather1D = "Gather1D";
    public final static String SubAndMulFloat = "SubAndMulFloat";
    public final static String NonLinOutFloat = "NonLinOutFloat";
    public final static String HardSigmoid = "HardSigmoid";
    public final static String Sin = "Sin";
    public final static String Cos = "Cos";

}
