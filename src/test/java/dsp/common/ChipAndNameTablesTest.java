/*
 * Tests that ChipManager rewrites the static ChipSettings fields for each chip. It also checks
 * that the name tables map numeric values, process indices and RMA hash numbers, and that IspMode
 * reports bit widths per mode. Because ChipSettings is static, each assertion depends on the calls
 * before it: values follow the last SetChipSettings and the toggles applied after it.
 */
package dsp.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dsp.common.chip.ChipManager;
import dsp.common.chip.ChipSettings;
import dsp.common.chip.HwDescName;
import dsp.common.enums.EtdType;
import dsp.common.enums.FlnType;
import dsp.common.enums.ProcTypes;
import dsp.common.enums.TensorLayout;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Chip settings; name tables. */
class ChipAndNameTablesTest {

  @Test
  void chipSettingsFollowTheChip() {
    // For LYNX, L2 is 48 MiB minus 128 bytes and L2_VEC_SIZE is that divided by 32. Four processes
    // are available until EnableMaxOfProcess(false) drops the count to 1.
    ChipManager.SetChipSettings(HwDescName.LYNX);
    assertEquals(48 * 1024 * 1024 - 128, ChipSettings.L2_BYTE_SIZE);
    assertEquals(ChipSettings.L2_BYTE_SIZE / 32, ChipSettings.L2_VEC_SIZE);
    assertEquals(272 * 32, ChipSettings.L1_DSPC_SIZE);
    assertEquals(4, ChipSettings.COPY_MAX_NUM_OF_DIMS_PADDING);
    assertEquals(4, ChipSettings.NUM_OF_PROCESS);
    ChipManager.EnableMaxOfProcess(false);
    assertEquals(1, ChipSettings.NUM_OF_PROCESS);
    ChipManager.SetPipeEn(true);
    assertTrue(ChipSettings.PIPE_EN);

    // For TIGER, L2 is 8 MiB minus 128. The process count stays 1 even after
    // EnableMaxOfProcess(true), and SetPipeEn(true) leaves PIPE_EN false, unlike on LYNX.
    ChipManager.SetChipSettings(HwDescName.TIGER);
    assertEquals(8 * 1024 * 1024 - 128, ChipSettings.L2_BYTE_SIZE);
    assertEquals(8 * 1024, ChipSettings.L1_DSPA_SIZE);
    assertEquals(4095, ChipSettings.COPY_MAX_DIM_SIZE_PADDING);
    ChipManager.EnableMaxOfProcess(true);
    assertEquals(1, ChipSettings.NUM_OF_PROCESS);
    ChipManager.SetPipeEn(true);
    assertFalse(ChipSettings.PIPE_EN);
  }

  @Test
  void nameTablesByValue() {
    // valueOf maps by numeric value, including -2 and 0xFF, and returns null for a value with no
    // entry such as 101.
    assertEquals(EtdType.ConvTdb, EtdType.valueOf(6));
    assertEquals(EtdType.ExplorationTdb, EtdType.valueOf(-2));
    assertEquals(EtdType.PlaceHolderNoneHwId, EtdType.valueOf(0xFF));
    assertNull(EtdType.valueOf(101));
    assertEquals(FlnType.NMSOBB, FlnType.valueOf(60));
    assertEquals(ProcTypes.PROCESS1_SDSPC, ProcTypes.valueOf(9));
    // hasBatch is true for the layout starting with B and false for H_W_C.
    assertTrue(TensorLayout.B_C_H_W.hasBatch());
    assertFalse(TensorLayout.H_W_C.hasBatch());
  }

  @Test
  void procTypesProcessIndexAndRmaHash() {
    // Seven proc types belong to each process. CONTROL and VIRTUAL both report process index 0.
    assertEquals(7, ProcTypes.getNumberOfProcTypesInProcess());
    assertEquals(1, ProcTypes.PROCESS1_SDSPC.getProcessIndex());
    assertEquals(ProcTypes.PROCESS.PROCESS_3, ProcTypes.PROCESS3_CPL1ATOL1A.getProcess());
    assertEquals(0, ProcTypes.CONTROL.getProcessIndex());
    assertEquals(0, ProcTypes.VIRTUAL.getProcessIndex());
    // The hash numbers do not follow process order: SDSPC in process 2 gets 0, SDSPA in process 0
    // gets 1, CPL2TOL1C gets 2 and CONTROL gets 3.
    assertEquals(List.of(0, 1, 3, 2),
        List.of(ProcTypes.PROCESS2_SDSPC.getRmaTypeHashNumber(), ProcTypes.PROCESS0_SDSPA.getRmaTypeHashNumber(),
            ProcTypes.CONTROL.getRmaTypeHashNumber(), ProcTypes.PROCESS0_CPL2TOL1C.getRmaTypeHashNumber()));
    assertTrue(ProcTypes.getProcess2ProcTypes().contains(ProcTypes.PROCESS2_CPL2ToL2));
  }

  @Test
  void ispModeBitWidthsAndUnknownMode() {
    // RAW12 reads 12 bits and writes 16 bits along SIMD axis 0 with ml 11. The R variant swaps the
    // widths, 16 in and 12 out, and uses axis 1.
    assertEquals(List.of(12, 16, 0, 11), List.of(IspMode.getInNumOfBits(IspMode.IRGBproprietaryRAW12),
        IspMode.getOutNumOfBits(IspMode.IRGBproprietaryRAW12), IspMode.getInSimdAxis(IspMode.IRGBproprietaryRAW12),
        IspMode.getMl(IspMode.IRGBproprietaryRAW12)));
    assertEquals(List.of(16, 12, 1), List.of(IspMode.getInNumOfBits(IspMode.IRGBproprietaryRAW12R),
        IspMode.getOutNumOfBits(IspMode.IRGBproprietaryRAW12R), IspMode.getInSimdAxis(IspMode.IRGBproprietaryRAW12R)));
    assertEquals(9, IspMode.getMl(IspMode.IRGBproprietaryRAW10));
    // An unknown mode name fails with an AssertionError, not an exception, and the message names
    // the mode.
    AssertionError e = assertThrows(AssertionError.class, () -> IspMode.getInNumOfBits("RAW8"));
    assertEquals("no isp mode for RAW8", e.getMessage());
  }
}
