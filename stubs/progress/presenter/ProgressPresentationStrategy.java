// Stand-in for the in-house sdsplogger library (not served by any registry): only the members dsp.common.BeLogger calls; the logging itself is handed on to log4j.
package progress.presenter;

/** What a progress view presents. */
public enum ProgressPresentationStrategy {
  TOTAL_AND_LATEST
}
