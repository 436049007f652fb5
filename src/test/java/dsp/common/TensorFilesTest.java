/*
 * Round-trips integer tensors through the hex data format, the writeToFile pair of data plus
 * Params XML, the debug format and the text format, and checks the Vdt hex line layout. It also
 * checks that a missing data file fails with its path in the message. Every file is written under
 * the per-test temp directory.
 */
package dsp.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tensor data and parameter files. */
class TensorFilesTest {

  @TempDir
  Path dir;

  /**
   * Values are (i*37) % 256 - 128, for example -128 at i = 0 and 20 at i = 4, so all fit signed 8
   * bits.
   */
  private static Tensor sample() {
    int[] data = new int[64];
    for (int i = 0; i < data.length; i++)
      data[i] = (i * 37) % 256 - 128;
    return new Tensor(Shape.of(32, 2), data, 8);
  }

  @Test
  void hexDataFileRoundTrip() throws IOException {
    Tensor t = sample();
    String path = dir.resolve("t").toString();
    // The path has no extension; the data lands in "t.txt".
    t.writeDataToFileHexFormat(path);
    List<String> lines = Files.readAllLines(dir.resolve("t.txt"));
    // 64 values of 8 bits make 512 bits; two lines of 256 bits each take 64 hex digits per line,
    // one line per 32-element column.
    assertEquals(2, lines.size());
    assertEquals(64, lines.get(0).length());
    Tensor back = Tensor.readDataFromFileHexFormat(path, Shape.of(32, 2), 8);
    assertTrue(Tensor.equals(t, back));
  }

  @Test
  void writeToFileKeepsShapeAndBitsInParams() {
    Tensor t = sample();
    String path = dir.resolve("w").toString();
    t.writeToFile(path);
    // writeToFile also writes path + "Params.xml", holding shape and nofBits.
    Params params = new Params(path + "Params.xml");
    assertEquals(List.of(32, 2), params.getIntList("shape"));
    assertEquals(8, params.getInt("nofBits"));
    assertTrue(Tensor.equals(t, Tensor.readDataFromFileHexFormat(path, Shape.of(32, 2), 8)));
  }

  @Test
  void debugFileRoundTrip() {
    // 16 bits are needed because -600 does not fit 8.
    Tensor t = new Tensor(Shape.of(3, 2), new int[] {1, -2, 3, -4, 5, -600}, 16);
    Tensor.writeForDebug(t, dir.resolve("d").toString());
    // readFromFile looks the tensor up by directory and the name it was written under.
    assertTrue(Tensor.equals(t, Tensor.readFromFile(dir.toString(), "d")));
  }

  @Test
  void txtFormatRoundTripKeepsShapeBitsAndSign() {
    // 250 fits only as unsigned 8-bit, so the sign flag must survive the round trip too.
    Tensor t = new Tensor(Shape.of(2, 3), new int[] {0, 1, 2, 250, 4, 5}, 8, true);
    String sub = dir.resolve("txt").toString();
    t.writeToFileTxtFormat(sub);
    Tensor back = Tensor.readFromFileTxtFormat(sub);
    assertTrue(Tensor.equals(t, back));
    assertTrue(back.isUnsigned());
  }

  @Test
  void vdtHexLinesPutFirstElementRightmost() throws IOException {
    Path file = dir.resolve("v.txt");
    Vdt.writeToFileHexFormat(new Vdt[] {new Vdt(new int[] {1, -1}), new Vdt(new int[] {10, 0})}, 16, file.toString());
    // Each Vdt is one line of 16-bit two's-complement fields with element 0 rightmost: [1, -1]
    // becomes FFFF then 0001.
    assertEquals(List.of("FFFF0001", "0000000A"), Files.readAllLines(file));
  }

  @Test
  void missingDataFileNamesThePath() {
    String missing = dir.resolve("none").toString();
    // The failure message must include the path that was asked for.
    RuntimeException e = assertThrows(RuntimeException.class, () -> Tensor.readDataFromFileHexFormat(missing, Shape.of(32, 1), 8));
    assertTrue(e.getMessage().contains(missing));
  }
}
