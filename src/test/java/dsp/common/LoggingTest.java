/*
 * Exercises the shared TestOptions singleton with System.out captured: level filtering and tagged
 * warn and error lines, progress counts, JSON output in conv mode, hardware names read from a
 * system property, and the ProgressBar, LoggerTools and ExceptionTool helpers. Because getInstance
 * returns one object shared by all tests, any test that changes its flags or its hwDescNameList
 * puts them back or clears them afterwards.
 */
package dsp.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dsp.common.chip.HwDescName;
import dsp.common.enums.NwProgressSettings;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Logging through the sdsplogger stand-in to log4j, progress, and the small logging tools. */
class LoggingTest {

  /**
   * JUnit gives each test its own empty directory, which testInit uses for its output.
   */
  @TempDir
  Path dir;

  /** Runs the job with System.out captured and returns what was printed. */
  private static String printed(Runnable job) {
    // The old stream is kept so the finally block can restore it even when the job throws,
    // including a failed assertion inside the lambda.
    PrintStream old = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // Autoflush makes each println reach the buffer at once, and UTF-8 here matches the decoding
    // on the return line.
    System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
    try {
      job.run();
    } finally {
      System.setOut(old);
    }
    return buffer.toString(StandardCharsets.UTF_8);
  }

  private static Map<Integer, NwProgressSettings> twoNetworks() {
    // LinkedHashMap keeps networks 0 and 1 in insertion order when start walks the map.
    Map<Integer, NwProgressSettings> nw = new LinkedHashMap<>();
    nw.put(0, new NwProgressSettings(10, 3));
    nw.put(1, new NwProgressSettings(11, 2));
    return nw;
  }

  @Test
  void messagesAndProgressReachLog4jAtTheLevelSet() {
    TestOptions options = TestOptions.getInstance();
    String out = printed(() -> {
      // Info level is set before any message, so the debug line below must not appear.
      options.setLogLevelInfo();
      options.testInit("logTest", dir.toString());
      options.logger.info("info-message");
      options.logger.debug("debug-message");
      options.logger.warn("warn-message");
      options.logger.error("error-message");
      // assertion(false, ...) must throw, and its text is still expected in the output.
      assertThrows(RuntimeException.class, () -> options.assertion(false, "assert-message"));
      options.initProgressManager();
      options.progressManager.start(twoNetworks());
      options.progressManager.setPhase(0, 11, 2);
      options.progressManager.incProgressInPhase();
      // The logger is stopped while stdout is still redirected, so anything it prints on stopping
      // lands in the buffer.
      options.logger.stopLoggerValidated();
    });
    assertTrue(out.contains("Test Started logTest"), out);
    assertTrue(out.contains("info-message"));
    assertFalse(out.contains("debug-message"));
    // (?s) lets .* run across line breaks; the WARN entry must carry the [CBE] tag before its
    // text.
    assertTrue(out.matches("(?s).*WARN .*\\[CBE\\].*warn-message.*"), out);
    // The ERROR entry is expected with both the exit code and the tag in brackets.
    assertTrue(out.matches("(?s).*ERROR.*\\[exit 101, CBE\\].*error-message.*"), out);
    assertTrue(out.contains("assert-message"));
    // After setPhase the count reads 3 of 5, and one incProgressInPhase moves it to 4 of 5.
    assertTrue(out.contains("default 3/5"), out);
    assertTrue(out.contains("default 4/5"), out);
  }

  @Test
  void convModeLogsPhasesAsJsonAndDebugAtDebugLevel() {
    TestOptions options = TestOptions.getInstance();
    String out = printed(() -> {
      // Conv mode is a public field on the singleton; the finally block clears it so later tests
      // run in plain mode.
      options.convBeLoggerMode = true;
      // The suffix "-x" is expected at the end of both component names checked below.
      options.setLoggerComponentSuffix("-x");
      options.setJsonMode(true);
      options.setLogLevelDebug();
      try {
        options.testInit("convTest", dir.toString());
        options.initProgressManager();
        options.progressManager.start(twoNetworks());
        options.progressManager.setPhase(1, 10, 3);
        options.logger.info("conv-info");
        options.logger.debug("conv-trace-only");
        options.logger.stopLoggerUnValidated();
      } finally {
        options.convBeLoggerMode = false;
        options.setJsonMode(false);
      }
    });
    // The message part follows PlainProgressView.render, "name done/total", here one of one.
    assertTrue(out.contains("\"component\":\"conv-backend-x\",\"message\":\"conv-backend-x 1/1\""), out);
    assertTrue(out.contains("EtdConvManager-Converter-x 0/5"), out);
    // A record at DEBUG level must appear even though the logger.debug text itself does not (next
    // check).
    assertTrue(out.contains("\"level\":\"DEBUG\""), out);
    assertTrue(out.contains("conv-info"));
    assertFalse(out.contains("conv-trace-only"));
    // \R matches any line-break style; each printed line must be a single JSON object.
    for (String line : out.split("\\R"))
      assertTrue(line.startsWith("{") && line.endsWith("}"), line);
  }

  @Test
  void hwNamesFromSystemProperty() {
    TestOptions options = TestOptions.getInstance();
    // Cleared first, since the list lives on the singleton and would otherwise keep names from
    // earlier calls.
    options.hwDescNameList.clear();
    // The property is set only for one call and cleared in finally so it cannot leak into other
    // tests.
    System.setProperty("hw", "Lynx,Tiger");
    try {
      options.setHwDescNameList();
    } finally {
      System.clearProperty("hw");
    }
    // "Tiger" is expected to come back as CARACAL, the same value the unset case yields below.
    assertEquals(List.of(HwDescName.LYNX, HwDescName.CARACAL), options.hwDescNameList);
    options.hwDescNameList.clear();
    options.setHwDescNameList();
    assertEquals(List.of(HwDescName.CARACAL), options.hwDescNameList);
  }

  @Test
  void progressBarMapToStringAndAssertMessage() {
    // 15 of 30 gives 15 stars, 15 dashes and 50%; the leading \r returns the cursor so the bar
    // redraws on one line, and no newline follows.
    String bar = printed(() -> new ProgressBar("load", 30).printProgressPrecentages(15, 30));
    assertEquals("\rload [" + "*".repeat(15) + "-".repeat(15) + "] 50%", bar);
    // A count beyond the total, 2 of 1, is rejected.
    assertThrows(IllegalArgumentException.class, () -> new ProgressBar("load", 1).printProgressPrecentages(2, 1));

    Map<String, Integer> map = new LinkedHashMap<>();
    map.put("a", 1);
    map.put("b", 2);
    // Entries come in map order as key:value, joined by the given separator and wrapped in braces.
    assertEquals("{a:1;b:2}", LoggerTools.mapToString(map, ";"));

    String msg = ExceptionTool.getAssertMsg(new IllegalStateException("boom"));
    // The message names the method and class where the exception was created.
    assertTrue(msg.startsWith("Exception thrown from progressBarMapToStringAndAssertMessage in class dsp.common.LoggingTest"), msg);
    assertTrue(msg.endsWith("Exception message: boom"));
    assertEquals("null exceptuion", ExceptionTool.getAssertMsg(null));
    IllegalStateException noFile = new IllegalStateException("proxy");
    // A frame with no file name and line -1 must still produce a message ending in the exception
    // text.
    noFile.setStackTrace(new StackTraceElement[] {new StackTraceElement("Proxy", "call", null, -1)});
    assertTrue(ExceptionTool.getAssertMsg(noFile).endsWith("Exception message: proxy"));
  }
}
