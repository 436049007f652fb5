/*
 * Tests TensorDescFlp, whose ml can be one value, one per entry of an axis or one per element, and
 * TensorFlp, the float tensor built on it. Cases cover ml lookup and ml shapes, the physical
 * transform, align and padding, memory sizes and increments, layout change, and a refused permute.
 * For TensorFlp they cover fixed-point quantisation, permutes that must keep each value with its
 * ml, seeded rand, slices, and JSON and Gson round trips.
 */
package dsp.common.tensorflp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dsp.common.Pattern;
import dsp.common.enums.TensorLayout;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Float tensors and their descriptors. A logical index [i,j,k] of shape [2,3,4] is array index 12i + 4j + k. */
class TensorFlpTest {

  /**
   * Holds the JSON file written by constSliceAndJson.
   */
  @TempDir
  Path dir;

  private static TensorDescFlp desc(List<Integer> shape, List<Double> ml, int mlAxis) {
    // Width 8 and name "t" are fixed, with zeros in the remaining slots; only shape, ml and mlAxis
    // vary.
    return new TensorDescFlp(shape, ml, 8, "t", mlAxis, 0, 0, 0, 0, false);
  }

  /** shape [2,3,4], one ml per element (ml[i] = i + 1) and data[i] = i. */
  private static TensorFlp perElement() {
    // ml[i] = i + 1 alongside data[i] = i, so wherever an element moves its ml must equal its
    // value plus one.
    List<Double> ml = new ArrayList<>();
    double[] data = new double[24];
    for (int i = 0; i < 24; i++) {
      ml.add(i + 1.0);
      data[i] = i;
    }
    return new TensorFlp(desc(List.of(2, 3, 4), ml, 0), data);
  }

  private static void assertEachValueKeepsItsMl(TensorFlp t) {
    for (int i = 0; i < t.getTotalSize(); i++) {
      // Maps each array index to logical indices, so the check covers every element.
      List<Integer> idx = t.getDesc().arrayIdxToIndices(i);
      assertEquals(t.getElement(idx) + 1, t.getDesc().getMl(idx), "at " + idx);
    }
  }

  @Test
  void descriptorMlsShapesAndPhysicalLayout() {
    // A single ml applies everywhere, giving an ml shape of all ones.
    TensorDescFlp scalar = desc(List.of(2, 3, 4), List.of(2.0), 0);
    assertEquals(2.0, scalar.getMl(List.of(1, 2, 3)));
    assertEquals(List.of(1, 1, 1), scalar.getMlShape());

    TensorDescFlp perAxis = desc(List.of(2, 3, 4), List.of(1.0, 2.0, 4.0), 1);
    // The ml follows axis 1: j = 2 gives ml[2] = 4.0.
    assertEquals(4.0, perAxis.getMl(List.of(1, 2, 3)));
    // Array index 7 = 12*0 + 4*1 + 3, so j = 1 and ml[1] = 2.0.
    assertEquals(2.0, perAxis.getMl(4 * 1 + 3));
    assertEquals(List.of(1, 3, 1), perAxis.getMlShape());
    assertEquals(List.of(2, 3, 4), perElement().getDesc().getMlShape());
    // The exponents 0, 1, 2 match ml values 2^0, 2^1, 2^2.
    assertArrayEquals(new int[] {0, 1, 2}, perAxis.getExp());

    perAxis.setAxisList(List.of(1, 2, 0));
    // With axis list [1, 2, 0] the physical shape is [3, 4, 2], and ml axis 1 moves to position 0.
    TensorDescFlp phy = TensorDescFlp.physicalTransform(perAxis);
    assertEquals(List.of(3, 4, 2), phy.getShape());
    assertEquals(0, phy.getMlAxis());
    assertEquals(2, phy.getSimdAxis());

    TensorDescFlp aligned = TensorDescFlp.Companion.align(desc(List.of(3, 5), List.of(1.0, 1.0, 1.0, 1.0, 2.0), 1), 3, 2, 4);
    // A leading 1 is added and the ml axis of size 5 is padded to 8, the new ml entries being 1.0.
    assertEquals(List.of(1, 3, 8), aligned.getShape());
    assertEquals(2, aligned.getMlAxis());
    assertEquals(List.of(1.0, 1.0, 1.0, 1.0, 2.0, 1.0, 1.0, 1.0), aligned.getMl());
    assertEquals(List.of(1, 3, 8), aligned.getPhysicalShape());
    // Here the ml lies on axis 0 of size 3 and is expected unchanged.
    assertEquals(List.of(1.0, 2.0, 4.0), TensorDescFlp.Companion.align(desc(List.of(3, 5), List.of(1.0, 2.0, 4.0), 0), 2, 1, 4).getMl());
    // Dim 1 grows from 5 to 8, the next multiple of 4.
    assertEquals(List.of(3, 8), TensorDescFlp.Companion.paddingByDivisor(desc(List.of(3, 5), List.of(1.0), 0), 1, 4).getShape());
    // Padding dim 0 by 2 gives 3 + 2 = 5 and leaves the ml on axis 1 as it was.
    TensorDescFlp otherAxis = TensorDescFlp.Companion.padding(desc(List.of(3, 5), List.of(1.0, 2.0, 4.0, 8.0, 1.0), 1), 0, 2, 1.0);
    assertEquals(List.of(5, 5), otherAxis.getShape());
    assertEquals(List.of(1.0, 2.0, 4.0, 8.0, 1.0), otherAxis.getMl());
    assertEquals(List.of(2.0), TensorDescFlp.Companion.padding(desc(List.of(3, 5), List.of(2.0), 0), 0, 2, 1.0).getMl());
    // Padding the ml axis adds two entries holding the pad value 0.5.
    TensorDescFlp padded = TensorDescFlp.Companion.padding(desc(List.of(2, 3), List.of(1.0, 2.0, 4.0), 1), 1, 2, 0.5);
    assertEquals(List.of(2, 5), padded.getShape());
    assertEquals(List.of(1.0, 2.0, 4.0, 0.5, 0.5), padded.getMl());

    TensorDescFlp mem = desc(List.of(64, 3, 5), List.of(1.0), 0);
    TensorDescFlp nibbles = new TensorDescFlp(List.of(3, 5), List.of(1.0), 4, "t", 0, 0, 0, 0, 0, false);
    // 15 elements of 4 bits are 60 bits, which takes 8 whole bytes.
    assertEquals(8, nibbles.getMemSizeBytes());
    assertEquals(List.of(1, 2, 6), List.of(mem.getMemInc(0), mem.getMemInc(1), mem.getMemInc(2)));
    mem.setAxisList(List.of(1, 2, 0));
    // After reordering, axis 1 is listed first with increment 1, axis 2 gets 3 (the size of axis
    // 1), and axis 0 gets 3*5 = 15.
    assertEquals(List.of(15, 1, 3), List.of(mem.getMemInc(0), mem.getMemInc(1), mem.getMemInc(2)));

    // Order [2, 0, 1] gives shape [4, 2, 3], and ml axis 1 lands at position 2.
    TensorDescFlp hwc = TensorDescFlp.changeTensorDescLayout(perAxis, TensorLayout.H_W_C, new ArrayList<>(List.of(2, 0, 1)));
    assertEquals(List.of(4, 2, 3), hwc.getShape());
    assertEquals(2, hwc.getMlAxis());
    assertEquals(TensorLayout.H_W_C, hwc.getTensorLayout());
  }

  @Test
  void permuteIsRefusedWhenMlFitsNoAxis() {
    // Five ml values match no axis of [2, 3, 4], so the permute must throw.
    TensorDescFlp odd = desc(List.of(2, 3, 4), List.of(1.0, 2.0, 4.0, 8.0, 16.0), 1);
    assertThrows(RuntimeException.class, () -> TensorDescFlp.permuteTensorDesc(odd, new ArrayList<>(List.of(1, 0, 2))));
  }

  @Test
  void quantiseToFixedPoint() {
    TensorFlp t = new TensorFlp(desc(List.of(2, 3), List.of(4.0), 0), new double[] {-4.0, -1.5, 0.0, 0.75, 2.0, 5.0});
    // One ml of 4.0 in 8 bits scales by 128/4 = 32: -1.5 gives -48, 0.75 gives 24, and 5.0 would
    // be 160 but is held at 127.
    assertArrayEquals(new int[] {-128, -48, 0, 24, 64, 127}, t.flpToInt(8, false, false, true));
    TensorFlp perAxis = new TensorFlp(desc(List.of(2, 2), List.of(1.0, 2.0), 1), new double[] {0.5, 0.5, -1.0, 1.0});
    // Index is 2i + j, so ml goes by j: 0.5*64 = 32 where ml is 2, and -1.0 with ml 1 gives -128.
    assertArrayEquals(new int[] {64, 32, -128, 64}, perAxis.flpToInt(8, false, false, false));
    assertEquals(255, TensorFlp.flpToInt(1.0, 1.0, 8, true));
    // -2.0 with ml 1.0 lies below range and is held at -128, as 1.0 unsigned is held at 255.
    assertEquals(-128, TensorFlp.flpToInt(-2.0, 1.0, 8));
  }

  @Test
  void perElementMlFollowsItsValueThroughPermute() {
    TensorFlp t = perElement();
    for (List<Integer> order : List.of(List.of(1, 2, 0), List.of(2, 0, 1), List.of(1, 0, 2), List.of(0, 2, 1))) {
      TensorFlp p = TensorFlp.permute(t, order);
      assertEachValueKeepsItsMl(p);
    }
    TensorFlp p = TensorFlp.permute(t, List.of(1, 2, 0));
    assertEquals(List.of(3, 4, 2), p.getShape());
    // [2, 0, 1] undoes [1, 2, 0], restoring both the data and the ml.
    TensorFlp back = TensorFlp.permute(p, List.of(2, 0, 1));
    assertArrayEquals(t.getData(), back.getData());
    assertEquals(t.getMl(), back.getMl());
    assertEachValueKeepsItsMl(TensorFlp.changeLayout(t, List.of(2, 0, 1), TensorLayout.H_W_C));

    // mlAxis -1 selects the last axis; the value at column j is j, so ml = value + 1 still holds.
    TensorFlp lastAxis = new TensorFlp(desc(List.of(2, 3), List.of(1.0, 2.0, 3.0), -1), new double[] {0, 1, 2, 0, 1, 2});
    assertEachValueKeepsItsMl(lastAxis);
    assertEachValueKeepsItsMl(TensorFlp.permute(lastAxis, List.of(1, 0)));
  }

  @Test
  void threeArgumentPermuteAgreesWithTwoArgument() {
    TensorFlp t = perElement();
    TensorFlp three = TensorFlp.permute(t, List.of(1, 0, 2), List.of(0, 1, 2));
    TensorFlp two = TensorFlp.permute(t, List.of(1, 0, 2));
    assertEquals(two.getShape(), three.getShape());
    assertArrayEquals(two.getData(), three.getData());
    // Element (1,0,3) moves to (0,1,3) under order [1, 0, 2].
    assertEquals(t.getElement(List.of(1, 0, 3)), three.getElement(List.of(0, 1, 3)));
  }

  @Test
  void randOnLastAxisMlStaysWithinMl() {
    TensorDescFlp d = desc(List.of(2, 3, 4), List.of(1.0, 2.0, 4.0, 8.0), -1);
    // Four ml values on the last axis: k = 3 gives 8.0.
    assertEquals(8.0, d.getMl(List.of(0, 0, 3)));
    TensorFlp r = TensorFlp.rand(d);
    for (int i = 0; i < r.getTotalSize(); i++) {
      double ml = d.getMl(i);
      assertTrue(Math.abs(r.getData()[i]) <= ml, "value " + r.getData()[i] + " ml " + ml);
    }
    // A second call gives the same data, so rand is deterministic for a given descriptor.
    assertArrayEquals(r.getData(), TensorFlp.rand(d).getData());
  }

  @Test
  void afterPhyMatchesPhysicalTransformAndCopies() {
    TensorDescFlp d = desc(List.of(2, 3, 4), List.of(1.0, 2.0, 4.0), 1);
    d.setAxisList(List.of(1, 2, 0));
    TensorDescFlp phy = TensorDescFlp.physicalTransform(d);
    // Built from d, it must match physicalTransform in shape, ml axis and the ml at each index,
    // and so must its copy.
    TensorDescFlpAfterPhy afterPhy = new TensorDescFlpAfterPhy(d);
    TensorDescFlpAfterPhy copy = new TensorDescFlpAfterPhy(afterPhy);
    assertEquals(phy.getShape(), afterPhy.getShape());
    assertEquals(phy.getMlAxis(), afterPhy.getMlAxis());
    // The ml axis moved to position 0, so only that dimension keeps its size 3.
    assertEquals(List.of(3, 1, 1), afterPhy.getMlShape());
    assertEquals(afterPhy.getMlShape(), copy.getMlShape());
    for (int i = 0; i < 24; i++) {
      assertEquals(phy.getMl(i), afterPhy.getMl(i));
      assertEquals(phy.getMl(i), copy.getMl(i));
    }
  }

  @Test
  void constSliceAndJson() {
    TensorFlp t = perElement();
    // i = 1, j = 0 and 2, k = 3: array indices 12 + 3 = 15 and 12 + 8 + 3 = 23.
    TensorFlp slice = t.getSlice(List.of(new Pattern(1, 1, 1), new Pattern(0, 2, 2), new Pattern(3, 1, 1)));
    assertEquals(List.of(1, 2, 1), slice.getShape());
    assertArrayEquals(new double[] {15, 23}, slice.getData());
    assertArrayEquals(new double[] {15, 23}, TensorFlp.getSliceData(t, List.of(1, 0, 3), List.of(1, 2, 1), List.of(1, 2, 1)));
    assertArrayEquals(new double[] {0.5, 0.5}, TensorFlp.getConst(desc(List.of(2), List.of(1.0), 0), 0.5).getData());

    String path = dir.resolve("t.json").toString();
    t.toJson(path);
    TensorFlp back = TensorFlp.fromJson(path);
    assertArrayEquals(t.getData(), back.getData());
    // toString(true) compares the whole descriptor, not only the shape.
    assertEquals(t.getDesc().toString(true), back.getDesc().toString(true));
  }

  @Test
  void gsonBuildsDescriptorsThroughInstanceCreator() {
    TensorDescFlp d = desc(List.of(2, 3), List.of(1.0, 2.0, 4.0), 1);
    // These arguments are the defaults Gson starts from; a full JSON object overwrites every one
    // of them.
    TensorDescFlpInstanceCreator creator = new TensorDescFlpInstanceCreator(List.of(1), List.of(1.0), 4, "c", 0, 0, 0, 0, 0, "c",
        true, true, List.of("none"), List.of(0), List.of(0), List.of(0), 0, List.of(0, 1), 8);
    Gson gson = new GsonBuilder().registerTypeAdapter(TensorDescFlp.class, creator).create();
    TensorDescFlp fromJson = gson.fromJson(new Gson().toJson(d), TensorDescFlp.class);
    assertEquals(d.toString(true), fromJson.toString(true));
    // An empty object keeps the creator's values, such as shape [1], recurrent values [0, 1] and 8
    // ml bits.
    TensorDescFlp defaults = gson.fromJson("{}", TensorDescFlp.class);
    assertEquals(List.of(1), defaults.getShape());
    assertEquals(List.of(0, 1), defaults.getRecurrentValues());
    assertEquals(8, defaults.getMlNBits());
  }
}
