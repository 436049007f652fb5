/*
 * Checks that Params survive writing and reading as XML and as text, that strings expand ${VAR}
 * from the environment on read, and that Param's typed constructors and getters agree. It also
 * builds Params through Gson with ParamInstanceCreator and round-trips TensorParams through JSON.
 * All files go under the per-test temp directory.
 */
package dsp.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Parameter files and typed parameters. */
class ParamsTest {

  @TempDir
  Path dir;

  @Test
  void xmlRoundTripOfEachType() {
    Params p = new Params();
    p.add("nofBits", 8);
    p.add("scale", 0.125);
    p.add("unsigned", true);
    p.add("name", "conv");
    // addVec takes a comma-separated string; it reads back as the integer list [2, 3].
    p.addVec("shape", "2,3");
    // The indexed add places "first" at position 0, yet it is still read back by name.
    p.add(0, "first", "a");
    // "sub" does not exist in the fresh temp directory, so the write has to create it.
    String path = dir.resolve("sub").resolve("p.xml").toString();
    p.writeToXmlFile(path);

    Params back = new Params(path);
    assertEquals(8, back.getInt("nofBits"));
    assertEquals(0.125, back.getDouble("scale"));
    assertTrue(back.getBoolean("unsigned"));
    assertEquals("conv", back.getString("name"));
    assertEquals(List.of(2, 3), back.getIntList("shape"));
    assertEquals("a", back.getString("first"));
    // Equal text forms show that every entry survived, not only the ones checked above.
    assertEquals(p.getParamsTxt(), back.getParamsTxt());
  }

  @Test
  void xmlStringsResolveEnvironmentVariables() {
    Params p = new Params();
    // ${PATH} is stored as written and expanded only when the file is read back.
    p.add("dir", "${PATH}/x");
    String path = dir.resolve("env.xml").toString();
    p.writeToFile(path);
    // The expected value is built from the same environment lookup, so the test holds on any
    // machine with PATH set.
    assertEquals(System.getenv("PATH") + "/x", Params.of(path).getString("dir"));
  }

  @Test
  void txtReadThenExtendedAndWrittenAsXml() throws IOException {
    Path txt = dir.resolve("p.txt");
    // The text format holds one "name value" pair per line.
    Files.writeString(txt, "gain 1.5\nnofBits 8\n");
    Params p = new Params();
    p.readFromTxtFile(txt.toString());
    p.addVec("shape", "4,5");
    assertEquals(List.of(4, 5), p.getIntList("shape"));
    String xml = dir.resolve("p.xml").toString();
    p.writeToXmlFile(xml);
    Params back = new Params(xml);
    assertEquals(1.5, back.getDouble("gain"));
    assertEquals(8, back.getInt("nofBits"));
    assertEquals(List.of(4, 5), back.getIntList("shape"));

    String out = dir.resolve("q.txt").toString();
    back.writeToFile(out);
    // The text written back keeps gain first, as in the file read at the start.
    assertEquals("gain 1.5", Files.readAllLines(Path.of(out)).get(0));
  }

  @Test
  void paramTypedValues() {
    assertEquals(List.of(1, 2, 3), new Param(List.of(1, 2, 3)).getIntList());
    assertEquals(List.of(new Tuple2<>(1, 2), new Tuple2<>(3, 4)),
        new Param(List.of(new Tuple2<>(1, 2), new Tuple2<>(3, 4))).getTupleIntList());
    assertEquals(List.of(0.5, 2.0), new Param(List.of(0.5, 2.0)).getDoubleList());
    // Booleans go through the static setBoolList rather than a constructor.
    assertEquals(List.of(true, false), Param.setBoolList(List.of(true, false)).getBooleanList());
    assertEquals(List.of("a", "b"), new Param(List.of("a", "b")).getStringList());
    assertEquals(Shape.of(2, 3), new Param(Shape.of(2, 3)).getShape());
    assertEquals(7, new Param(7).getInt());
    // type holds the boxed class name of the stored value.
    assertEquals("Double", new Param(1.5).type);
    // Equality compares type too, so the int 7 and the string "7" differ.
    assertFalse(new Param(7).equals(new Param("7")));
  }

  @Test
  void gsonBuildsParamsThroughInstanceCreator() {
    // The creator supplies an Integer Param with value "0"; Gson then sets val to "5", giving a
    // Param equal to new Param(5).
    Gson gson = new GsonBuilder().registerTypeAdapter(Param.class, new ParamInstanceCreator("Integer", "0")).create();
    Param p = gson.fromJson("{\"val\":\"5\"}", Param.class);
    assertEquals(new Param(5), p);
  }

  @Test
  void tensorParamsJsonRoundTrip() {
    String path = dir.resolve("tp.json").toString();
    // Shape, a 16-bit width and the unsigned flag are all written and must come back unchanged.
    new TensorParams(Shape.of(2, 3), 16, true).toJson(path);
    TensorParams back = TensorParams.fromJson(path);
    assertEquals(Shape.of(2, 3), back.getShape());
    assertEquals(16, back.getNofBits());
    assertTrue(back.isUnsigned());
  }
}
