// Stand-in for the in-house sdsplogger library (not served by any registry): only the members dsp.common.BeLogger calls; the logging itself is handed on to log4j.
package progress.model;

/** How long a progress component is expected to run. */
public enum ProgressDuration {
  INSTANT, SHORT, STANDARD, ENDLESS
}
