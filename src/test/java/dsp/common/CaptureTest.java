/*
 * Tests that Capture records data containers keyed by routine identity and keeps only those
 * matching the filter in a properties file. They also check that the containers round-trip through
 * a JSON file. Further checks: a missing config file fails with its IOException as cause, and
 * routine indices are counted per etd. Capture is driven only through static calls, so each test
 * begins with Capture.init before registering etds and routines.
 */
package dsp.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Data capture filtered by a properties file, saved to and loaded from JSON. */
class CaptureTest {

  @TempDir
  Path dir;

  /**
   * Holds value and -value under "in", so a loaded container can be matched back to the routine
   * index it was captured under.
   */
  private static CaptureContainer container(int value) {
    Etensor e = new Etensor(new Tensor(Shape.of(2), new int[] {value, -value}, 8));
    return new CaptureContainer(Map.of("in", e), Map.of("k", "v"));
  }

  private static Set<String> keys() {
    Set<String> keys = new TreeSet<>();
    Capture.getCapture().keySet().forEach(id -> keys.add(id.toString()));
    return keys;
  }

  @Test
  void captureFiltersSavesAndLoads() throws IOException {
    Path props = dir.resolve("capture.properties");
    // The filter names routine conv and process 0. The expected keys below contain etd 3 and
    // counter 7, which the -1 entries do not exclude.
    Files.writeString(props, "routine_name=conv\netdId=-1\nProcessId=0\netdCount=-1\n");
    Capture.init(props.toString());

    Capture.registerRoutineIdFromWb(Map.of("etdId", "3", "processIdx", "0", "etdCnt", "7"));
    Capture.registerRoutine("conv");
    // Two conv routines in the same etd get indices 0 and 1. The relu registered between them is
    // absent from the expected keys.
    Capture.set(container(1));
    Capture.registerRoutine("conv");
    Capture.set(container(2));
    Capture.registerRoutine("relu");
    Capture.set(container(3));
    // Registers the same etd under process index 1, so the fourth conv is absent from the keys
    // under the ProcessId=0 filter.
    Capture.registerRoutineIdFromEtd(Map.of("etdId", new Param(3), "processIdx", new Param(1), "etdCnt", new Param(7)));
    Capture.registerRoutine("conv");
    Capture.set(container(4));

    Set<String> saved = keys();
    assertEquals(Set.of("routineName: conv,etdHwId: 3,etdCounter: 7,IdxOfRoutineInEtd: 0,processId: 0",
        "routineName: conv,etdHwId: 3,etdCounter: 7,IdxOfRoutineInEtd: 1,processId: 0"), saved);

    // save takes a directory ending in a separator and writes out.json inside it, the file loaded
    // next.
    Capture.save(dir.toString() + File.separator);
    Capture.load(dir.resolve("out.json").toString());
    assertEquals(saved, keys());
    for (Map.Entry<RoutineId, CaptureContainer> entry : Capture.getCapture().entrySet()) {
      // Containers were built with values 1 and 2 for indices 0 and 1, so index + 1 recovers the
      // value to compare against.
      int value = entry.getKey().getIdxOfRoutineInEtd() + 1;
      assertTrue(Etensor.equals(container(value).getData().get("in"), entry.getValue().getData().get("in")));
      assertEquals("v", entry.getValue().getParam().get("k"));
    }
  }

  @Test
  void missingConfigFileIsReported() {
    // A missing properties file surfaces as a RuntimeException whose cause is the IOException.
    RuntimeException e = assertThrows(RuntimeException.class, () -> Capture.init(dir.resolve("none.properties").toString()));
    assertTrue(e.getCause() instanceof IOException, String.valueOf(e));
  }

  @Test
  void routineIdsCountPerEtd() {
    // Without a config file, capture is switched on explicitly before routines are registered.
    Capture.init(null);
    Capture.registerRoutineIdFromWb(Map.of("etdId", "3", "processIdx", "0", "etdCnt", "7"));
    Capture.setEnableCapture(true);
    Map<String, Integer> sameEtd = Map.of("etdId", 3, "processIdx", 0, "etdCnt", 7);
    Capture.registerRoutineEtd("add", sameEtd);
    Capture.registerRoutineEtd("add", sameEtd);
    // The second add in etd 3 gets index 1. Moving to etd 4 restarts the count at 0, and the
    // routine list then maps add to 0.
    assertEquals(1, Capture.getCurrRoutineId());
    Capture.registerRoutineEtd("add", Map.of("etdId", 4, "processIdx", 0, "etdCnt", 7));
    assertEquals(0, Capture.getCurrRoutineId());
    assertEquals(Map.of("add", 0), Capture.getCurrRoutineList());
  }
}
