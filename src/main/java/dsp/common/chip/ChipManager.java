/*
 * Writes hardware-specific limits into the shared ChipSettings and records chipName. LYNX gets its
 * own sizes and four processes, and every other name takes the second branch. EnableMaxOfProcess
 * and SetPipeEn read chipName, so they must be called after SetChipSettings, or chipName is still
 * null.
 */
package dsp.common.chip;

public class ChipManager {

    public static HwDescName chipName;

    public static void SetChipSettings(HwDescName hwDescName){
        ChipSettings chipSettings = ChipSettings.getInstance();

        // Only LYNX is matched; CARACAL, TIGER and UNDEFINED all take the else branch, and a null
        // argument throws.
        if(hwDescName.equals(HwDescName.LYNX)){
            chipSettings.setL2ByteSize(48 * 1024 * 1024 - 128);
            chipSettings.setCopyMaxDimSizePadding(32 * 1024);
            chipSettings.setCopyMaxIncSize(65504);
            chipSettings.setCopyMaxDimSizeNoPadding(32 * 1024);
            chipSettings.setCopyMaxTotalSize((256 * 128 - 1));
            chipSettings.setCopyMaxNumOfDimsPadding(4);
            chipSettings.setNumOfProcess(4);

            // 272 * 32 = 8704, written to both the DSPC and DSPA L1 sizes.
            ChipSettings.setL1Size((272 * 32));
        } else {
            chipSettings.setL2ByteSize(8 * 1024 * 1024 - 128);
            chipSettings.setCopyMaxDimSizePadding(4095);
            chipSettings.setCopyMaxIncSize(32736);
            chipSettings.setCopyMaxDimSizeNoPadding(16 * 1023 + 15);
            chipSettings.setCopyMaxTotalSize((256 * 128 - 1));
            chipSettings.setCopyMaxNumOfDimsPadding(3);
            chipSettings.setNumOfProcess(1);

            ChipSettings.setL1Size(ChipSettings.L1_DSPC_IFMAP_INSTANCE_VEC_SIZE * ChipSettings.L1_DSPC_IFMAP_NOF_INSTANCES);
        }

        chipName = hwDescName;
    }

    public static void EnableMaxOfProcess(boolean maxNumOfProcessEn){
        // post setting of MaxNumOfProcess. Need to be placed after SetChipSettings()
        ChipSettings chipSettings = ChipSettings.getInstance();

        // LYNX with true gives 4, LYNX with false gives 1, and any other chip gives 1.
        int numOfProcess = (chipName.equals(HwDescName.LYNX) && maxNumOfProcessEn) ? 4 : 1;
        chipSettings.setNumOfProcess(numOfProcess);
    }

    public static void SetPipeEn(boolean pipeEn){
        ChipSettings chipSettings = ChipSettings.getInstance();
        // Pipelining can only be turned on for LYNX.
        boolean pipeEnable = chipName.equals(HwDescName.LYNX) && pipeEn;
        chipSettings.setPipeEn(pipeEnable);
    }
}
