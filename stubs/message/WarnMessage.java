// Stand-in for the in-house sdsplogger library (not served by any registry): only the members dsp.common.BeLogger calls; the logging itself is handed on to log4j.
package message;

/** A warning with its code. */
public record WarnMessage(String code, String text) {
}
