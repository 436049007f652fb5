/*
 * Unit tests that pin the numeric helpers to worked numbers. They cover fixed-point conversion
 * with rounding and saturation, element-wise vector arithmetic and division by zero, and shifts.
 * They also cover seeded random data, path joining, decibel error metrics, reordering and
 * permutation, series intersection and exponent/multiplier conversion. Each test calls static
 * methods with small fixed inputs, so a change to any helper's rounding or edge-case rule shows up
 * as a mismatch here.
 */
package dsp.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Fixed point and Calc maths. */
class CalcTest {

  /**
   * Compares a Pattern's start, increment and length as one list, so a failure shows all three
   * fields at once.
   */
  private static void assertPattern(int start, int inc, int length, Pattern p) {
    assertEquals(List.of(start, inc, length), List.of(p.startIdx, p.inc, p.length));
  }

  @Test
  void fixedPointRoundsAndSaturates() {
    // With multiplier 1.0 and 8 signed bits, 0.5 becomes 64, a scale of 128 per unit; 2.0 would
    // give 256 and is clamped to 127, and -2.0 to -128.
    assertEquals(64, FixedPoint.float2fxp(0.5, 1.0, 8, false));
    assertEquals(127, FixedPoint.float2fxp(2.0, 1.0, 8, false));
    assertEquals(-128, FixedPoint.float2fxp(-2.0, 1.0, 8, false));
    // In unsigned mode the scale is 256, so 0.5 gives 128 and 64 reads back as 0.25, while a
    // negative input clamps to 0.
    assertEquals(128, FixedPoint.float2fxp(0.5, 1.0, 8, true));
    assertEquals(0, FixedPoint.float2fxp(-0.5, 1.0, 8, true));
    assertEquals(0.5, FixedPoint.fxp2float(64, 1.0, 8, false));
    assertEquals(0.25, FixedPoint.fxp2float(64, 1.0, 8, true));
    // 0.3 * 128 = 38.4 rounds to 38, so the quantised float is 38/128.
    assertEquals(38 / 128.0, FixedPoint.calcQuantFloat(0.3, 1.0, 8, false));
  }

  @Test
  void vectorArithmeticAndDivision() {
    assertEquals(List.of(4, 6), Calc.vecAdd(List.of(1, 2), List.of(3, 4)));
    assertArrayEquals(new int[] {3, 8}, Calc.vecMul(new int[] {1, 2}, new int[] {3, 4}));
    assertArrayEquals(new int[] {-2, -2}, Calc.vecSubtract(new int[] {1, 2}, new int[] {3, 4}));
    assertEquals(24, Calc.vecProduct(List.of(2, 3, 4)));
    // Ceiling division per element: ceil(5/2) = 3 and ceil(4/4) = 1.
    assertEquals(List.of(3, 1), Calc.vecDivCeil(List.of(5, 4), List.of(2, 4)));
    assertEquals(4, Calc.divCeil(7, 2));
    // Here x/0 gives 0.0. vecDivideInf gives Double.MAX_VALUE even for -1/0, while
    // vecDividePlusMinusInf gives negative infinity for -1/0 and MAX_VALUE for 1/0.
    assertArrayEquals(new double[] {2.0, 0.0}, Calc.vecDivide(new double[] {4, 1}, new double[] {2, 0}));
    assertArrayEquals(new double[] {Double.MAX_VALUE}, Calc.vecDivideInf(new double[] {-1}, new double[] {0}));
    assertArrayEquals(new double[] {Double.NEGATIVE_INFINITY, Double.MAX_VALUE},
        Calc.vecDividePlusMinusInf(new double[] {-1, 1}, new double[] {0, 0}));
    // Integer division truncates, so 7/2 = 3. Floor mod takes the divisor's sign, so -7 mod 3 = 2.
    // A zero divisor makes both throw RuntimeException.
    assertEquals(3, Calc.trustedDiv(7, 2));
    assertEquals(2, Calc.trustedFloorMod(-7, 3));
    assertThrows(RuntimeException.class, () -> Calc.trustedDiv(1, 0));
    assertThrows(RuntimeException.class, () -> Calc.trustedFloorMod(1, 0));
    // 5 rounds up to the next multiple of 4, which is 8.
    assertEquals(8, Calc.roundUp(5, 4));
    // With 2, the six values come back with each half reversed: 1,2,3 becomes 3,2,1 and 4,5,6
    // becomes 6,5,4.
    assertArrayEquals(new int[] {3, 2, 1, 6, 5, 4}, Calc.vecSwipe(new int[] {1, 2, 3, 4, 5, 6}, 2));
  }

  @Test
  void shifts() {
    // The right shift floors toward negative infinity, so -7 shifted by 1 is -4, not -3. A
    // negative left-shift count shifts right, so 3 shifted by -1 gives 1.
    assertEquals(-4, Calc.arithmeticRightShift(-7, 1));
    assertEquals(12, Calc.arithmeticLeftShift(3, 2));
    assertEquals(1, Calc.arithmeticLeftShift(3, -1));
    assertArrayEquals(new int[] {2, -2}, Calc.arithmeticRightShift(new int[] {8, -8}, 2));
  }

  @Test
  void seededRandomRepeats() {
    // The same seed yields the same output, so the random generators repeat exactly for a given
    // seed.
    assertEquals(Calc.getRandomDouble(42L), Calc.getRandomDouble(42L));
    // Every value drawn here lies between -5 and 5 inclusive, as the loop below checks.
    int[] a = Calc.randInt(9L, -5, 5, 20);
    assertArrayEquals(a, Calc.randInt(9L, -5, 5, 20));
    for (int v : a)
      assertEquals(true, v >= -5 && v <= 5);
    assertArrayEquals(Calc.randInt(9L, 8, 16, 1.0), Calc.randInt(9L, 8, 16, 1.0));
    // The unsigned 8-bit values stay within 0..255 and at least one exceeds 127, so the upper half
    // of the unsigned range is reached.
    int[] unsigned = Calc.randUnsignedInt(9L, 8, 64, 1.0);
    assertEquals(true, Arrays.stream(unsigned).allMatch(v -> v >= 0 && v <= 255) && Arrays.stream(unsigned).max().getAsInt() > 127);
  }

  @Test
  void fullfileJoinsDirsAndFiles() {
    // Expectations use File.separator, so they hold on any platform. A last part without a dot,
    // such as y, ends with a separator, while c.txt does not. A leading separator or ./ prefix is
    // kept.
    String sep = File.separator;
    assertEquals("a" + sep + "b" + sep + "c.txt", Calc.fullfile("a", "b", "c.txt"));
    assertEquals(sep + "x" + sep + "y" + sep, Calc.fullfile(sep + "x", "y"));
    assertEquals("." + sep + "out" + sep + "c.txt", Calc.fullfile("." + sep + "out", "c.txt"));
  }

  @Test
  void errorMetricsInDecibels() {
    double[] calc = {1, 2};
    double[] ref = {1, 2.5};
    assertEquals(10 * Math.log10(0.125), Calc.meanSquareRelativeError(calc, ref, 1.0), 1e-12);
    assertEquals(10 * Math.log10(0.25), Calc.maxSquareRelativeError(calc, ref, 1.0), 1e-12);
    assertEquals(10 * Math.log10(0.0625 / 2), Calc.meanSquareRelativeError(calc, ref, new int[] {1, 1}), 1e-12);
  }

  @Test
  void reorderAndPermuteData() {
    // reorder picks input[order[i]]: order 2,0,1 on 20,30,40 gives 40,20,30. getOrder maps 18,6,0
    // onto 0,6,18 as the reversal 2,1,0.
    assertEquals(List.of(40, 20, 30), Calc.reorder(List.of(20, 30, 40), List.of(2, 0, 1)));
    assertEquals(List.of(2, 1, 0), Calc.getOrder(List.of(18, 6, 0), List.of(0, 6, 18)));
    // Dim 0 moves fastest: in shape [2,3] element (i0,i1) sits at i0 + 2*i1. Permuting to [3,2]
    // puts (j0,j1) at j0 + 3*j1, so out[1] = in[2] = 2 and out[3] = in[1] = 1.
    assertArrayEquals(new int[] {0, 2, 4, 1, 3, 5}, Calc.permuteData(List.of(2, 3), new int[] {0, 1, 2, 3, 4, 5}, List.of(1, 0)));
  }

  @Test
  void seriesIntersection() {
    // Pattern(start, inc, length) is a series, and the result gives positions within the first
    // series. For (2,3,10) = 2,5,8,... and 8,14,20,26, those values sit at positions 2,4,6,8,
    // giving (2,2,4). Disjoint series give (0,0,0).
    assertPattern(3, 1, 4, Calc.getSeriesIntersection(new Pattern(0, 1, 10), new Pattern(3, 1, 4)));
    assertPattern(2, 2, 4, Calc.getSeriesIntersection(new Pattern(2, 3, 10), new Pattern(8, 6, 4)));
    assertPattern(0, 2, 5, Calc.getSeriesIntersection(new Pattern(0, 10, 9), new Pattern(0, 20, 5)));
    assertPattern(0, 0, 0, Calc.getSeriesIntersection(new Pattern(0, 10, 9), new Pattern(5, 10, 9)));
  }

  @Test
  void mlAndExponent() {
    // 3.0 gives 2, which is log2(3) ≈ 1.58 rounded up, and 0.5 gives -1. exp2ml returns 2 to the
    // given power, so -2 gives 0.25.
    assertEquals(2, Calc.ml2Exp(3.0));
    assertEquals(-1, Calc.ml2Exp(0.5));
    assertEquals(0.25, Calc.exp2ml(-2));
    assertEquals(0.0, Calc.gelu(0.0));
  }
}
