// Stand-in for the in-house sdsplogger library (not served by any registry): only the members dsp.common.BeLogger calls; the logging itself is handed on to log4j.
package sdsplogger.progress;

import message.ErrorMessage;
import message.WarnMessage;
import org.apache.logging.log4j.Logger;
import progress.view.PlainProgressView;

/** Logger of one component; reports its progress as INFO records. */
public class ProgressNotifierSdspLogger {
  private final Logger logger;
  private final String componentName;
  private final PlainProgressView view;

  public ProgressNotifierSdspLogger(Logger logger, String componentName, PlainProgressView view) {
    this.logger = logger;
    this.componentName = componentName;
    this.view = view;
  }

  public void info(String msg) {
    logger.info(msg);
  }

  public void debug(String msg) {
    logger.debug(msg);
  }

  public void trace(String msg) {
    logger.trace(msg);
  }

  public void warnMessage(WarnMessage msg) {
    logger.warn("[{}] {}", msg.code(), msg.text());
  }

  /** Logs the error; neither throws nor exits. */
  public void errorMessage(ErrorMessage msg) {
    logger.error("[exit {}, {}] {}", msg.code().exitCode(), msg.code().code(), msg.text());
  }

  public void notifyProgress(int done, int total) {
    logger.info(view.render(componentName, done, total));
  }
}
