// Stand-in for the in-house sdsplogger library (not served by any registry): only the members dsp.common.BeLogger calls; the logging itself is handed on to log4j.
package sdsplogger;

/** An error code and the exit code that goes with it. */
public record ErrorCode(int exitCode, String code) {
  public static ErrorCode of(int exitCode, String code) {
    return new ErrorCode(exitCode, code);
  }
}
