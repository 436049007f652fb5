/*
 * Covers Shape parsing, strides and dimension transforms, walks of IndexGenerator over pattern
 * lists, and permutation of Pattern lists. Dim 0 is the fastest-changing dimension throughout, as
 * the expected strides and walk order show. A pattern list is built from offset, increment and
 * repeat arrays given in that order, which the field reads at the end confirm.
 */
package dsp.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Shapes, patterns and index generation. */
class ShapeTest {

  @Test
  void shapeBuildsParsesAndTransforms() {
    // Brackets and spaces are accepted on parse; toString gives bare commas.
    Shape shape = Shape.fromString("[2, 3, 4]");
    assertEquals(Shape.of(2, 3, 4), shape);
    assertEquals("2,3,4", shape.toString());
    assertEquals(24, shape.getTotalSize());
    // Strides with dim 0 fastest: 1, then 2, then 2*3 = 6.
    assertEquals(List.of(1, 2, 6), shape.getDimDistances());
    // Size-1 dimensions are dropped.
    assertEquals(Shape.of(3, 4), Shape.squeeze(Shape.of(1, 3, 1, 4)));
    // Merging dim 1 with dim 0 gives 2*3 = 6; with dim 2 below it gives 3*4 = 12.
    assertEquals(Shape.of(6, 4), Shape.uniteDimWithPrev(shape, 1));
    assertEquals(Shape.of(2, 12), Shape.uniteDimWithNext(shape, 1));
    // Dim 2 of size 4 splits into 2 and 2.
    assertEquals(Shape.of(2, 3, 2, 2), Shape.splitDim(shape, 2, 2));
    assertEquals(Shape.of(2, 3, 4, 5), Shape.concatenate(shape, Shape.of(5)));
    assertEquals(Shape.of(3, 4), shape.getSubShape(1));
    // One argument keeps dims from 1 to the end; two arguments keep one dim starting at 1.
    assertEquals(Shape.of(3), shape.getSubShape(1, 1));
    // New dim k takes old dim order[k]: sizes 4, 2, 3.
    assertEquals(Shape.of(4, 2, 3), Shape.permute(shape, List.of(2, 0, 1)));
    assertEquals(Shape.of(4, 3, 2), Shape.reverse(shape));
    assertEquals(Shape.of(2, 4), shape.getExcludeShape(1));
    // Element-wise division: 2/2, 6/2, 4/2.
    assertEquals(Shape.of(1, 3, 2), Shape.div(Shape.of(2, 6, 4), Shape.of(2, 2, 2)));
    assertTrue(Shape.of(2, 3).isGreaterOrEqualThan(Shape.of(2, 2)));
    // The comparison is per dimension: 2 is less than 3 in dim 0, so the result is false.
    assertFalse(Shape.of(2, 3).isGreaterOrEqualThan(Shape.of(3, 1)));
    assertTrue(new Shape().isEmpty());
  }

  @Test
  void indexGeneratorWalksFirstDimFastest() {
    // Dim 0 starts at 1 and steps by 2 twice (1, 3); dim 1 starts at 0 and steps by 3 twice (0,
    // 3); four indices in all.
    IndexGenerator gen = new IndexGenerator(Pattern.getPatternList(List.of(1, 0), List.of(2, 3), List.of(2, 2)));
    List<List<Integer>> walked = new ArrayList<>();
    for (int i = 0; i < gen.getTotalSize(); i++)
      walked.add(new ArrayList<>(gen.incIndex()));
    assertEquals(List.of(List.of(1, 0), List.of(3, 0), List.of(1, 3), List.of(3, 3)), walked);
    // past the end it wraps to the start
    assertEquals(List.of(1, 0), gen.incIndex());
    // Six indices for shape [2, 3]; the second index is expected to be [1, 0].
    IndexGenerator swapped = IndexGenerator.getNativeIdxGen(List.of(2, 3), true);
    assertEquals(6, swapped.getTotalSize());
    swapped.incIndex();
    assertEquals(List.of(1, 0), swapped.incIndex());
  }

  @Test
  void patternListsPermuteAndReadFields() {
    List<Pattern> patterns = Pattern.getPatternList(new int[] {0, 1, 2}, new int[] {1, 2, 3}, new int[] {4, 5, 6});
    assertEquals(Shape.of(4, 5, 6), Pattern.getRectShape(patterns));
    // Entry k of the result is old entry order[k], so offsets become 2, 0, 1 and repeats become 6,
    // 4, 5.
    List<Pattern> permuted = Pattern.permute(patterns, List.of(2, 0, 1));
    assertEquals(List.of(2, 0, 1), Pattern.getField(permuted, Pattern.fields.OFFSET));
    assertEquals(List.of(6, 4, 5), Pattern.getField(permuted, Pattern.fields.RPT));
    // ipermute with the same order undoes permute, restoring the increments 1, 2, 3.
    assertEquals(List.of(1, 2, 3), Pattern.getField(Pattern.ipermute(permuted, List.of(2, 0, 1)), Pattern.fields.INC));
  }
}
