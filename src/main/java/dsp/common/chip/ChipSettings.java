/*
 * Holds chip limits as public static fields that code reads directly. The instance setters,
 * reached through getInstance, overwrite those statics, so every change is global. Derived sizes
 * are computed once when the class loads and change only when a setter recomputes them.
 */
package dsp.common.chip;

public class ChipSettings {

    private static ChipSettings instance = null;

    public static final int NBPV = 256; // number of bits in vector
    public static final int NBYTEPV = 32; // number of bytes in vector
    public static int L2_BYTE_SIZE = 8 * 1024 * 1024 - 128;
    /**
     * 8 * 1024 * 1024 - 128 = 8388480 bytes, / 32 = 262140 vectors.
     */
    public static int L2_VEC_SIZE = L2_BYTE_SIZE / NBYTEPV;
    public static int L2_NOF_INSTANCES = L2_BYTE_SIZE / NBYTEPV;
    public static final int L2_DYNAMIC_OFFSET = 0x0;
    public static final int L2_INSTANCE_VEC_SIZE = 1;

    // Limitations
    public static final int MAX_DU_SIZE = 63;

    public static int L1_DSPC_IFMAP_NOF_INSTANCES = 8;
    public static int L1_DSPC_IFMAP_INSTANCE_VEC_SIZE = 1024;
    /**
     * 8 * 1024 = 8192 at class load; later changes to the counts do not update it, only setL1Size
     * does.
     */
    public static int L1_DSPC_SIZE = L1_DSPC_IFMAP_NOF_INSTANCES * L1_DSPC_IFMAP_INSTANCE_VEC_SIZE;
    public static int L1_DSPC_PSUM_NOF_INSTANCES = 2;
    public static int L1_DSPC_PSUM_INSTANCE_VEC_SIZE = 1024;
    public static int L1_DSPC_PSUM_SIZE = L1_DSPC_PSUM_NOF_INSTANCES * L1_DSPC_PSUM_INSTANCE_VEC_SIZE;
    public static int L1_DSPA_IFMAP_NOF_INSTANCES = 8;
    public static int L1_DSPA_IFMAP_INSTANCE_VEC_SIZE = 1024; // in vector
    public static int L1_DSPA_SIZE = L1_DSPA_IFMAP_NOF_INSTANCES * L1_DSPA_IFMAP_INSTANCE_VEC_SIZE;
    public static int COPY_MAX_DIM_SIZE_PADDING = 4096;
    public static int COPY_MAX_INC_SIZE = 32736;
    public static int COPY_MAX_DIM_SIZE_NO_PADDING = 16 * 1024;
    public static int COPY_MAX_TOTAL_SIZE = 256 * 128 - 1;
    public static int COPY_MAX_NUM_OF_DIMS_PADDING = 3;
    public static int COPY_MAX_NUM_OF_DIMS_NO_PADDING = 4;
    public static int NUM_OF_PROCESS = 1;
    public static boolean PIPE_EN = false;

    private ChipSettings() {
    }

    /**
     * Keeps the three L2 fields in step; for example, 48 * 1024 * 1024 - 128 = 50331520 bytes
     * gives 1572860 vectors and instances.
     */
    public void setL2ByteSize(int l2ByteSize) {
        L2_BYTE_SIZE = l2ByteSize;
        L2_VEC_SIZE = l2ByteSize / NBYTEPV;
        L2_NOF_INSTANCES = L2_VEC_SIZE;
    }

    public void setCopyMaxDimSizePadding(int maxCpyDimSizePadding) {
        COPY_MAX_DIM_SIZE_PADDING = maxCpyDimSizePadding;
    }

    public void setCopyMaxIncSize(int copyMaxIncSize) {
        COPY_MAX_INC_SIZE = copyMaxIncSize;
    }

    public void setCopyMaxDimSizeNoPadding(int maxDimSizeNoPadding) {
        COPY_MAX_DIM_SIZE_NO_PADDING = maxDimSizeNoPadding;
    }

    public void setCopyMaxTotalSize(int maxTotalSize) {
        COPY_MAX_TOTAL_SIZE = maxTotalSize;
    }

    public void setCopyMaxNumOfDimsPadding(int maxNumOfDimsPadding) {
        // Written through this, but the field is static, so all readers see the new value.
        this.COPY_MAX_NUM_OF_DIMS_PADDING = maxNumOfDimsPadding;
    }

    /**
     * Sets the DSPC and DSPA totals to the same value; the PSUM size and per-instance fields stay
     * as they were.
     */
    public static void setL1Size(int l1Size) {
        L1_DSPC_SIZE = l1Size;
        L1_DSPA_SIZE = l1Size;
    }
    public void setNumOfProcess(int numOfProcess) {
        this.NUM_OF_PROCESS = numOfProcess;
    }

    public void setPipeEn(boolean pipeEn) {
        this.PIPE_EN = pipeEn;
    }

    public static ChipSettings getInstance() {
        if (instance == null) {
            instance = new ChipSettings();
        }
        return instance;

    }
}
