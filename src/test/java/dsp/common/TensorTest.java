/*
 * Covers integer Tensor slicing, splitting, concatenation, repetition, padding, permutation,
 * reshaping and reversal, along with mixing, xor, MSB inversion, mode types, BigInteger packing,
 * logic-to-physical layout, seeded random data and Vdt arithmetic. Expected arrays are traced with
 * dim 0 fastest, so most cases start from seq, whose values equal their flat indices.
 */
package dsp.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Integer tensor operations and Vdt. Dim 0 is the fastest: element (i,j) of a [2,3] tensor is data[i + 2j]. */
class TensorTest {

  /**
   * Each value equals its flat index, so any expected array can be traced back to positions.
   */
  private static Tensor seq(Shape shape, int nofBits) {
    int[] data = new int[shape.getTotalSize()];
    for (int i = 0; i < data.length; i++)
      data[i] = i;
    return new Tensor(shape, data, nofBits);
  }

  /**
   * Returns a mutable ArrayList for the padding calls, which take ArrayList arguments.
   */
  private static ArrayList<Integer> list(Integer... values) {
    return new ArrayList<>(List.of(values));
  }

  @Test
  void sliceCatSplitRepPadPermuteReshapeReverse() {
    Tensor t = seq(Shape.of(2, 3), 8);
    // Dim 0 fixed at 1; dim 1 at 0 and 2: (1,0) = 1 and (1,2) = 1 + 2*2 = 5.
    Tensor slice = t.getSlice(List.of(new Pattern(1, 1, 1), new Pattern(0, 2, 2)));
    assertEquals(Shape.of(1, 2), slice.getShape());
    assertArrayEquals(new int[] {1, 5}, slice.getData());
    // One pattern on dim 1 selects column 1, that is data[2] and data[3].
    assertArrayEquals(new int[] {2, 3}, t.getVecSlice(List.of(new Pattern(1, 1, 1))).getData());
    assertTrue(new Tensor(Shape.of(2, 3), t.getData(), 8, true).getVecSlice(List.of(new Pattern(1, 1, 1))).isUnsigned());

    // Splitting dim 1 into three parts gives part 1 = column 1; cat along dim 1 rebuilds t.
    List<Tensor> parts = Tensor.split(t, 1, 3);
    assertArrayEquals(new int[] {2, 3}, parts.get(1).getData());
    assertTrue(Tensor.equals(t, Tensor.cat(1, parts)));

    Tensor col = new Tensor(Shape.of(2, 1), new int[] {1, 2}, 8);
    // The column is repeated twice along dim 1.
    assertArrayEquals(new int[] {1, 2, 1, 2}, Tensor.rep(col, Shape.of(1, 2)).getData());
    // One row of 9 goes before dim 0 and one column of 9 after dim 1, so column 0 is 9, 1, 2 and
    // column 1 is all 9.
    Tensor padded = Tensor.padding(col, list(1, 0), list(0, 1), 9);
    assertEquals(Shape.of(3, 2), padded.getShape());
    assertArrayEquals(new int[] {9, 1, 2, 9, 9, 9}, padded.getData());
    assertArrayEquals(new int[] {0, 1, 2, 0, 0, 0}, Tensor.zeroPadding(col, list(1, 0), list(0, 1)).getData());

    // The transpose puts old (i,j) at new index j + 3i, giving 0, 2, 4, 1, 3, 5.
    Tensor permuted = Tensor.permute(t, List.of(1, 0));
    assertEquals(Shape.of(3, 2), permuted.getShape());
    assertArrayEquals(new int[] {0, 2, 4, 1, 3, 5}, permuted.getData());
    assertEquals(Shape.of(6, 1), Tensor.reshape(t, Shape.of(6, 1)).getShape());
    // Reversing dim 1 swaps the column order: [4,5], [2,3], [0,1].
    assertArrayEquals(new int[] {4, 5, 2, 3, 0, 1}, Tensor.reverse(t, 1).getData());

    // Dim 1 of size 6 splits into 2 and 3; uniteDim at 0 then merges 2*2 = 4.
    Tensor split = Tensor.splitDim(seq(Shape.of(2, 6), 8), 1, 2);
    assertEquals(Shape.of(2, 2, 3), split.getShape());
    assertEquals(Shape.of(4, 3), Tensor.uniteDim(split, 0).getShape());
    // The instance form changes split in place: dim 2 of size 3 becomes 3 and 1.
    split.splitDim(2, 3);
    assertEquals(Shape.of(2, 2, 3, 1), split.getShape());
  }

  @Test
  void mixerXorInverseMsbAndModes() {
    Tensor a = new Tensor(Shape.of(2, 1), new int[] {1, 2}, 8);
    Tensor b = new Tensor(Shape.of(2, 1), new int[] {3, 4}, 8);
    Tensor mixed = Tensor.mixer(List.of(a, b), List.of(2, 1));
    assertEquals(Shape.of(4, 1), mixed.getShape());
    // The result interleaves a and b as 1, 3, 2, 4.
    assertArrayEquals(new int[] {1, 3, 2, 4}, mixed.getData());

    Tensor x = new Tensor(Shape.of(3), new int[] {5, -1, 127}, 8);
    Tensor y = new Tensor(Shape.of(3), new int[] {3, 1, -128}, 8);
    // Signed bitwise xor: 5^3 = 6, -1^1 = -2, and 0x7F^0x80 gives -1.
    assertArrayEquals(new int[] {6, -2, -1}, Tensor.xor(x, y).getData());
    Tensor u = new Tensor(Shape.of(1), new int[] {200}, 8, true);
    // Unsigned: 200 (11001000) xor 55 (00110111) is 255.
    assertArrayEquals(new int[] {255}, Tensor.xor(u, new Tensor(Shape.of(1), new int[] {55}, 8, true)).getData());

    // Bit 7 is flipped: 0 becomes -128, -128 becomes 0, 5 becomes -123 and -1 becomes 127.
    Tensor msb = Tensor.inverseMsb(new Tensor(Shape.of(4), new int[] {0, -128, 5, -1}, 8));
    assertArrayEquals(new int[] {-128, 0, -123, 127}, msb.getData());

    assertEquals(3, u.getModeType());
    assertEquals(4, new Tensor(Shape.of(1), new int[] {0}, 4).getModeType());
    assertEquals(1, new Tensor(Shape.of(1), new int[] {0}, 16).getModeType());
  }

  @Test
  void bigIntRoundTripsEachWidth() {
    for (int nofBits : new int[] {2, 4, 8, 16}) {
      // Dim 0 fills exactly one SIMD vector, so toBigInt yields one value per column: two in all.
      int simd = Tensor.NOF_BITS_IN_SIMD_VEC / nofBits;
      Tensor t = Tensor.randData(7L, Shape.of(simd, 2), nofBits, 1.0, false);
      List<BigInteger> bigInts = Tensor.toBigInt(t);
      assertEquals(2, bigInts.size());
      assertTrue(Tensor.equals(t, Tensor.fromBigInt(bigInts, t.getShape(), nofBits)), "nofBits " + nofBits);
    }
    Tensor t = seq(Shape.of(32, 1), 8);
    // 32 elements of 8 bits give 256 bits as 64 hex digits; element 0 is rightmost, so the string
    // ends in 01 then 00.
    assertEquals(64, t.getBigIntView().get(0).length());
    assertTrue(t.getBigIntView().get(0).endsWith("0100"));
  }

  @Test
  void logicToPhysicalPadsSplitsAndMovesSimdFirst() {
    Tensor t = seq(Shape.of(2, 3), 8);
    // Dim 1 is padded from 3 to 4 and split into groups of 2, with the SIMD part made fastest:
    // column = s + 2g, so it reads 0, 2, 1, 3, 4, 0, 5, 0.
    Tensor phy = t.tensorLogicToPhysical(t, 1, 2);
    assertEquals(Shape.of(2, 2, 2), phy.getShape());
    assertArrayEquals(new int[] {0, 2, 1, 3, 4, 0, 5, 0}, phy.getData());

    Tensor logic = seq(Shape.of(4, 3), 8);
    Tensor phySimd0 = logic.tensorLogicToPhysical(logic, 0, 2);
    // Starting from the layout with SIMD on dim 0, the transform must match a direct conversion
    // with SIMD on dim 1.
    Tensor moved = phySimd0.getTransformedTensor(List.of(0, 1), 0, 1, 4);
    assertTrue(Tensor.equals(logic.tensorLogicToPhysical(logic, 1, 2), moved));
    assertArrayEquals(Tensor.permute(phySimd0, List.of(0, 2, 1)).getData(),
        phySimd0.getTransformedTensor(List.of(1, 0), 0, 0, 4).getData());
  }

  @Test
  void randDataIsSeededAndInRange() {
    Tensor signed = Tensor.randData(3L, Shape.of(64), 8, 1.0, false);
    // The same seed gives the same data; values stay inside the signed 8-bit range.
    assertTrue(Tensor.equals(signed, Tensor.randData(3L, Shape.of(64), 8, 1.0, false)));
    for (int v : signed.getData())
      assertTrue(v >= -128 && v <= 127);
    // No seed here; with factor 0.25 and unsigned values the test bounds them by 64, a quarter of
    // 256.
    Tensor tight = Tensor.randData(Shape.of(64), 8, 0.25, true);
    assertTrue(tight.isUnsigned());
    for (int v : tight.getData())
      assertTrue(v >= 0 && v <= 64, "value " + v);
  }

  @Test
  void vdtArithmetic() {
    Vdt a = new Vdt(new int[] {1, 2, 3});
    // A length-3 vector with every element 2.
    Vdt two = Vdt.getConst(3, 2);
    assertEquals(new Vdt(new int[] {3, 4, 5}), Vdt.sum(a, two));
    assertEquals(new Vdt(new int[] {2, 4, 6}), Vdt.mul(a, two));
    assertEquals(new Vdt(new int[] {-1, 0, 1}), Vdt.subtract(a, two));
  }
}
