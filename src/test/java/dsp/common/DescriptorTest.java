/*
 * Tests TensorDescriptor address arithmetic: slicing, splitting, appending, squeezing, permuting,
 * uniting and splitting dims, stacking and mode type. It also tests EtensorDescriptor built from
 * SbData, sliced and stacked. A descriptor is a base address, a shape and per-dim memory
 * increments (meminc) with dim 0 moving fastest, so each expected base and increment below follows
 * from that layout.
 */
package dsp.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dsp.common.enums.EtensorType;
import dsp.common.enums.MemBankNames;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Memory descriptors. */
class DescriptorTest {

  /**
   * Only shape and base vary; the other arguments are fixed at 8, 32, 0, L2 and false.
   */
  private static TensorDescriptor td(Shape shape, int base) {
    return new TensorDescriptor(shape, base, 8, 32, 0, MemBankNames.L2, false);
  }

  @Test
  void tensorDescriptorSliceSplitAppendSqueezePermuteUniteStack() {
    TensorDescriptor t = td(Shape.of(4, 6), 100);
    // A contiguous [4,6] has meminc [1,4]: dim 0 steps by 1 and dim 1 by the size of dim 0.
    assertEquals(List.of(1, 4), t.getMeminc());

    // The slice along dim 1 starts at column 2, at base 100 + 2*4 = 108. It steps two columns, so
    // meminc is 8, and it keeps 2 columns.
    TensorDescriptor slice = t.getSlice(1, 2, 2, 2);
    assertEquals(Shape.of(4, 2), slice.getShape());
    assertEquals(108, slice.getBase());
    assertEquals(List.of(1, 8), slice.getMeminc());

    // Splitting 6 columns into 3 parts of 2 puts part 2 at 100 + 4*4 = 116. With sizes 1 and 5,
    // the second part starts one column in, at 104. 6 columns do not divide into 4 parts, so that
    // split throws.
    List<TensorDescriptor> parts = t.split(1, 3);
    assertEquals(3, parts.size());
    assertEquals(116, parts.get(2).getBase());
    assertEquals(Shape.of(4, 2), parts.get(2).getShape());
    List<TensorDescriptor> uneven = t.split(1, List.of(1, 5));
    assertEquals(104, uneven.get(1).getBase());
    assertEquals(Shape.of(4, 5), uneven.get(1).getShape());
    assertThrows(RuntimeException.class, () -> t.split(1, 4));

    // The [4,4] block at 108 starts right after the first part's two columns, so appending it
    // along dim 1 restores [4,6]. Appending along dim 0 gives [4,3] with meminc [1,4].
    TensorDescriptor appended = parts.get(0).append(td(Shape.of(4, 4), 108), 1);
    assertEquals(Shape.of(4, 6), appended.getShape());
    TensorDescriptor rows = td(Shape.of(2, 3), 0).append(td(Shape.of(2, 3), 2), 0);
    assertEquals(Shape.of(4, 3), rows.getShape());
    assertEquals(List.of(1, 4), rows.getMeminc());

    // squeeze(3) drops the size-1 dim and adds a trailing 1 to keep three dims, recomputing meminc
    // as [1,4,24]. A [1,1] keeps its shape.
    TensorDescriptor squeezed = td(Shape.of(4, 1, 6), 0).squeeze(3);
    assertEquals(Shape.of(4, 6, 1), squeezed.getShape());
    assertEquals(List.of(1, 4, 24), squeezed.getMeminc());
    assertEquals(Shape.of(1, 1), td(Shape.of(1, 1), 0).squeeze(2).getShape());

    // Permuting [1,0] swaps shape and meminc. The SIMD index becomes 1, the new position of the
    // old dim 0.
    TensorDescriptor permuted = t.permute(List.of(1, 0));
    assertEquals(Shape.of(6, 4), permuted.getShape());
    assertEquals(List.of(4, 1), permuted.getMeminc());
    assertEquals(1, permuted.getSimdIdx());

    // Contiguous dims 0 and 1 merge into 24 elements with step 1. For a single row, the merged
    // step is dim 1's, 8.
    TensorDescriptor united = t.uniteDim(1);
    assertEquals(Shape.of(24), united.getShape());
    assertEquals(List.of(1), united.getMeminc());
    TensorDescriptor row = new TensorDescriptor(Shape.of(1, 6), List.of(1, 8), 0, 8, 32, 0, MemBankNames.L2);
    assertEquals(List.of(8), row.uniteDim(1).getMeminc());
    TensorDescriptor splitDim = td(Shape.of(4, 6), 0);
    // splitDim(1, 2) splits dim 1 in place into 2 and 3, giving steps 1, 4 and 4*2 = 8.
    splitDim.splitDim(1, 2);
    assertEquals(Shape.of(4, 2, 3), splitDim.getShape());
    assertEquals(List.of(1, 4, 8), splitDim.getMeminc());

    // Stacking adds a leading dim whose step is the base distance 500 - 100 = 400, and it keeps
    // the first base.
    TensorDescriptor stacked = TensorDescriptor.stack(t, td(Shape.of(4, 6), 500));
    assertEquals(Shape.of(2, 4, 6), stacked.getShape());
    assertEquals(List.of(400, 1, 4), stacked.getMeminc());
    assertEquals(100, stacked.getBase());

    // The true flag gives mode type 3. A copy set to 16 bits gives 1.
    assertEquals(3, new TensorDescriptor(Shape.of(4), 0, 8, 32, 0, MemBankNames.L2, true).getModeType());
    TensorDescriptor wide = new TensorDescriptor(t);
    wide.setBits(16);
    assertEquals(1, wide.getModeType());
  }

  @Test
  void uniteOfNonAdjacentDimsIsRefused() {
    // meminc [1,8] leaves a gap of four elements between columns, so dims 0 and 1 cannot merge and
    // uniteDim throws.
    TensorDescriptor strided = new TensorDescriptor(Shape.of(4, 6), List.of(1, 8), 0, 8, 32, 0, MemBankNames.L2);
    RuntimeException e = org.junit.jupiter.api.Assertions.assertThrows(RuntimeException.class, () -> strided.uniteDim(1));
    assertTrue(e.getMessage().contains("Bad dimension to unite"));
  }

  @Test
  void etensorDescriptorFromSbDataAndBack() {
    // The leading 32 of SbData becomes the mantissa's SIMD width, leaving shape [4,6] at 8 bits.
    // Converting back gives equal SbData.
    SbData sb = new SbData(Shape.of(32, 4, 6), Shape.of(32, 4, 6));
    EtensorDescriptor desc = new EtensorDescriptor(sb);
    assertEquals(Shape.of(4, 6), desc.getMant().getShape());
    assertEquals(32, desc.getMant().getSimd());
    assertEquals(8, desc.getMant().getBits());
    assertTrue(sb.isEqual(desc.getSbData()));

    EtensorDescriptor slice = desc.getSlice(1, 2, 1, 3);
    assertEquals(Shape.of(4, 3), slice.getMant().getShape());
    assertEquals(Shape.of(4, 3), slice.getExp().getShape());

    // With FLP_VIRTUAL the exponent lies in the VIRTUAL bank and slices keep that type. SbData
    // built from one shape is FXP.
    EtensorDescriptor virtual = new EtensorDescriptor(new SbData(Shape.of(32, 4), Shape.of(32, 1), EtensorType.FLP_VIRTUAL));
    assertEquals(MemBankNames.VIRTUAL, virtual.getExp().getMemBankName());
    assertEquals(EtensorType.FLP_VIRTUAL, virtual.getSlice(0, 1, 1, 2).getType());
    assertEquals(EtensorType.FXP, new SbData(Shape.of(32, 4)).getType());

    EtensorDescriptor a = new EtensorDescriptor(td(Shape.of(4, 6), 0), td(Shape.of(1, 6), 1000));
    EtensorDescriptor b = new EtensorDescriptor(td(Shape.of(4, 6), 24), td(Shape.of(1, 6), 1006));
    // With true the exponents are stacked too, so their leading step is 1006 - 1000 = 6. With
    // false, a's exponent is kept as it is. The stacked type follows a's FLP_VIRTUAL.
    EtensorDescriptor stacked = EtensorDescriptor.stack(a, b, true);
    assertEquals(Shape.of(2, 4, 6), stacked.getMant().getShape());
    assertEquals(List.of(6, 1, 1), stacked.getExp().getMeminc());
    assertEquals(a.getExp(), EtensorDescriptor.stack(a, b, false).getExp());
    a.setType(EtensorType.FLP_VIRTUAL);
    assertEquals(EtensorType.FLP_VIRTUAL, EtensorDescriptor.stack(a, b, true).getType());
  }
}
