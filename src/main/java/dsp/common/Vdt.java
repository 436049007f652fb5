package dsp.common;

import java.util.Arrays;

/**
 * Vector of simd int elements.
 */
public class Vdt {
    private final int simd;
    private int[] data;
    /**
     * data stays null until setData is called.
     */
    public Vdt(int simd) {
        this.simd = simd;
    }

    /**
     * Keeps the given array itself, so later writes to it show through this vector.
     */
    public Vdt(int[] data) {
        this.simd = data.length;
        setData(data);
    }

    /**
     * Shares the other vector's array rather than copying it.
     */
    public Vdt(Vdt vdt) {
        this.simd = vdt.simd;
        setData(vdt.getData());
    }

    public int getSimd() {
        return simd;
    }

    public void setData(int[] data) {
        // This check runs only when the JVM has assertions enabled.
        assert data.length == simd : "data length must be equal to simd";
        this.data = data;
    }

    public int[] getData() {
        return data;
    }

    /**
     * A negative index is not covered by the assertion; the int element is widened to double.
     */
    public double getElement(int index) {
        assert index < simd : "index must be smaller than simd";
        return data[index];
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        Vdt vdt = (Vdt) other;
        return Arrays.equals(getData(), vdt.getData());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(getData());
    }

    public static Vdt getConst(int simd, int value){
        Vdt outVdt = new Vdt(simd);

        outVdt.setData(Calc.getConstArray(simd,value));
        return outVdt;
    }

    public static Vdt sum(Vdt vdt0, Vdt vdt1){
        Vdt outVdt = new Vdt(Calc.vecAdd(vdt0.getData(), vdt1.getData()));
        return outVdt;
    }

    public static Vdt mul(Vdt vdt0, Vdt vdt1){
        Vdt outVdt = new Vdt(Calc.vecMul(vdt0.getData(), vdt1.getData()));
        return outVdt;
    }

    public static Vdt subtract(Vdt vdt0, Vdt vdt1){
        Vdt outVdt = new Vdt(Calc.vecSubtract(vdt0.getData(), vdt1.getData()));
        return outVdt;
    }

    /* Function that get array of vdts and write them to a file in hex format as follows:
        - each vdt is written to its own line, with the first element rightmost and the last element leftmost
        - each element in hex and in capital, zero-padded (for example 0xA will be written as 0A for 8 bits)
        - vdt is written by nofBits -  every element in vdt (according to simd) is masked to nofBits */
    public static void writeToFileHexFormat(Vdt[] vdtArr, int nofBits, String filename) throws RuntimeException{
        // Every vector is read with the first one's simd, and an empty array fails at index 0.
        int numOfVdt = vdtArr.length;
        String[] hexValues = new String[numOfVdt];
        int simd = vdtArr[0].getSimd();
        String StringFormat;
        int bitMask;
        // Any width other than 8, 16 or 32 falls back to 8-bit output.
        switch (nofBits){
            case 8:
                StringFormat = "%02X";
                bitMask = 0xFF;
                break;
            case 16:
                StringFormat = "%04X";
                bitMask = 0xFFFF;
                break;
            case 32:
                StringFormat = "%08X";
                // As an int this is -1, so all 32 bits are kept.
                bitMask = 0xFFFFFFFF;
                break;
            default:
                StringFormat = "%02X";
                bitMask = 0xFF;
        }
        for (int vdtIdx = 0; vdtIdx < numOfVdt; vdtIdx++) {
            int[] dataInt = vdtArr[vdtIdx].getData();
            String curVdtStr = "";
            for (int idx = 0; idx < simd; idx++) {
                int curDataInt = dataInt[idx];
                // prepend each element in hex format
                String curDataStr = String.format(StringFormat, curDataInt & bitMask);
                // Prepending puts element 0 rightmost: 8 bits, {0x01, 0xAB, -1} gives "FFAB01".
                curVdtStr = curDataStr + curVdtStr;
            }
            hexValues[vdtIdx] = curVdtStr;
        }
        Dump.writeStringArray(hexValues, filename);
    }
}
