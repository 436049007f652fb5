/*
 * Tests CSV writing and reading through CsvToolWrite and CsvToolRead, covering quoting, appending,
 * missing directories and handles left open, and tests the Message text builder and its file
 * output.
 */
package dsp.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CSV and text files. */
class CsvAndMessageTest {

  @TempDir
  Path dir;

  @Test
  void csvWriteAppendAndRead() throws IOException {
    // The new subdirectory does not exist yet, so the writer has to create it.
    String path = dir.resolve("new").resolve("t.csv").toString();
    CsvToolWrite writer = new CsvToolWrite(path);
    writer.writeNext(new String[] {"name", "value"});
    writer.writeNext(new String[] {"a,b", "1"});
    writer.close();
    // By default each field is wrapped in double quotes, which lets the value a,b come back below
    // as one field.
    assertEquals("\"name\",\"value\"", Files.readAllLines(Path.of(path)).get(0));

    // The append adds a third row after the writer is closed. The reader returns the header as row
    // 0.
    CsvToolWrite.appendRowToCsvFile(path, new String[] {"c", "2"});
    CsvToolRead reader = new CsvToolRead(path);
    List<String[]> rows = reader.readAllLinesFile();
    reader.close();
    assertEquals(3, rows.size());
    assertArrayEquals(new String[] {"a,b", "1"}, rows.get(1));
    assertArrayEquals(new String[] {"c", "2"}, rows.get(2));

    String fresh = dir.resolve("fresh.csv").toString();
    // Appending to a file that does not exist creates it holding just that row.
    CsvToolWrite.appendRowToCsvFile(fresh, new String[] {"d", "3"});
    assertEquals(List.of("\"d\",\"3\""), Files.readAllLines(Path.of(fresh)));
    // Counts this process's open descriptors through /proc/self/fd, which exists on Linux, before
    // and after 20 appends. A count below the start plus 20 shows that the appends do not each
    // leave a handle open.
    int openFiles = new File("/proc/self/fd").list().length;
    for (int i = 0; i < 20; i++)
      CsvToolWrite.appendRowToCsvFile(fresh, new String[] {"e", "4"});
    assertTrue(new File("/proc/self/fd").list().length < openFiles + 20, "a handle stays open on each append");
  }

  @Test
  void csvWithoutQuotes() throws IOException {
    String path = dir.resolve("plain.csv").toString();
    // Passing false turns quoting off, giving x,1.
    CsvToolWrite writer = new CsvToolWrite(path, false);
    writer.writeNext(new String[] {"x", "1"});
    writer.close();
    assertEquals(List.of("x,1"), Files.readAllLines(Path.of(path)));
  }

  @Test
  void messageBuildsAndWritesText() throws IOException {
    Message message = new Message("title");
    // Each value from concatCsv is followed by a space and a comma, giving "a ,b ," before the
    // line separator.
    message.lineSep();
    message.concatLine("line");
    message.concatCsv(new String[] {"a", "b"});
    String sep = System.lineSeparator();
    assertEquals("title" + sep + "line" + sep + "a ,b ," + sep, message.getMessage());
    Path file = dir.resolve("out").resolve("m.txt");
    // toFile creates the missing out directory. The static byte overload then replaces the file's
    // content rather than appending.
    message.toFile(file.toString());
    assertEquals(message.getMessage(), Files.readString(file));
    Message.toFile(file.toString(), "bytes".getBytes(StandardCharsets.UTF_8));
    assertEquals("bytes", Files.readString(file));
  }
}
