// Stand-in for the in-house sdsplogger library (not served by any registry): only the members dsp.common.BeLogger calls; the logging itself is handed on to log4j.
package progress.view;

/** Plain text view of a progress count. */
public class PlainProgressView {
  public String render(String componentName, int done, int total) {
    return componentName + " " + done + "/" + total;
  }
}
