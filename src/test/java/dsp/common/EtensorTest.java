/*
 * Tests Etensor, a mantissa tensor paired with an exponent tensor. Coverage includes float
 * conversion, slicing, split and concatenation, repetition, padding, reshape, descriptors,
 * SIMD/scalar layout changes, exponent alignment and shifting, mantissa tightening, file round
 * trips and exponent compression. The float value of an 8-bit element is mant / 128 * 2^exp, so
 * each expected mantissa and exponent pair below can be checked by that formula.
 */
package dsp.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dsp.common.enums.MemBankNames;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Block-floating tensors (mantissa + exponent). */
class EtensorTest {

  @TempDir
  Path dir;

  /**
   * The [1,2] exponent covers each column of the [2,2] mantissa. Column 0 (64, -32) uses 2^0, and
   * column 1 (16, 127) uses 2^1, so 127/128*2 = 1.984375.
   */
  private static Etensor small() {
    Tensor mant = new Tensor(Shape.of(2, 2), new int[] {64, -32, 16, 127}, 8);
    return new Etensor(mant, new Tensor(Shape.of(1, 2), new int[] {0, 1}, 8));
  }

  private static Etensor big() {
    // Seeded with 5, so every call returns equal data, with exponents shaped one per SIMD lane.
    return Etensor.randData(5L, Shape.of(32, 2, 3), 8, 1.0, Shape.of(32, 1, 1), -4, 4);
  }

  @Test
  void floatDataSlicesCatSplitRepAndPadding() {
    Etensor e = small();
    assertArrayEquals(new double[] {0.5, -0.25, 0.25, 1.984375}, e.getFloatData());
    assertEquals(1.984375, e.getFloatValueOfElement(1, 1));

    // Takes column 1: mantissa 16,127 with its exponent 1.
    Etensor slice = e.getSlice(1, 1, 1, 1);
    assertArrayEquals(new int[] {16, 127}, slice.getMant().getData());
    assertArrayEquals(new int[] {1}, slice.getExp().getData());

    List<Etensor> halves = Etensor.split(e, 1, 2);
    assertTrue(Etensor.equals(e, Etensor.cat(1, halves, true)));

    // Repeating twice along dim 0 doubles each column, giving 64,-32,64,-32, while the exponent
    // shape stays [1,2].
    Etensor rep = Etensor.rep(e, Shape.of(2, 1), new ArrayList<>(List.of(false, false)));
    assertArrayEquals(new int[] {64, -32, 64, -32, 16, 127, 16, 127}, rep.getMant().getData());
    assertEquals(Shape.of(1, 2), rep.getExp().getShape());

    // One zero is padded before dim 0, so each column of two becomes three: 0,64,-32 and 0,16,127.
    // The exponents are unchanged.
    Etensor padded = Etensor.padding(e, 0, 1, 0, 0, 5, false);
    assertArrayEquals(new int[] {0, 64, -32, 0, 16, 127}, padded.getMant().getData());
    assertEquals(Shape.of(1, 2), padded.getExp().getShape());

    Etensor reshaped = Etensor.reshape(e, Shape.of(2, 1, 2), Shape.of(1, 1, 2));
    assertEquals(Shape.of(2, 1, 2), reshaped.getMant().getShape());

    // A tensor built in memory reports SIMD 32 and the VIRTUAL bank.
    EtensorDescriptor desc = Etensor.getDescriptor(e);
    assertEquals(32, desc.getMant().getSimd());
    assertEquals(Shape.of(1, 2), desc.getExp().getShape());
    assertEquals(MemBankNames.VIRTUAL, desc.getMant().getMemBankName());
  }

  @Test
  void scalarToSimdAndBack() {
    // The 128 values -64..63 fill shape [2,64], so element (i0,i1) sits at i0 + 2*i1.
    int[] data = new int[128];
    for (int i = 0; i < data.length; i++)
      data[i] = i - 64;
    Etensor e = new Etensor(new Tensor(Shape.of(2, 64), data, 8), new Tensor(Shape.of(1, 1), new int[] {3}, 8));
    // Dim 1 of 64 becomes 32 lanes times 2 with the lane moving fastest, and the single exponent
    // is broadcast to [32,1,1]. Element (1,0,1) is therefore column 1 + 32*1 = 33 of row 0, at
    // data index 66.
    Etensor simd = Etensor.scalar2simd(e, 1, 32);
    assertEquals(Shape.of(32, 2, 2), simd.getMant().getShape());
    assertEquals(Shape.of(32, 1, 1), simd.getExp().getShape());
    assertEquals(data[2 * 33], simd.getMant().getDataElement(List.of(1, 0, 1)));
    Etensor back = Etensor.simd2scalar(simd, 2);
    assertEquals(Shape.of(2, 64), back.getMant().getShape());
    assertArrayEquals(data, back.getMant().getData());
  }

  @Test
  void alignShiftAndTighten() {
    // Both values are 64; a uses 2^0 (0.5) and b uses 2^2 (2.0). alignMl shifts a's mantissa right
    // by 2 to 16 and raises its exponent to 2, leaving b at 64.
    Etensor a = new Etensor(new Tensor(Shape.of(1), new int[] {64}, 8), new Tensor(Shape.of(1), new int[] {0}, 8));
    Etensor b = new Etensor(new Tensor(Shape.of(1), new int[] {64}, 8), new Tensor(Shape.of(1), new int[] {2}, 8));
    Tuple2<Etensor, Etensor> aligned = Etensor.alignMl(a, b);
    assertArrayEquals(new int[] {16}, aligned.first.getMant().getData());
    assertArrayEquals(new int[] {2}, aligned.first.getExp().getData());
    assertArrayEquals(new int[] {64}, aligned.second.getMant().getData());

    // Shifting by 1 halves the mantissa and adds 1 to the exponent. Shifting by -1 doubles it to
    // 128 with exponent 1.
    Etensor right = Etensor.shift(b, 1);
    assertArrayEquals(new int[] {32}, right.getMant().getData());
    assertArrayEquals(new int[] {3}, right.getExp().getData());
    Etensor left = Etensor.shift(b, -1);
    assertArrayEquals(new int[] {128}, left.getMant().getData());
    assertArrayEquals(new int[] {1}, left.getExp().getData());

    // Each mantissa is scaled by a power of two while its exponent drops to match, so the float
    // value holds. 10 becomes 40 (times 4, exponent -2) and -3 becomes -48 (times 16, exponent
    // -4). Zero stays 0 with exponent 0.
    Etensor loose = new Etensor(new Tensor(Shape.of(3), new int[] {10, -3, 0}, 8), new Tensor(Shape.of(3), new int[] {0, 0, 0}, 8));
    double[] before = loose.getFloatData();
    loose.tightMantisa(1);
    assertArrayEquals(new int[] {40, -48, 0}, loose.getMant().getData());
    assertArrayEquals(new int[] {-2, -4, 0}, loose.getExp().getData());
    assertArrayEquals(before, loose.getFloatData());

    // With 0, magnitudes fill 64..127, or -128 for negatives: 1 becomes 64 at exponent -6, and 3
    // becomes 96 at exponent -5. With 1 they stop one bit lower, in 32..63.
    Etensor powers = new Etensor(new Tensor(Shape.of(4), new int[] {1, 16, -16, 3}, 8), new Tensor(Shape.of(4), new int[] {0, 0, 0, 0}, 8));
    before = powers.getFloatData();
    powers.tightMantisa(0);
    assertArrayEquals(new int[] {64, 64, -128, 96}, powers.getMant().getData());
    assertArrayEquals(new int[] {-6, -2, -3, -5}, powers.getExp().getData());
    assertArrayEquals(before, powers.getFloatData());

    // 127 has to go below 64, so it shifts right to 63 with exponent 1, which reads as 126/128
    // instead of 127/128.
    Etensor full = new Etensor(new Tensor(Shape.of(1), new int[] {127}, 8), new Tensor(Shape.of(1), new int[] {0}, 8));
    full.tightMantisa(1);
    assertArrayEquals(new int[] {63}, full.getMant().getData());
    assertArrayEquals(new int[] {1}, full.getExp().getData());
  }

  @Test
  void fileRoundTrips() {
    // The default file format and the text format both round-trip to equal tensors with the same
    // shapes. readFromFile takes the directory and name separately.
    Etensor e = big();
    String name = dir.resolve("e").toString();
    e.writeToFile(name);
    Etensor back = Etensor.readFromFile(dir.toString(), "e");
    assertTrue(Etensor.equals(e, back));
    assertEquals(e.getMant().getShape(), back.getMant().getShape());
    assertEquals(e.getExp().getShape(), back.getExp().getShape());

    String txt = dir.resolve("txt").toString();
    e.writeToFileTxtFormat(txt);
    assertTrue(Etensor.equals(e, Etensor.readFromFileTxtFormat(txt)));
  }

  @Test
  void instanceSplitDimAgreesWithStatic() {
    Etensor e = big();
    // Splitting the 32 SIMD dim by 4 gives [4,8,2,3], and the exponent splits to [4,8,1,1]. The
    // instance call changes the copy in place and matches the static result.
    Etensor expected = Etensor.splitDim(e, 0, 4);
    Etensor copy = new Etensor(new Tensor(e.getMant()), new Tensor(e.getExp()));
    copy.splitDim(0, 4);
    assertEquals(Shape.of(4, 8, 2, 3), copy.getMant().getShape());
    assertEquals(Shape.of(4, 8, 1, 1), copy.getExp().getShape());
    assertEquals(expected.getExp().getShape(), copy.getExp().getShape());
  }

  @Test
  void expCompresLeavesTheOriginalExponentShape() {
    // Every exponent here is 2, so expCompres reduces them to one [1,1,1] exponent of 2. The copy
    // made beforehand still holds 32 exponents in shape [32,1,1].
    Etensor e = Etensor.randData(5L, Shape.of(32, 2, 3), 8, 1.0, Shape.of(32, 1, 1), 2, 2);
    Etensor copy = new Etensor(e);
    Etensor compressed = e.expCompres();
    assertEquals(Shape.of(1, 1, 1), compressed.getExp().getShape());
    assertArrayEquals(new int[] {2}, compressed.getExp().getData());
    assertEquals(Shape.of(32, 1, 1), copy.getExp().getShape());
    assertEquals(32, copy.getExp().getData().length);
  }
}
