package dsp.common.chip;

/**
 * Unlike the ChipSettings field, this L1_DSPA size is final and ChipManager never changes it.
 */
public class Consts {
    // L1_DSPA //
    public static final int L1_DSPA_IFMAP_INSTANCE_VEC_SIZE = 1024; // in vector

    public static final double MIN_ML = 2.328306436538696e-10; // minimal multiplier

    // chip settings
    public static String systemHwInterfaceStr = "lynx/7.0";

}
